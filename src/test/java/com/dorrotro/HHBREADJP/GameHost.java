package com.dorrotro.HHBREADJP;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.content.pm.Signature;

import com.android.vending.PlayStore;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.List;

import net.jalnedor.AppDriverLaunch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Plays the device's part for the game's tests and reads what reached the native stand-in (GAME_LOG). */
public final class GameHost {
	static final File LOG = new File(System.getenv("GAME_LOG"));

	private GameHost() {
	}

	/** Forgets the singletons of an earlier test's activity and the native calls logged so far. */
	static void reset() throws Exception {
		clear(JNIHspMgr.class, "_mySingleton");
		clear(KakaoJniMgr.class, "_mySingleton");
		LOG.delete();
	}

	/** Installs the Play Store stand-in for the store's bind intent, as the store app is on a device. */
	public static void installStore() {
		Application app = RuntimeEnvironment.getApplication();
		Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
		ResolveInfo store = new ResolveInfo();
		store.serviceInfo = new ServiceInfo();
		store.serviceInfo.packageName = "com.android.vending";
		store.serviceInfo.name = PlayStore.class.getName();
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(bind, store);
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind,
				new ComponentName("com.android.vending", PlayStore.class.getName()),
				Robolectric.setupService(PlayStore.class).onBind(bind));
	}

	static <T extends HHBread> ActivityController<T> start(Class<T> type, boolean granted) {
		Application app = RuntimeEnvironment.getApplication();
		if (granted) {
			shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		} else {
			shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE);
		}
		// The installed package is signed, as on a device; the game logs its key hash.
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
				new Signature[] { new Signature(new byte[] { 1, 2, 3 }) };
		return Robolectric.buildActivity(type).setup();
	}

	/** Starts the launcher activity with the phone-state permission granted. */
	static HHBread start() {
		return start(AppDriverLaunch.class, true).get();
	}

	static List<String> calls() throws Exception {
		return LOG.exists() ? Files.readAllLines(LOG.toPath(), StandardCharsets.UTF_8) : Collections.<String>emptyList();
	}

	private static void clear(Class<?> type, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		field.setAccessible(true);
		field.set(null, null);
	}
}
