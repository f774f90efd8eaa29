/*
 * Orders files by the long timestamp field in the JSON each one holds, read by file name, so the
 * earliest comes first. If either file cannot be read or parsed, or lacks the field, the pair
 * compares as equal (0).
 */
package net.jalnedor.appdriver.sdk.compress;

import java.io.File;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

final class FileTimestampComparator implements Comparator {
    /**
     * The tracker thread argument is not stored or used.
     */
    FileTimestampComparator(TrackerThread thread) {
    }

    private static int compareTimestamps(File f1, File f2) {
        JSONObject json1;
        JSONObject json2;
        String jsonStr1;
        String jsonStr2;
        int result = 0;
        try {
            jsonStr1 = AppDriverUtil.readFileToString(f1.getName());
            jsonStr2 = AppDriverUtil.readFileToString(f2.getName());
            json1 = new JSONObject(jsonStr1);
            json2 = new JSONObject(jsonStr2);
            if (json1.getLong("timestamp") > json2.getLong("timestamp")) {
                result = 1;
            } else if (json1.getLong("timestamp") < json2.getLong("timestamp")) {
                result = -1;
            }
        } catch (JSONException ignored) {
        } catch (NullPointerException ignored) {
        }
        return result;
    }

    @Override
    public final int compare(Object o, Object o2) {
        return compareTimestamps((File) o, (File) o2);
    }
}
