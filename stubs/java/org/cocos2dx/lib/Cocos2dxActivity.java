/*
 * Stand-in for the cocos2d-x engine's main activity (org.cocos2dx.lib, Java side), which is not in the tree.
 * It holds only what the game calls: the package name and the onCreateView() hook, whose view it shows first.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;

public class Cocos2dxActivity extends Activity {
	private static String packageName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(onCreateView());
	}

	public Cocos2dxGLSurfaceView onCreateView() {
		return new Cocos2dxGLSurfaceView(this);
	}

	public void setPackageName(String packageName) {
		Cocos2dxActivity.packageName = packageName;
	}
}
