/*
 * Builds an Android Notification in one of three ways: the legacy constructor with
 * setLatestEventInfo, Notification.Builder reached through reflection, or that Builder plus an
 * optional BigPictureStyle. The caller picks the variant, and each one returns the finished
 * Notification. The two reflective variants log and return null when any lookup or call throws.
 * The away string feeds only the ticker text of the builder variants.
 */
package com.tnkfactory.ad;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class NotificationUtils {

	/**
	 * Fills a bare Notification and then, when a large icon is given, finds the internal R.id icon
	 * field by reflection and puts the bitmap into the content view's image. Any failure in that
	 * lookup is swallowed, so the notification still comes back, showing only the small icon.
	 */
	public static Notification buildNotificationOld(Context context, PendingIntent pendingIntent, int smallIcon, Bitmap largeIcon, String title, String content, String away) {
		Logger.d("buildNotificationOld()");
		Notification notification = new Notification();
		notification.icon = smallIcon;
		notification.when = System.currentTimeMillis();
		notification.setLatestEventInfo(context, title, content, pendingIntent);
		if (largeIcon != null) {
			try {
				Class iClass = Class.forName("com.android.internal.R$id");
				Field field = iClass.getField("icon");
				// For a static field the object passed to getInt is ignored, so handing it the
				// Class object itself is enough.
				int id = field.getInt(iClass);
				notification.contentView.setImageViewBitmap(id, largeIcon);
			} catch (Exception e) {
			}
		}
		return notification;
	}

	/**
	 * Every Builder method is resolved by name and parameter type before any is invoked, so a
	 * missing method aborts the whole build and the method returns null.
	 */
	public static Notification buildNotificationV11(Context context, PendingIntent pendingIntent, int smallIcon, Bitmap largeIcon, String title, String content, String away) {
		Logger.d("buildNotificationV11()");
		Notification notification = null;
		try {
			Class builderClass = Class.forName("android.app.Notification$Builder");
			Constructor init = builderClass.getConstructor(Context.class);
			Object builder = init.newInstance(context);

			Method setContentIntent = builderClass.getMethod("setContentIntent", PendingIntent.class);
			Method setSmallIcon = builderClass.getMethod("setSmallIcon", int.class);
			Method setLargeIcon = builderClass.getMethod("setLargeIcon", Bitmap.class);
			Method setTicker = builderClass.getMethod("setTicker", CharSequence.class);
			Method setWhen = builderClass.getMethod("setWhen", long.class);
			Method setAutoCancel = builderClass.getMethod("setAutoCancel", boolean.class);
			Method setContentTitle = builderClass.getMethod("setContentTitle", CharSequence.class);
			Method setContentText = builderClass.getMethod("setContentText", CharSequence.class);
			Method getNotification = builderClass.getMethod("getNotification");
			setContentIntent.invoke(builder, pendingIntent);
			setSmallIcon.invoke(builder, smallIcon);
			// The ticker joins the three strings with " - ". For example, "Title", "Body" and
			// "Now" give "Title - Body - Now", and a null piece appears as "null".
			setTicker.invoke(builder, title + " - " + content + " - " + away);
			setWhen.invoke(builder, System.currentTimeMillis());
			setAutoCancel.invoke(builder, true);
			setContentTitle.invoke(builder, title);
			setContentText.invoke(builder, content);
			// setLargeIcon is resolved every time but invoked only when a bitmap is present.
			if (largeIcon != null) {
				setLargeIcon.invoke(builder, largeIcon);
			}
			notification = (Notification) getNotification.invoke(builder);
		} catch (Exception e) {
			Log.e("tnkad", "notification builder error", e);
		}
		return notification;
	}

	/**
	 * Does the same as buildNotificationV11, adds a priority, and when image is non-null builds
	 * through BigPictureStyle instead of Builder.getNotification.
	 */
	public static Notification buildNotificationV16(Context context, PendingIntent pendingIntent, int smallIcon, Bitmap largeIcon, String title, String content, String away, Bitmap largeIcon2, Bitmap image) {
		Logger.d("buildNotificationV16()");
		Notification notification = null;
		try {
			Class builderClass = Class.forName("android.app.Notification$Builder");
			Constructor init = builderClass.getConstructor(Context.class);
			Object builder = init.newInstance(context);

			Method setContentIntent = builderClass.getMethod("setContentIntent", PendingIntent.class);
			Method setSmallIcon = builderClass.getMethod("setSmallIcon", int.class);
			Method setLargeIcon = builderClass.getMethod("setLargeIcon", Bitmap.class);
			Method setTicker = builderClass.getMethod("setTicker", CharSequence.class);
			Method setWhen = builderClass.getMethod("setWhen", long.class);
			Method setAutoCancel = builderClass.getMethod("setAutoCancel", boolean.class);
			Method setContentTitle = builderClass.getMethod("setContentTitle", CharSequence.class);
			Method setContentText = builderClass.getMethod("setContentText", CharSequence.class);
			Method setPriority = builderClass.getMethod("setPriority", int.class);
			setContentIntent.invoke(builder, pendingIntent);
			setSmallIcon.invoke(builder, smallIcon);
			setTicker.invoke(builder, title + " - " + content + " - " + away);
			setWhen.invoke(builder, System.currentTimeMillis());

			setAutoCancel.invoke(builder, true);
			setContentTitle.invoke(builder, title);
			setContentText.invoke(builder, content);
			setPriority.invoke(builder, 100);
			if (largeIcon != null) {
				setLargeIcon.invoke(builder, largeIcon);
			}

			// BigPictureStyle wraps the same builder, so the style's build() returns the
			// notification with every setting made above. On this path getNotification is never
			// called.
			if (image != null) {
				Class bigPictureClass = Class.forName("android.app.Notification$BigPictureStyle");
				Constructor style = bigPictureClass.getConstructor(builderClass);
				Object bigView = style.newInstance(builder);
				Method bigPicture = bigPictureClass.getMethod("bigPicture", Bitmap.class);
				Method setSummary = bigPictureClass.getMethod("setSummaryText", CharSequence.class);
				Method bigLargeIcon = bigPictureClass.getMethod("bigLargeIcon", Bitmap.class);
				Method build = bigPictureClass.getMethod("build");
				// largeIcon2, when given, replaces the large icon in the expanded big-picture view
				// only. The collapsed view keeps largeIcon.
				if (largeIcon2 != null) {
					bigLargeIcon.invoke(bigView, largeIcon2);
				}
				bigPicture.invoke(bigView, image);
				// The summary line under the picture reuses content.
				setSummary.invoke(bigView, content);
				// A failure in build() is logged here, and notification stays null, which is the
				// same outcome as the outer catch.
				try {
					notification = (Notification) build.invoke(bigView);
				} catch (Exception e) {
					Log.e("tnkad", "notification builder error", e);
				}
			} else {
				Method getNotification = builderClass.getMethod("getNotification");
				notification = (Notification) getNotification.invoke(builder);
			}
		} catch (Exception e) {
			Log.e("tnkad", "notification builder error", e);
		}
		return notification;
	}

}
