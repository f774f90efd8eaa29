package com.tnkfactory.ad;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * What the SDK keeps on the device, in the "tnkad_preference" shared preferences.
 */
class Settings {

	private static final String HIDDEN_APPS = "hidden_apps";
	private static final String MARKET_INFO = "mkt_info_";
	private static final String AD_WALL_RELOAD = "adwall_reload";
	private static final String AD_WALL_RELOAD_TIME = "adwall_reload_time";
	private static final String CPC_THEME_ID = "cpc_theme_id";

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * Ids of the apps the user hid from the ad wall.
	 */
	public static Set<Long> getHiddenApps(Context context) {
		Set<Long> apps = new HashSet<Long>();
		for (String id : prefs(context).getStringSet(HIDDEN_APPS, new HashSet<String>())) {
			apps.add(Long.valueOf(id));
		}
		return apps;
	}

	public static void addHiddenApp(Context context, long appId) {
		Set<String> apps = new HashSet<String>(prefs(context).getStringSet(HIDDEN_APPS, new HashSet<String>()));
		apps.add(String.valueOf(appId));
		prefs(context).edit().putStringSet(HIDDEN_APPS, apps).apply();
	}

	public static void clearHiddenApp(Context context) {
		prefs(context).edit().remove(HIDDEN_APPS).apply();
	}

	/**
	 * Records a paid action of an app: the key is the prefix, the app id and the action id, the
	 * value the app's package.
	 */
	public static void addPayedApp(Context context, String appId, int actionId, String prefix, String appPackage) {
		prefs(context).edit().putString(prefix + appId + "_" + actionId, appPackage).apply();
	}

	/**
	 * Records the store page (store code and id) that the user was sent to for an app.
	 */
	public static void addUserJoinedAppMarketInfo(Context context, long appId, boolean installPayable, String marketInfo, String appPackage) {
		prefs(context).edit().putString(MARKET_INFO + appId, marketInfo).apply();
	}

	/**
	 * The store page the user was sent to for the app, or null when none was opened.
	 */
	public static String getUserJoinedAppMarketInfo(Context context, long appId) {
		return prefs(context).getString(MARKET_INFO + appId, null);
	}

	/**
	 * True when the ad wall should load its list again.
	 */
	public static boolean getAdWallReload(Context context) {
		return prefs(context).getBoolean(AD_WALL_RELOAD, false);
	}

	/**
	 * When the ad wall last loaded its list, in milliseconds.
	 */
	public static long getAdWallReloadTime(Context context) {
		return prefs(context).getLong(AD_WALL_RELOAD_TIME, 0);
	}

	/**
	 * Clears the reload flag and stamps the load time, as a load starts.
	 */
	public static void resetAdWallReload(Context context) {
		prefs(context).edit().putBoolean(AD_WALL_RELOAD, false).putLong(AD_WALL_RELOAD_TIME, System.currentTimeMillis()).apply();
	}

	/**
	 * Keeps the install referrer that the store handed this app.
	 */
	public static void setReferrer(Context context, String referrer) {
		prefs(context).edit().putString(Constants.Columns.TNK_REFERRER, referrer).apply();
	}

	/**
	 * The resource id of the popup header image: 11 unless a theme was chosen.
	 */
	public static int getCpcThemeId(Context context) {
		return prefs(context).getInt(CPC_THEME_ID, 11);
	}
}
