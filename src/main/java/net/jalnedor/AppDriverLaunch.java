/*
 * Offers static entry points that forward to the AppDriver SDK, so callers need no reference to
 * the activity. The constructor stores the activity in a static field and onCreate stores the
 * application context. Methods that request AppDriver or start an SDK activity post a Runnable to
 * a static Handler, which reads the stored instance when it runs. It also loads the native game
 * library and supplies a Cocos2d-x GL surface view.
 */
package net.jalnedor;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.dorrotro.HHBREADJP.HHBread;

import net.jalnedor.appdriver.sdk.AppDriverFactory;
import net.jalnedor.appdriver.sdk.AppDriverTracker;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

/**
 * AppDriverTrackerのメソッドを呼び出すためのラッパークラス
 */
public class AppDriverLaunch extends HHBread {
	
    static {
        // This runs when the class is initialized, before any instance exists. If the library is
        // missing, UnsatisfiedLinkError leaves the class unusable.
        System.loadLibrary("game");
    }
    
    // Handler
    private static final Handler handler;
    
    // Instance
    private static AppDriverLaunch instance;
    /////////////////////////////////////////////////////////////////////
	// Application Context
	private static Context appContext ;
	public static Context getAppContext() {
		// This is null until onCreate has run.
		return AppDriverLaunch.appContext ;
	}
	////////////////////////////////////////////////////////////////////
	public Cocos2dxGLSurfaceView onCreateView() {
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// Requests 5 bits red, 6 green and 5 blue, no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
		return glSurfaceView;
	}
	/////////////////////////////////////////////////////////////////////
	// AppDriver
	
	private static final int siteId = 0;
	private static final int mediaId = 0;
	private static final String siteKey = "TEST";
	private static final int promotionId = 5;
	/////////////////////////////////////////////////////////////////////
    public AppDriverLaunch(){
        // Each construction replaces the stored instance, and getInstance returns null before the
        // first one.
        instance = this;
    }
    
    /**
     * Activity を返す
     *
     * @return このクラスのインスタンス
     */

    public static AppDriverLaunch getInstance() {
        return instance;
    }
    ////////////////////////////////////////////////////////////////////
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The application context, unlike the activity, is not tied to the lifetime of one
		// activity instance.
		appContext = getApplicationContext();
	}
	////////////////////////////////////////////////////////////////////
	// setTestMode
	public static void setTestMode(boolean flag){
		Log.d("call ", "setTestMode" + flag);
		// These mode setters, and the childActionComplete, setRefresh and targetComplete calls,
		// reach AppDriverTracker directly on the caller's thread, without the handler.
		AppDriverTracker.setTestMode(flag);
	}
	////////////////////////////////////////////////////////////////////
	// setVerboseMode
	public static void setVerboseMode(boolean flag){
		Log.d("call ", "setVerboseMode" + flag);
		AppDriverTracker.setVerboseMode(flag);
	}
	////////////////////////////////////////////////////////////////////
	// setDevelopmentMode
	public static void setDevelopmentMode(boolean flag){
		Log.d("call ", "setDevelopmentMode" + flag);
		AppDriverTracker.setDevMode(flag);
	}
	////////////////////////////////////////////////////////////////////
	// setDevelopmentMode デフォルト
	public static void setDevelopmentMode(){
		// The no-argument form always turns development mode on.
		boolean flag = true;
		Log.d("call ", "setDevelopmentMode" + flag);
		AppDriverTracker.setDevMode(flag);
	}
	////////////////////////////////////////////////////////////////////
	// requestAppDriver
	public static void requestAppDriver(){
		Log.d("call ", "requestAppDriver");
		// The SDK call runs later on the handler's thread, so getInstance is read at that time
		// rather than now.
		handler.post(new Runnable(){
			@Override
			public void run() {
				AppDriverTracker.requestAppDriver(AppDriverLaunch.getInstance(), siteId, siteKey);
			}
		});
	}
	////////////////////////////////////////////////////////////////////
	// openPromotionList
	public static void openPromotionList(final String identifier){
		Log.d("call ", "openPromotionList");
		handler.post(new Runnable(){
			@Override
			public void run() {
				// call promotionlist
				Intent intent = new Intent(AppDriverLaunch.getInstance(), AppDriverFactory.getPromotionClass(AppDriverLaunch.getInstance()));
				// The promotion list, detail and store launches share this target class and these
				// extras. Detail adds PROMOTION_ID, and store further adds CLICK_PROMOTION set to
				// true.
				intent.putExtra("MEDIA_ID", mediaId);
				intent.putExtra("IDENTIFIER", identifier);
				AppDriverLaunch.getInstance().startActivity(intent);
			}
		});
	}
	////////////////////////////////////////////////////////////////////
	// openShotappList
	public static void openShotappList(){
		Log.d("call ", "openShotappList");
		handler.post(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent(AppDriverLaunch.getInstance(), AppDriverFactory.getCrossPromotionClass(AppDriverLaunch.getInstance()));
				intent.putExtra("CROSS_MEDIA_ID", mediaId);
				// In AppDriverCrossPromotionActivity, which reads these extras, mode 1 sets the
				// promotion layout as the content view and mode 2 shows it in a dialog fragment.
				intent.putExtra("CROSSPROMOTION_MODE", 1);
				AppDriverLaunch.getInstance().startActivity(intent);
			}
		});
	}
	////////////////////////////////////////////////////////////////////
	// openShotappInterstitial
	public static void openShotappInterstitial(){
		Log.d("call ", "openShotappInterstitial");
		handler.post(new Runnable(){
			@Override
			public void run() {
				Intent intent = new Intent(AppDriverLaunch.getInstance(), AppDriverFactory.getCrossPromotionClass(AppDriverLaunch.getInstance()));
				intent.putExtra("CROSS_MEDIA_ID", mediaId);
				// Mode 2 is the only difference from openShotappList.
				intent.putExtra("CROSSPROMOTION_MODE", 2);
				AppDriverLaunch.getInstance().startActivity(intent);
			}
		});
	}
	////////////////////////////////////////////////////////////////////
	// openPromotionDetail
	public static void openPromotionDetail(final String identifier){
		Log.d("call ", "openPromotionDetail");
		handler.post(new Runnable(){
			@Override
			public void run() {
				// call promotiondetail
				Intent intent = new Intent(AppDriverLaunch.getInstance(), AppDriverFactory.getPromotionClass(AppDriverLaunch.getInstance()));
				intent.putExtra("MEDIA_ID", mediaId);
				intent.putExtra("IDENTIFIER", identifier);
				intent.putExtra("PROMOTION_ID", promotionId);
				AppDriverLaunch.getInstance().startActivity(intent);
			}
		});
	}
	
	////////////////////////////////////////////////////////////////////
	// openPromotionStore
	public static void openPromotionStore(final String identifier){
		Log.d("call ", "openPromotionStore");
		handler.post(new Runnable(){
			@Override
			public void run() {
				// call promotionstore
				Intent intent = new Intent(AppDriverLaunch.getInstance(), AppDriverFactory.getPromotionClass(AppDriverLaunch.getInstance()));
				intent.putExtra("MEDIA_ID", mediaId);
				intent.putExtra("IDENTIFIER", identifier);
				intent.putExtra("PROMOTION_ID", promotionId);
				// This flag alone separates the store launch from openPromotionDetail.
				intent.putExtra("CLICK_PROMOTION", true);
				AppDriverLaunch.getInstance().startActivity(intent);
			}
		});
	}
	////////////////////////////////////////////////////////////////////
	// childActionComplete
	public static void childActionComplete(String actionId){
		Log.d("call ", "childActionComplete");
		AppDriverTracker.childActionComplete(actionId);
	}
	////////////////////////////////////////////////////////////////////
	// setRefresh
	public static void setRefresh(int delay, String url){
		Log.d("call ", "setRefresh");
		AppDriverTracker.setRefresh(delay, url);
	}
	////////////////////////////////////////////////////////////////////
	// targetComplete
	public static void targetComplete(String targetId){
		Log.d("call ", "targetComplete");
		AppDriverTracker.targetComplete(targetId);
	}
	////////////////////////////////////////////////////////////////////
	
    static {
		// This runs after the library load, because static initializers run in textual order.
		// Created with no Looper argument, the Handler binds to the Looper of the thread that
		// initializes the class and throws if that thread has none. Every posted Runnable runs on
		// that thread.
		handler = new Handler();
	}
}
