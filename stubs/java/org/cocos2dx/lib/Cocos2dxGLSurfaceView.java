/*
 * Stand-in for the cocos2d-x engine's GL view. The renderer is not rebuilt: the view starts no GL thread, and
 * onPause/onResume only log. It keeps the text field the game hands it and shows or hides the soft keyboard for it.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {
	private static Cocos2dxGLSurfaceView sView;
	private Cocos2dxEditText textField;

	public Cocos2dxGLSurfaceView(Context context) {
		super(context);
		sView = this;
	}

	public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
		super(context, attrs);
		sView = this;
	}

	@Override
	public void onPause() {
		Log.d("Cocos2dxGLSurfaceView", "onPause");
	}

	@Override
	public void onResume() {
		Log.d("Cocos2dxGLSurfaceView", "onResume");
	}

	public void setTextField(Cocos2dxEditText textField) {
		this.textField = textField;
	}

	public static void openIMEKeyboard() {
		final Cocos2dxEditText field = sView == null ? null : sView.textField;
		if (field == null) return;
		field.requestFocus();
		imm(field).showSoftInput(field, 0);
	}

	public static void closeIMEKeyboard() {
		final Cocos2dxEditText field = sView == null ? null : sView.textField;
		if (field == null) return;
		imm(field).hideSoftInputFromWindow(field.getWindowToken(), 0);
	}

	private static InputMethodManager imm(Cocos2dxEditText field) {
		return (InputMethodManager) field.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	}
}
