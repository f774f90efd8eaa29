package jp.ralravex.smaad.api;

import android.content.Context;
import android.net.Uri;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

import jp.ralravex.smaad.util.StringUtil;

/**
 * Builds the request URLs and headers. Every URL rests on one server base, read from the system
 * property "smaad.server.base" (default "http://adserver.example"), so a run can point it at
 * another server, e.g. a local one.
 */
public final class UrlBuilder {
    private static String getServerBase() {
        return System.getProperty("smaad.server.base", "http://adserver.example");
    }

    /** リファラコンバージョン */
    public static String getConversionUrl() {
        return getServerBase() + "/conversion";
    }

    /** サイトオープン (ブラウザで開く) */
    public static String getSiteOpenUrl() {
        return getServerBase() + "/siteopen";
    }

    /** コンバージョン済みチェック */
    public static String getAlreadyConversionUrl() {
        return getServerBase() + "/already";
    }

    /** 通常流入チェック */
    public static String getNaturalInFlowUrl() {
        return getServerBase() + "/inflow";
    }

    /** デイリーコンバージョンのパス */
    public static String getDailyPath() {
        return "/daily";
    }

    /** フリークエンシーコンバージョンのパス */
    public static String getFrequencyPath() {
        return "/frequency";
    }

    /** IAP コンバージョンのパス */
    public static String getIapPath() {
        return "/iap";
    }

    /** LTV レポートのパス */
    public static String getLtvPath() {
        return "/ltv";
    }

    /**
     * The request headers: a User-Agent naming the app and the Android version.
     */
    public static Map getUserAgent(final Context context) {
        final Map<String, String> headers = new HashMap<String, String>();
        headers.put("User-Agent", StringUtil.concat(context.getPackageName(), " (Android ", Build.VERSION.RELEASE, "; ", Build.MODEL, ")"));
        return headers;
    }

    /**
     * Resolves a path against the server base (a full URL is kept as it is) and appends each
     * name/value pair as a query parameter.
     */
    public static Uri buildUri(final Context context, final ServerType serverType, final String urlOrPath, final String[]... params) {
        Uri uri = Uri.parse(urlOrPath);
        if (uri.getScheme() == null) {
            uri = Uri.parse(getServerBase() + urlOrPath);
        }
        final Uri.Builder builder = uri.buildUpon();
        for (final String[] param : params) {
            builder.appendQueryParameter(param[0], param[1]);
        }
        return builder.build();
    }
}
