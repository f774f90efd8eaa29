/*
 * Builds the backgrounds and button images for a themed panel from numbered resource bytes,
 * turning them into nine-patch or plain bitmap drawables. Both loaders first check a shared static
 * bitmap cache keyed by the resource number, so a decoded image is reused instead of being decoded
 * again. Header, body and bottom drawables are also kept in static fields after their first
 * successful build. Every button getter builds a new state-list drawable over the cached bitmaps.
 * Padding rectangles are created lazily, and each one is passed to every drawable of its kind.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;

import java.util.HashMap;
import java.util.Map;

public class AdCpcResources {

	private static final int[] STATE_PRESSED = new int[] { android.R.attr.state_pressed };
	private static final int[] STATE_CHECKED = new int[] { android.R.attr.state_checked };
	/**
	 * An empty state set matches every state, so this entry works as the fallback and has to be
	 * added after the pressed or checked entry.
	 */
	private static final int[] STATE_NORMAL = new int[] { };
	
	private static Rect cpcHeaderBgPadding;
	private static Rect cpcBodyBgPadding;
	private static Rect cpcBottomBgPadding;
	private static Rect cpcButtonPadding;
	
	private static Drawable cpcHeaderBgDrawable;
	private static Drawable cpcBottomBgDrawable;
	private static Drawable cpcBodyBgDrawable;

	/**
	 * Keyed by the resource number as a string and shared by both loaders, so a number loaded once
	 * as a nine-patch and once as a plain drawable gets the same Bitmap.
	 */
	private static Map<String, Bitmap> bitmapCache = new HashMap<String, Bitmap>();
	
	/**
	 * Padding is in raw pixels and is not scaled by screen density; for example, the header gets
	 * 15 px on the left and right and 22 px on top.
	 */
	private static Rect getHeaderBgPadding(Context context) {
		if (cpcHeaderBgPadding == null)
			cpcHeaderBgPadding = new Rect(15, 22, 15, 0);
		return cpcHeaderBgPadding;
	}
	
	private static Rect getBodyBgPadding(Context context) {
		if (cpcBodyBgPadding == null)
			cpcBodyBgPadding = new Rect(15, 0, 15, 0);
		return cpcBodyBgPadding;
	}
	
	private static Rect getBottomBgPadding(Context context) {
		if (cpcBottomBgPadding == null)
			cpcBottomBgPadding = new Rect(24, 10, 24, 22);
		return cpcBottomBgPadding;		
	}
		
	private static Rect getButtonPadding(Context context) {
		if (cpcButtonPadding == null)
			cpcButtonPadding = new Rect(0, 0, 0, 0);
		return cpcButtonPadding;
	}
	
	public static Drawable getHeaderBgDrawable(Context context) {
		// The theme id is read only when nothing is stored yet; after a successful build the
		// stored drawable is returned even if the setting changes.
		if (cpcHeaderBgDrawable == null)
			cpcHeaderBgDrawable = loadNinePatchDrawable(context, Settings.getCpcThemeId(context), getHeaderBgPadding(context));
		return cpcHeaderBgDrawable;
	}
	
	public static Drawable getBottomBgDrawable(Context context) {
		if (cpcBottomBgDrawable == null)
			cpcBottomBgDrawable = loadNinePatchDrawable(context, 16, getBottomBgPadding(context));
		return cpcBottomBgDrawable;
	}
		
	public static Drawable getBodyBgDrawable(Context context) {
		if (cpcBodyBgDrawable == null)
			cpcBodyBgDrawable = loadNinePatchDrawable(context, 15, getBodyBgPadding(context));
		return cpcBodyBgDrawable;
	}
		
	public static Drawable getCancelButtonDrawable(Context context) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		// Pressed is added before the catch-all empty state because a state list uses the first
		// entry whose states match; in the reverse order the pressed image would never show.
		stateListDrawable.addState(STATE_PRESSED, loadNinePatchDrawable(context, 18, getButtonPadding(context)));
		stateListDrawable.addState(STATE_NORMAL, loadNinePatchDrawable(context, 17, getButtonPadding(context)));
		return stateListDrawable;
	}
	
	public static Drawable getExitButtonDrawable(Context context) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(STATE_PRESSED, loadNinePatchDrawable(context, 20, getButtonPadding(context)));
		stateListDrawable.addState(STATE_NORMAL, loadNinePatchDrawable(context, 19, getButtonPadding(context)));
		return stateListDrawable;
	}
	
	public static Drawable getCheckButtonDrawable(Context context) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		// The same ordering rule applies with the checked state; these are plain bitmap drawables,
		// so no padding is applied.
		stateListDrawable.addState(STATE_CHECKED, loadDrawable(context, 24));
		stateListDrawable.addState(STATE_NORMAL, loadDrawable(context, 23));
		return stateListDrawable;
	}
	
	public static Drawable getCloseButtonDrawable(Context context) {
		StateListDrawable stateListDrawable = new StateListDrawable();
		stateListDrawable.addState(STATE_PRESSED, loadDrawable(context, 22));
		stateListDrawable.addState(STATE_NORMAL, loadDrawable(context, 21));
		return stateListDrawable;
	}
	
	private static Drawable loadNinePatchDrawable(Context context, int resId, Rect padding) {
		// If the fetch returns null bytes, nothing is cached and the next call tries again; a
		// decode that returns null is stored as null and is also retried, because get gives null
		// either way.
		Bitmap bitmap = bitmapCache.get(String.valueOf(resId));
		if (bitmap == null) {
			byte[] bytes = Resources.getResources().getResourceBytes(resId);
			if (bytes != null) {
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				bitmapCache.put(String.valueOf(resId), bitmap);
			}
		}
		if (bitmap != null) {
            // The chunk is taken from the decoded bitmap itself, and the same padding rect object
            // goes to every drawable of that kind.
            byte[] chunk = bitmap.getNinePatchChunk();
            return new NinePatchDrawable(context.getResources(), bitmap, chunk, padding, null);
		}
		// When null is returned, getters such as getHeaderBgDrawable keep their field null and try
		// again on the next call.
		return null;
	}
	
	private static Drawable loadDrawable(Context context, int resId) {
		Bitmap bitmap = bitmapCache.get(String.valueOf(resId));
		if (bitmap == null) {
			byte[] bytes = Resources.getResources().getResourceBytes(resId);
			if (bytes != null) {
				bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				bitmapCache.put(String.valueOf(resId), bitmap);
			}
		}
		if (bitmap != null) {
			return new BitmapDrawable(bitmap);
		}
		return null;
	}
}
