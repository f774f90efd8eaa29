/*
 * Tests push handling. GCMIntentService receives a message and, depending on which package's task
 * is in front, either posts a notification and toast or only logs. GCMPushDialogActivity shows the
 * message in a dialog, holding a wake lock and turning off the lock screen while it is up. setUp
 * registers a home launcher and clears the dialog activity's static instance so an earlier test's
 * dialog does not carry over. The service works on its own thread and logs whether the game runs,
 * which push waits for.
 */
package com.dorrotro.HHBREADJP;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import java.util.Collections;
import java.util.List;

import net.jalnedor.AppDriverLaunch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
	private Application app;
	private NotificationManager notifications;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		GCMPushDialogActivity.sInstance = null;
		// The device's part: a home launcher, and the game's launcher activity.
		ComponentName home = new ComponentName("com.example.launcher", "com.example.launcher.Home");
		// A home activity is registered so the package manager can resolve a home intent.
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(home);
		IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
		filter.addCategory(Intent.CATEGORY_HOME);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(home, filter);
	}

	private void inFront(String packageName) {
		// Reports a single running task whose top activity belongs to the given package. This is
		// how these tests put the game or another app in front.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = new ComponentName(packageName, packageName + ".Main");
		List<ActivityManager.RunningTaskInfo> tasks = Collections.singletonList(task);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(tasks);
	}

	/** Pushes a message and waits until the service's worker thread has told whether the game runs. */
	private boolean push(String message) throws Exception {
		Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", message);
		// startCommand hands the intent to the service, whose worker thread handles the message in
		// the background.
		Robolectric.buildService(GCMIntentService.class, receive).create().startCommand(0, 1);
		// Polls up to 250 times, 20 ms apart, about 5 seconds in all. It idles the main looper
		// each round so work posted there runs.
		for (int i = 0; i < 250; i++) {
			Thread.sleep(20);
			ShadowLooper.idleMainLooper();
			for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HHBREAD")) {
				if (item.msg.startsWith("push test Fashioncity_APP RUN: ")) {
					// The extra 100 ms and idle let the steps after this log line finish, such as
					// the notification and toast, before the test checks them.
					Thread.sleep(100);
					ShadowLooper.idleMainLooper();
					// The log line ends with TRUE when the game was found in front.
					return item.msg.endsWith("TRUE");
				}
			}
		}
		throw new AssertionError("the push message was not handled");
	}

	@Test
	public void messageInBackgroundPostsNotificationAndToast() throws Exception {
		inFront("com.example.other");
		// The notification id is the last push id before the message. With LAST at 100,
		// notification 100 is posted and LAST becomes 101.
		int id = HHBread.NOTIFY_ID_LAST;
		assertFalse(push("Fresh bread is ready"));

		Notification posted = shadowOf(notifications).getNotification(id);
		assertEquals("Fresh bread is ready", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getString(R.string.app_name), posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		// Tapping the notification must open the launcher activity.
		Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
		assertEquals(AppDriverLaunch.class.getName(), tap.getComponent().getClassName());
		assertEquals(id + 1, HHBread.NOTIFY_ID_LAST);
		assertEquals("Fresh bread is ready", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void messageWithGameInFrontIsOnlyLogged() throws Exception {
		inFront("com.dorrotro.HHBREADJP");
		int id = HHBread.NOTIFY_ID_LAST;
		assertTrue(push("Fresh bread is ready"));
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		// With the game in front, the id counter stays where it was.
		assertEquals(id, HHBread.NOTIFY_ID_LAST);
	}

	@Test
	public void pushDialogGoOpensTheGameAndReleasesWakeLock() {
		Intent start = new Intent(app, GCMPushDialogActivity.class).putExtra("message", "Come back");
		ActivityController<GCMPushDialogActivity> controller = Robolectric.buildActivity(GCMPushDialogActivity.class, start).setup();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals("Come back", shadowOf(dialog).getMessage().toString());
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());

		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		// The positive button starts the launcher activity and finishes the dialog activity.
		Intent opened = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(AppDriverLaunch.class.getName(), opened.getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
		// The wake lock is checked once the activity has paused after finishing.
		controller.pause();
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}

	@Test
	public void pushDialogLockScreenComesBackWhenItEnds() {
		// A keyguard lock from the same service shows the lock-screen state. The dialog activity
		// leaves it disabled while up, and it must be enabled again after destroy.
		KeyguardManager.KeyguardLock keyguard = ((KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE)).newKeyguardLock("test");
		ActivityController<GCMPushDialogActivity> controller = Robolectric.buildActivity(GCMPushDialogActivity.class).setup();
		assertFalse(shadowOf(keyguard).isEnabled());
		controller.pause().stop().destroy();
		assertTrue(shadowOf(keyguard).isEnabled());
	}

	@Test
	public void pushDialogSeeLaterMovesTaskBack() {
		Intent start = new Intent(app, GCMPushDialogActivity.class).putExtra("message", "Come back");
		GCMPushDialogActivity dialogActivity = Robolectric.buildActivity(GCMPushDialogActivity.class, start).setup().get();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(shadowOf(dialogActivity).isTaskMovedToBack());
		// Moving the task back must not start the game.
		assertNull(shadowOf(dialogActivity).getNextStartedActivity());
	}
}
