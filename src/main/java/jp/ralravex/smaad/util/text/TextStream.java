/*
 * Carries the status code, dates, length and headers of a response next to its raw input stream.
 * readText drains the stream once into a String and caches it, and addHeader collects header
 * values in lists under lower-cased names.
 */
package jp.ralravex.smaad.util.text;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import jp.ralravex.smaad.util.FileUtil;

/*
 * Represents the stream for reading text from in connections etc
 */
public class TextStream {
    public int statusCode = 0;
    public long lastModified = 0;
    public long expiration = 0;
    public long contentLength = 0;
    public InputStream input = null;
    private String text = null;
    private final HashMap headers = new HashMap();

    /**
     * Reads from the input stream and closes it automatically
     */
    public String readText(final String encoding) {
        // once read, dont read again
        if (text != null) {
            return text;
        }
        final StringBuilder builder = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(input, encoding));
            final char[] buffer = new char[1024];
            int read;
            // Reads chunks of up to 1024 chars until read returns -1 at end of stream.
            while ((read = reader.read(buffer, 0, 1024)) > -1) {
                builder.append(buffer, 0, read);
            }
        } catch (final Exception e) {
            // text stays null here, so a later call will read from input again.
            return null;
        } finally {
            // Closing the reader also closes input, on success and on failure alike.
            FileUtil.closeAll(reader);
        }
        text = builder.toString();
        return text;
    }

    public void addHeader(final String name, final String value) {
        synchronized (headers) {
            // Lower-casing makes "Content-Type" and "content-type" share one list; a null name
            // stays a null key, which HashMap allows.
            final String lowerName = name != null ? name.toLowerCase() : name;
            List values = (List) headers.get(lowerName);
            if (values == null) {
                values = new ArrayList();
                headers.put(lowerName, values);
            }
            // Repeated names append, keeping values in the order they were added.
            values.add(value);
        }
    }
}
