package com.tnkfactory.ad;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;
import java.util.UUID;

/**
 * The SDK's single instance: the session of this device and app, and the service task that talks
 * to the ad server.
 */
class TnkCore {

	/**
	 * The key of the packet cipher, shared with the ad server.
	 */
	static final String RC4_KEY = "tnkad-packet-key";

	/**
	 * The manifest meta-data that holds the app's id at the ad server.
	 */
	static final String META_APPLICATION_ID = "tnkad_app_id";

	private static TnkCore instance = null;

	private final SessionInfo sessionInfo;
	private final ServiceTask serviceTask;

	public static synchronized TnkCore getInstance(Context context) {
		if (instance == null) {
			instance = new TnkCore(context.getApplicationContext());
		}
		return instance;
	}

	private TnkCore(Context context) {
		sessionInfo = new SessionInfo();
		fillSessionInfo(context, sessionInfo);
		serviceTask = new ServiceTask(sessionInfo);
	}

	public SessionInfo getSessionInfo() {
		return sessionInfo;
	}

	public ServiceTask serviceTask() {
		return serviceTask;
	}

	private static void fillSessionInfo(Context context, SessionInfo si) {
		PackageManager pm = context.getPackageManager();
		si.packageName = context.getPackageName();
		try {
			ApplicationInfo ai = pm.getApplicationInfo(si.packageName, PackageManager.GET_META_DATA);
			if (ai.metaData != null) {
				Object id = ai.metaData.get(META_APPLICATION_ID);
				si.applicationId = id == null ? null : String.valueOf(id);
			}
			si.appVersion = pm.getPackageInfo(si.packageName, 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			Logger.e("package info error : " + e.toString());
		}

		// The device id is made once and kept in the preferences.
		SharedPreferences prefs = context.getSharedPreferences(Constants.PREFERENCE_NAME, Context.MODE_PRIVATE);
		String deviceId = prefs.getString(Constants.SETTING_DEVICE_ID, null);
		if (deviceId == null) {
			deviceId = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(Constants.SETTING_DEVICE_ID, deviceId).apply();
		}
		si.deviceId = deviceId;
		si.udid = Utils.makeUDID(deviceId);
		si.androidId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
		si.mdid = Utils.md5Hex(si.androidId == null ? deviceId : si.androidId);

		si.deviceModel = Build.MODEL;
		si.deviceOsVersion = Build.VERSION.RELEASE;
		si.osVersionCode = String.valueOf(Build.VERSION.SDK_INT);
		si.deviceLanguage = Locale.getDefault().getLanguage();
		si.deviceCountryCode = Locale.getDefault().getCountry();

		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		si.screenScale = dm.density;
		// Text sizes are given in pixels at scale 1, so they follow the user's font size too.
		si.fontScale = dm.scaledDensity;

		boolean[] stores = Utils.getKoreanStoreAvailability(context);
		si.hasTStore = stores[0];
		si.hasOlleh = stores[1];
		si.hasOzStore = stores[2];

		si.rootYn = Utils.checkRooted(context);
		si.doTracking = Utils.hasReferrerReceiver(context);
	}
}
