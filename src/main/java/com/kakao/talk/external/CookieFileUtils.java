package com.kakao.talk.external;

import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.util.Formatter;

import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class is kakao-link cookie's file i/o util.
 * It saves encrypted meta data in a file named after a hash of the app key.
 */
public class CookieFileUtils {
    private static final String TAG = CookieFileUtils.class.getSimpleName();
    private static final String KEY_URI = "uri";
    private static final String KEY_TYPE = "type";

    private static final String KEY_TIME = "time";
    private static final String KEY_DATA = "data";

    private static final CookieContentEncryptor encryptor = new CookieContentEncryptor();

    private static final String COOKIE_PATH = "/KakaoTalk/cookie";
    /**
     * A cookie older than one hour (60 * 60 * 1000 = 3,600,000 ms) is treated as expired on read.
     */
    private static final long COOKIE_EXPIRED_TIME = 60 * 60 * 1000;


    private CookieFileUtils() {
    }

    /**
     * Type of the saved referrer uri.
     */
    public static enum CookieType {
        /**
         * These explicit numbers are what is stored in the cookie, so reordering the constants
         * does not change saved values.
         */
        KakaoForPrivate(1), ChattingPlus(2), KakaoLink(3);

        private final int type;

        private CookieType(int type) {
            this.type = type;
        }

        public int getType() {
            return this.type;
        }
    }

    /**
     * Saves a referrer uri and its type as a kakao-link cookie in external storage.
     *
     * @param appKey appKey that is hashed for the filename.
     * @param uri    a referrer bundle uri
     * @param type   a type from parameter you input according to CookieType value.
     */
    public static void saveData(final String appKey, final Uri uri, final CookieType type) {
        CookieFileUtils.saveData(appKey, encodeUriToJSONObject(uri, type));
    }

    /**
     * Saves data with the current time as an encrypted kakao-link cookie in external storage.
     *
     * @param appKey appKey that is hashed for the filename.
     * @param data   a referrer bundle data as JSONObject.
     */
    public static void saveData(final String appKey, final JSONObject data) {
        // If the folder cannot be created, opening the stream below fails and the exception is
        // only logged. Nothing is thrown to the caller.
        final File cookieFolder = new File(Environment.getExternalStorageDirectory() + COOKIE_PATH);
        if (!cookieFolder.exists()) {
            cookieFolder.mkdirs();
        }

        final File inputFile = new File(cookieFolder, getFileName(appKey));
        FileOutputStream fis = null;
        try {
            // This overwrites any existing cookie for the same app key, so only the latest data is
            // kept per key.
            fis = new FileOutputStream(inputFile);

            final JSONObject cookie = new JSONObject();
            // readJSONObject compares the current time against this save time to apply the expiry
            // window.
            cookie.put(KEY_TIME, System.currentTimeMillis());
            cookie.put(KEY_DATA, data);

            // The whole wrapper object with time and data is encrypted as one string.
            IOUtils.write(encryptor.encrypt(cookie.toString()), fis);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (Exception e) {
                }
        }
    }

    /**
     * Reads and deletes the kakao-link cookie file.
     *
     * @param appKey a key that is hashed for the filename.
     * @return the cookie as JSONObject, or null if it is missing, expired or unreadable.
     */
    public static JSONObject readJSONObject(final String appKey) {

        final File inputFile = new File(Environment.getExternalStorageDirectory() + COOKIE_PATH, getFileName(appKey));
        if (!inputFile.exists())
            return null;

        // An existing but unwritable file throws instead of returning null.
        if (inputFile.canWrite() == false) {
            final String message = "You need the WRITE_EXTERNAL_STORAGE permission.";
            Log.w(TAG, message);
            throw new RuntimeException(message);
        }

        JSONObject result = null;
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(inputFile);

            final String decrypterEncryptedText = IOUtils.toString(fis);
            final JSONObject cookie = new JSONObject(encryptor.decrypt(decrypterEncryptedText));
            // A save time in the future gives a negative age and is still accepted.
            if (System.currentTimeMillis() - cookie.getLong(KEY_TIME) < COOKIE_EXPIRED_TIME) {
                result = cookie;
            }
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (fis != null)
                try {
                    fis.close();
                } catch (Exception e) {
                }
            // The file is deleted whether reading succeeded or not, so a cookie can be read only
            // once. Expired or unreadable cookies are removed as well.
            inputFile.delete();
        }

        return result;
    }

    /**
     * Reads and deletes the kakao-link cookie file and returns its saved uri.
     *
     * @param appKey a key that is hashed for the filename.
     * @return the saved uri, or null if there is none.
     */
    public static Uri readUri(final String appKey) {
        final JSONObject cookie = readJSONObject(appKey);
        if (cookie == null) {
            return null;
        }

        return decodeJSONObjectToUri(cookie);
    }

    private static String getFileName(String appKey) {
        final Formatter formatter = new Formatter();
        try {
            // "SHA" gives a 20-byte digest, so the name is "." plus 40 hex characters. If hashing
            // fails, this returns null.
            final MessageDigest md = MessageDigest.getInstance("SHA");
            md.update(appKey.getBytes("utf-8"));

            for (byte b : md.digest()) {
                formatter.format("%02x", b);
            }

            return new StringBuilder(".").append(formatter.toString()).toString();
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        } finally {
            if (formatter != null)
                formatter.close();
        }

        return null;
    }

    private static JSONObject encodeUriToJSONObject(final Uri uri, final CookieType type) {
        final JSONObject data = new JSONObject();
        try {
            data.put(KEY_URI, uri.toString());
            // The numeric type is stored, for example 3 for KakaoLink.
            data.put(KEY_TYPE, type.getType());
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

        return data;
    }

    private static Uri decodeJSONObjectToUri(final JSONObject cookie) {
        final Uri uri;
        try {
            // A missing data or uri key throws JSONException, which is logged and yields null.
            final JSONObject data = cookie.getJSONObject(KEY_DATA);
            if (data == null)
                return null;

            uri = Uri.parse(data.getString(KEY_URI));
        } catch (JSONException e) {
            Log.e(TAG, e.toString());
            return null;
        }

        return uri;
    }
}
