/*
 * Static helpers shared by the SDK. Three environments (development, then sandbox, then
 * production) are chosen by two flags, which pick the API and stats hosts and decide whether
 * anything is logged. The class also signs queries with a SHA-256 digest, formats and parses dates
 * in a fixed zone, and reads and writes app-private files through SdkConfig.context. init must run
 * first because the file, network and availability helpers read that context. isSdkAvailable calls
 * pingServer, which uses readFileToString, buildSignedQuery and writeStringToFile to cache a
 * persistent verdict.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SortedMap;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.UUID;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public final class AppDriverUtil
{
  /**
   * Tag for this class's own log lines.
   */
  private static final String _TAG = "AppDriverUtil";

  /**
   * Set by init and returned by getAppKey; pingServer signs with SdkConfig.appKey, not this field.
   */
  private static String  appKey            = null;
  /**
   * Development takes precedence over sandbox in the environment name and host choice, and it
   * alone turns on logDevInfo.
   */
  private static Boolean developmentEnabled = false;
  /**
   * When development is off, this picks the sandbox hosts; it also gates logInfo, logWarn,
   * logError and logException.
   */
  private static Boolean sandboxEnabled     = false;

  /**
   * String.matches must cover the whole name, so pattern "abc" accepts "abc" but not "xabc".
   */
  public static FilenameFilter createRegexFilter(final String pattern)
  {
    return new RegexFilenameFilter(pattern);
  }

  /**
   * Development wins, then sandbox, else production; the trailing slash lets pingServer append its
   * path directly.
   */
  public static String getApiBaseUrl()
  {
    // The system property appdriver.<environment>.api replaces the environment's host.
    return System.getProperty("appdriver." + getEnvironmentName() + ".api",
        developmentEnabled ? "http://192.168.50.38/" : (sandboxEnabled ? "http://sandbox.adnetwork.example/" : "http://adnetwork.example/"));
  }

  /**
   * Any value other than landscape, including square or undefined, reports "portrait".
   */
  public static String getScreenOrientation(final Activity activity)
  {
    final int orientation = activity.getResources().getConfiguration().orientation;
    return (Configuration.ORIENTATION_LANDSCAPE == orientation ? "landscape" : "portrait");
  }

  static String sha256Hex(final String src)
  {
    MessageDigest md = null;
    try {
      md = MessageDigest.getInstance("SHA-256");
    } catch (final NoSuchAlgorithmException ex) {
      logException("AppDriverUtil", "sha256ToHexString", ex);
    }

    final StringBuilder sb = new StringBuilder();
    md.update(src.getBytes());
    final byte[] dig = md.digest();
    for (int i = 0; i < dig.length; i++) {
      // Masking with 0xff stops sign extension, so byte -1 gives "ff", not "ffffffff"; the zero
      // pad turns 0x0a into "0a", keeping the output at 64 characters.
      final String hex = Integer.toHexString(dig[i] & 0xff);
      if (hex.length() == 1) {
        sb.append("0");
      }
      sb.append(hex);
    }
    return sb.toString();
  }

  /**
   * A new formatter is built on each call, so no SimpleDateFormat state is shared between threads.
   */
  static String formatDate(final Date date)
  {
    return createDateFormat().format(date);
  }

  /**
   * Builds "k1=v1&k2=v2&digest=hex" in the map's sorted key order. Values are URL-encoded in the
   * query but raw in the digest input, which is "v1;v2;" followed by the signing key. For example,
   * {app="a b"} with key K gives "app=a+b&digest=" plus sha256Hex("a b;K").
   */
  public static String buildSignedQuery(final SortedMap<String, String> params, final String signingKey)
  {
    final StringBuilder ret = new StringBuilder();
    final StringBuilder sb = new StringBuilder();
    for (final String key : params.keySet()) {
      ret.append(key);
      ret.append("=");
      try {
        ret.append(URLEncoder.encode(params.get(key), "UTF-8"));
      } catch (final UnsupportedEncodingException ex) {
        logException("AppDriverUtil", "makeSignedParamString", ex);
      }
      ret.append("&");

      sb.append(params.get(key));
      sb.append(";");
    }
    // The key goes last, so the digest covers every value plus the secret without putting the
    // secret in the query.
    sb.append(signingKey);
    ret.append("digest=");
    ret.append(sha256Hex(sb.toString()));

    return ret.toString();
  }

  private static StringBuilder concatStrings(final String... strings)
  {
    final StringBuilder sb = new StringBuilder();
    for (final String str : strings) {
      sb.append(str);
    }
    return sb;
  }

  /**
   * The pattern has no zone field, so the fixed JST zone is what makes format and parse agree.
   */
  private static DateFormat createDateFormat()
  {
    final DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
    df.setTimeZone(TimeZone.getTimeZone("JST"));
    return df;
  }

  /**
   * Returns null when the text does not parse, so callers must check for it.
   */
  static Date parseDate(final String date)
  {
    Date ret = null;
    try {
      ret = createDateFormat().parse(date);
    } catch (final ParseException ex) {
      logException("AppDriverUtil", "convertStringToDate", ex);
    }
    return ret;
  }

  /**
   * Any value other than exactly "landscape", null included, requests portrait.
   */
  public static void setScreenOrientation(final Activity activity, final String orientation)
  {
    activity.setRequestedOrientation("landscape".equals(orientation) ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  /**
   * Must be called before the file, network or availability helpers, all of which read
   * SdkConfig.context.
   */
  public static void init(final Context context, final String appKey)
  {
    SdkConfig.setContext(context);
    AppDriverUtil.appKey = appKey;
  }

  static void setSandboxEnabled(final Boolean state)
  {
    sandboxEnabled = state;
  }

  static void logDevInfo(final String tag, final String message)
  {
    if (developmentEnabled) {
      Log.i(tag, message);
    }
  }

  /**
   * Outside sandbox the exception is dropped with no output.
   */
  public static void logException(final String tag, final String place, final Throwable ex)
  {
    if (sandboxEnabled) {
      Log.e(tag, place + ": " + ex.toString());
    }
  }

  /**
   * Returns false when there is no active network.
   */
  public static boolean isNetworkConnected()
  {
    final ConnectivityManager cm = (ConnectivityManager) SdkConfig.context.getSystemService(Context.CONNECTIVITY_SERVICE);
    return cm.getActiveNetworkInfo() != null ? cm.getActiveNetworkInfo().isConnected() : false;
  }

  /**
   * Looks in the app's private files directory, so filename is a bare name rather than a path.
   */
  static boolean fileExists(final String filename)
  {
    return SdkConfig.context.getFileStreamPath(filename).exists();
  }

  /**
   * Uses the same precedence as getApiBaseUrl; the sandbox default is empty, so only the system
   * property supplies a sandbox host.
   */
  static String getGyroUrl()
  {
    // The system property appdriver.<environment>.gyro replaces the environment's host.
    return System.getProperty("appdriver." + getEnvironmentName() + ".gyro",
        developmentEnabled ? "http://192.168.50.38:3009/" : (sandboxEnabled ? "" : "http://stats.adnetwork.example/"));
  }

  static String nullToEmpty(final String str)
  {
    return str == null ? "" : str;
  }

  static void setDevelopmentEnabled(final Boolean state)
  {
    developmentEnabled = state;
  }

  public static void logInfo(final String tag, final String message)
  {
    if (sandboxEnabled) {
      Log.i(tag, message);
    }
  }

  static void logWarn(final String tag, final String message)
  {
    if (sandboxEnabled) {
      Log.w(tag, message);
    }
  }

  /**
   * The checks run in order (OS release "1.6", then a missing context, then the ping), so no
   * network call happens before init.
   */
  public static boolean isSdkAvailable()
  {
    final String os = android.os.Build.VERSION.RELEASE;
    AppDriverUtil.logInfo(_TAG, "OS version : " + os);
    if (os.equals("1.6")) {
      return false;
    } else if (SdkConfig.context == null) {
      return false;
    } else if (pingServer() == false) {
      return false;
    }
    return true;
  }

  static String generateUuid()
  {
    return UUID.randomUUID().toString();
  }

  /**
   * Returns null when the file is absent. readLine drops line breaks, so stored "a\nb" reads back
   * as "ab".
   */
  public static String readFileToString(final String filePath)
  {
    logInfo(_TAG, filePath);
    StringBuilder sb = null;
    BufferedReader reader = null;
    FileInputStream fis = null;

    try {
      if (fileExists(filePath)) {
        sb = new StringBuilder();
        fis = SdkConfig.context.openFileInput(filePath);
        reader = new BufferedReader(new InputStreamReader(fis, "UTF-8"));
        String line;
        while ((line = reader.readLine()) != null) {
          sb.append(line);
        }
      }
    } catch (final FileNotFoundException fnfe) {
      logException(_TAG, "readFileToString", fnfe);
    } catch (final IOException ioe) {
      logException(_TAG, "readFileToString", ioe);
    } finally {
      try {
        if (fis != null) {
          fis.close();
        }
        if (reader != null) {
          reader.close();
        }
      } catch (final IOException e) {
        logException(_TAG, "readFileToString", e);
      }
    }
    // Null marks a missing file, while an existing empty file gives "".
    return sb != null ? sb.toString() : null;
  }

  public static void logError(final String tag, final String message)
  {
    if (sandboxEnabled) {
      Log.e(tag, message);
    }
  }

  // The result is cached; a 401 from the server disables the SDK for this app id persistently.
  private static boolean pingServer()
  {
    // The cached verdict is true after a 200 and false after a 401 or a matching stop file. It
    // stays null after other statuses or I/O errors, so the next call pings again.
    if (SdkConfig.available != null) {
      return SdkConfig.available.booleanValue();
    }
    final String file = concatStrings("appdriver_", "stop_sdk").toString();

    final String value = readFileToString(file);
    // The stop file holds the app id that got a 401, and it blocks only that id; a different app
    // id pings again.
    if (value != null && value.equals(SdkConfig.appId)) {
      SdkConfig.available = false;
      return false;
    }
    final HttpClient client = new DefaultHttpClient();
    final HttpParams params = client.getParams();
    // The 5-second connect and read limits bound how long this blocks the calling thread.
    HttpConnectionParams.setConnectionTimeout(params, 5000);
    HttpConnectionParams.setSoTimeout(params, 5000);

    final SortedMap<String, String> signed = new TreeMap<String, String>();
    signed.put("app", SdkConfig.appId);

    // Example: base ".../" with build 12 gives ".../3.0.12z?app=...&digest=...".
    final StringBuilder ping = concatStrings(getApiBaseUrl(), "3", ".", "0", ".", String.valueOf(SdkConfig.buildNumber), "z");
    final String token = buildSignedQuery(signed, SdkConfig.appKey);
    ping.append("?" + token);

    final HttpGet get = new HttpGet(ping.toString());
    try {
      final HttpResponse response = client.execute(get);
      final int status = response.getStatusLine().getStatusCode();
      if (401 == status) {
        SdkConfig.available = false;
        // Persisting the id keeps the SDK disabled across restarts, not just for this process.
        writeStringToFile(file, SdkConfig.appId);
        AppDriverUtil.logInfo(_TAG, "ping response is 401");
        return false;
      } else if (200 == status) {
        AppDriverUtil.logInfo(_TAG, "ping response is 200");
        SdkConfig.available = true;
      } else {
        AppDriverUtil.logInfo(_TAG, "ping response is not 401 or 200. It's " + status);
      }
    } catch (final ClientProtocolException ex) {
      SdkConfig.available = null;
      logException(_TAG, "ClientProtocolException", ex);
      return false;
    } catch (final IOException ex) {
      SdkConfig.available = null;
      logException(_TAG, "IOException", ex);
      return false;
    } finally {
      // Runs on every path, the early returns included, so the client's connections are always
      // released.
      client.getConnectionManager().shutdown();
    }
    return true;
  }

  /**
   * The first call stores a random UUID and later calls reuse it, so the id survives restarts
   * while the file exists. If the write fails, the next call makes a new one.
   */
  static String getOrCreateUuid()
  {
    final String filename = "appdriver_uuid";
    String ret = readFileToString(filename);
    if (ret == null) {
      ret = UUID.randomUUID().toString();
      writeStringToFile(filename, ret);
    }
    return ret;
  }

  /**
   * MODE_PRIVATE replaces any earlier content. Failures are only logged, so the caller cannot tell
   * whether the write happened.
   */
  public static void writeStringToFile(final String filename, final String string)
  {
    FileOutputStream fos = null;
    PrintWriter pw = null;
    try {
      fos = SdkConfig.context.openFileOutput(filename, Context.MODE_PRIVATE);
      pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(fos, "UTF-8")));
      pw.append(string);
    } catch (final UnsupportedEncodingException uee) {
      logException(_TAG, "writeFileFromString", uee);
    } catch (final FileNotFoundException fnfe) {
      logException(_TAG, "writeFileFromString", fnfe);
    } finally {
      try {
        if (pw != null) {
          // Closing the PrintWriter flushes its buffer; without this the file could stay empty.
          pw.close();
        }
        if (fos != null) {
          fos.close();
        }
      } catch (final IOException e) {
        logException(_TAG, "writeFileFromString", e);
      }
    }
  }

  /**
   * The result forms the middle segment of the appdriver.<environment>.api and .gyro property
   * keys.
   */
  static String getEnvironmentName()
  {
    return developmentEnabled ? "development" : (sandboxEnabled ? "sandbox" : "production");
  }

  static String getAppKey()
  {
    return appKey;
  }
}
