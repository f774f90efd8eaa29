/*
 * Bridges native game code and the Android activity in both directions. Native code calls the
 * static helpers here to read device and app details, open URLs, start purchases, refresh media
 * storage and drive UI such as popup movies, agreement screens and text-entry keyboards. The
 * declared native methods are the way values travel back into native code. Most static helpers
 * reach the activity through the one shared instance, so sharedJNIHspMgr must have run first, or
 * they throw NullPointerException. UI actions are posted with runOnUiThread, and their true result
 * only means the work was queued, not that it ran.
 */
package com.dorrotro.HHBREADJP;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;
import com.igaworks.adbrix.IgawAdbrix;
import com.dorrotro.HHBREADJP.kakao.common.C;

import java.util.UUID;

public class JNIHspMgr {

	private static String _JNIHspMgr_TAG = "HHBREAD_ JNIHspMgr";
	/**
	 * Created lazily by sharedJNIHspMgr; the static helpers read the activity through this field,
	 * so it must be set before any of them is called.
	 */
	private static JNIHspMgr _mySingleton;
	/**
	 * Copied from HHBread.activity once, when the singleton is built, and reused for every later
	 * call.
	 */
	private HHBread _activity = null;
	/**
	 * Set only after JNI_init returns, so if that call throws, the next JNIinit tries again.
	 */
	private boolean _init = false;
	/**
	 * Replaced by a new scanner on every singleMediaScanner call; the field holds only the most
	 * recent one.
	 */
	private SingleMediaScanner _singleMediaScanner = null;
	private long _kakaoInviter = 0;

	
	/**
	 * Creates the instance on first call and returns the same one afterwards; the first call must
	 * come after HHBread.activity is set, because the constructor copies it.
	 */
	public static JNIHspMgr sharedJNIHspMgr()
	{
		if (_mySingleton == null)
			_mySingleton = new JNIHspMgr();
		return _mySingleton;
	}
	
	private JNIHspMgr()
	{
		_activity = HHBread.activity;
	}
	
	/**
	 * Runs the native initialisation at most once per instance; later calls return at once because
	 * _init stays true.
	 */
	public void JNIinit()
	{
		if (_init)
			return;
		
		JNI_init();
		_init = true;
	}
	
	/**
	 * Bodies are supplied by native code; calling any of these before its native library is loaded
	 * throws UnsatisfiedLinkError.
	 */
	public native String JNI_retSocialId();
	public native void JNI_purchaseResult(int resultCode, String sku, String developerPayload, String orderId, String signature, String originalJson);
	public native void JNI_movieEnd();
	public native void JNI_refreshUI();
	public native void JNI_init();
	public native void JNI_getSocialidByImei(String imei);
	public native void JNI_retNickName(String nickName);
	public native void JNI_searchNickName(String nickName);
	public native void JNI_setNicknameWithCheck(String nickName);
	public native void JNI_retSavePhoto(String photoPath);
	public native void JNI_retMyDiaryMent(String myDiaryMent);
	public native String JNI_getCrossUrl();
    public native String JNI_getCrossImg();
    public native int JNI_getTextFieldLength();
    public native void JNI_retGuestBookMessage(String message);
    public native void JNI_permissionCheckComplete();
    public native void JNI_retCouponNum(String message);
    public native void JNI_retSendRecommender(String message);
    public native boolean JNI_retTnkReward(long num, String productId);


	public static String getModel()
	{
 		return Build.MODEL;
	}
	
	/**
	 * Builds an identifier from three device values by hashing: the ANDROID_ID hash fills the high
	 * 64 bits, and the device-ID hash shifted up 32 bits, OR'd with the SIM-serial hash, fills the
	 * low 64 bits.
	 */
	public static String getDeviceID()
	{
		// getDeviceId and getSimSerialNumber need the phone-state permission; without it they
		// throw SecurityException.
		TelephonyManager telephonyManager = (TelephonyManager)_mySingleton._activity.getSystemService( Context.TELEPHONY_SERVICE );
		 final String tmDevice, androidId;
		 // String concatenation turns a null return into the text "null", so hashCode never runs
		 // on null and a missing value still gives a fixed hash.
		 tmDevice = "" + telephonyManager.getDeviceId();
		 final String tmSerial,  deviceId;
		 tmSerial = "" + telephonyManager.getSimSerialNumber();
		 androidId = "" + android.provider.Settings.Secure.getString(_mySingleton._activity.getContentResolver(),android.provider.Settings.Secure.ANDROID_ID);

		 // For a device-ID hash of 1 and a SIM-serial hash of 2, the low half is (1L << 32) | 2 =
		 // 0x0000000100000002; the cast to long comes before the shift because an int shifted by
		 // 32 stays unchanged in Java.
		 UUID deviceUuid = new UUID(androidId.hashCode(), ((long)tmDevice.hashCode() << 32) | tmSerial.hashCode());
		 deviceId = deviceUuid.toString();

		return deviceId;
	}
	
	/**
	 * Returns the telephony device ID, or ANDROID_ID when the telephony manager gives null; the
	 * value is also written to the debug log.
	 */
	public static String getIMEI()
	{
		TelephonyManager manager = (TelephonyManager) _mySingleton._activity.getSystemService( Context.TELEPHONY_SERVICE );
		String imeiValue = manager.getDeviceId();
		if(imeiValue == null) {
			imeiValue = android.provider.Settings.Secure.getString(_mySingleton._activity.getApplicationContext().getContentResolver(),
					android.provider.Settings.Secure.ANDROID_ID);
		}
		Log.d(_JNIHspMgr_TAG, "imeiValue :" + imeiValue);

		return imeiValue;
	}
	
	/**
	 * Hands the URL to whichever activity handles ACTION_VIEW; it returns true without checking
	 * for one, and startActivity throws ActivityNotFoundException when none exists.
	 */
	public static boolean openUrl(String url)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		_mySingleton._activity.startActivity( intent );
		
		return true;
	}
	
	/**
	 * Scans one path into the media index with a fresh scanner and returns that scanner's scanFile
	 * result; refreshMediaStorage relies on this from Android 4.4 on.
	 */
	public static boolean singleMediaScanner(String pathName)
	{
		_mySingleton._singleMediaScanner = new SingleMediaScanner();
		return _mySingleton._singleMediaScanner.scanFile(pathName);
	}
	
	public static String getAndroidVersion()
	{
		return Build.VERSION.RELEASE;
	}
	
	/**
	 * Reads this app's versionName; if the package lookup fails, the value stays null and null is
	 * returned.
	 */
	public static String getClientVersion() 
	{
		String clientVersion = null;
	    try {
	        clientVersion = _mySingleton._activity.getPackageManager().getPackageInfo(_mySingleton._activity.getPackageName(), 0).versionName;
	    } catch (PackageManager.NameNotFoundException e) {}
	    Log.d(_JNIHspMgr_TAG, "version-----["+clientVersion);
	    return clientVersion;
	}

	/**
	 * Returns the current Firebase instance-ID token, which is null until one has been issued.
	 */
	public static String getGCMRegistrationId()
	{
		return FirebaseInstanceId.getInstance().getToken();
	}
	

	/**
	 * Has the media index rescan the external storage root: by a media-mounted broadcast before
	 * Android 4.4, which protects that broadcast, and through the media scanner from then on.
	 */
	public static boolean refreshMediaStorage()
	{
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT)
			_mySingleton._activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED,Uri.parse("file://" + Environment.getExternalStorageDirectory())));
		else
			singleMediaScanner(Environment.getExternalStorageDirectory().getPath());
		return true;
	}
	
	/**
	 * Passes the item and order IDs to the activity's purchase flow under the type "item"; the
	 * true result only means the request was handed on, not that a purchase happened.
	 */
	public static boolean  buyCashItemInGoogleStore(String itemId, String orderId) {
		Log.d("cocos2d-x debug", "buyCashItemInGoogleStore:"+itemId+"::"+orderId);
		_mySingleton._activity.purchaseItem("item", itemId, orderId);
		return true;
	}
	
	/**
	 * View work must run on the UI thread, so the call is posted there; the method returns true
	 * before the runnable has run.
	 */
	public static boolean showPopupMovieJNI(final String pathName)
	{
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.showPopupMovie(pathName);
			}
		});
		
		return true;
	}
	
	public static boolean stopPopupMovieJNI()
	{		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.stopPopupMovie();
			}
		});
		
		return true;
	}

	
	public static boolean showAgreeMent()
	{		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.showAgreeMent();
			}
		});
		
		return true;
	}

	public static boolean HideAgreeMent()
	{		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.HideAgreeMent();
			}
		});
		
		return true;
	}
	
	public static boolean ShowAdmobBanner()
	{		
		return true;
	}
	
	public static boolean HideAdmobBanner()
	{		
		return true;
	}
	
	public static boolean ShowAdmobFull()
	{		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});

		return true;
	}
	
	public static boolean HideAdmobFull()
	{		
		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		
		return true;
	}
	
	
	/**
	 * The keyboard openers differ only in the code they pass to OpenKeyBoardTextBox; each of the
	 * codes 1 to 6 belongs to one opener.
	 */
	public static boolean OpenKeyBoardCoupon()
	{		
		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.OpenKeyBoardTextBox(4,null);
			}
		});
		
		return true;
	}
	
	public static boolean OpenKeyBoardRecommender()
	{		
		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.OpenKeyBoardTextBox(5,null);
			}
		});
		
		return true;
	}
	
	public static boolean OpenKeyBoardGuestBook()
	{		
		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.OpenKeyBoardTextBox(6,null);
			}
		});
		
		return true;
	}
	
	/**
	 * Only this opener supplies starting text; diaryText is final so the posted runnable can
	 * capture it.
	 */
	public static boolean OpenKeyBoardMyDiary(final String diaryText)
	{		
		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.OpenKeyBoardTextBox(3,diaryText);
			}
		});
		
		return true;
	}
	
	
	public static boolean OpenKeyBoardNickName()
	{		
		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.OpenKeyBoardTextBox(1,null);
			}
		});
		
		return true;
	}
	
	public static boolean OpenKeyBoardFindFriend()
	{		
		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.OpenKeyBoardTextBox(2,null);
			}
		});
		
		return true;
	}
	
	
	
	public static boolean kakaoSetNickName()
	{		
		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.kakaoSetNickName();
			}
		});
		
		return true;
	}
	
	public static boolean SendSearchNickname()
	{		
		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.SendSearchNickname();
			}
		});
		
		return true;
	}
	
	public static boolean SetNicknameWithCheck()
	{		
		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.SetNicknameWithCheck();
			}
		});
		
		return true;
	}
	
    /**
     * Reports the purchase from the UI thread, passing ItemID in two argument positions, a count
     * of 1 and JP_JPY as the currency.
     */
    public static void AdbrixPurchaseTracking(final String Orderid,final String ItemID, final float Price)
    {
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
      			IgawAdbrix.purchase(_mySingleton._activity.getApplicationContext(),Orderid, ItemID, ItemID, Price, 1, IgawAdbrix.Currency.JP_JPY, "");	
			}
		});
		
    }
	
    
	public static boolean CloseKeyBoard()
	{		
		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.CloseKeyBoard();
			}
		});
		
		return true;
	}
	
	/**
	 * Unlike most helpers here, this reads the activity's text-field length directly on the
	 * calling thread instead of posting to the UI thread.
	 */
	public static int GetTextFieldLength()
	{
		return _mySingleton._activity.GetTextFieldLength();
	}
	
	public static boolean SendGuestBookMessage()
	{		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.SendGuestBook();
			}
		});
		
		return true;
	}
	
	public static boolean SendCouponNumJNI()
	{		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.SendCouponNum();
			}
		});
		
		return true;
	}
	
	public static boolean SendRecommenderJNI()
	{		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.SendRecommender();
			}
		});
		
		return true;
	}
	
	public static boolean closeApplication()
	{		
		
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.closeApplication();
			}
		});
		
		return true;
	}
	
	public static boolean OpenPhotoAlbumJNI()
	{
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.OpenPhotoAlbum();
			}
		});
		
		return true;	
	}
	
	  public static void AdbCheckStep(final int step)
	    {

	    }
	
	public static boolean eeafAdInit()
	{
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		return true;	
	}
	
	public static void eeafSendConversion(final int conversionType,final int conversionValue)
	{
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		
	}
	
	public static boolean eeafWithdrawal()
	{
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		return true;	
	}
	
	public static boolean smaADCPA()
	{
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.smaADCPA();
			}
		});
		
		// Logged right after the post, so this line can appear before the activity's smaADCPA has
		// run.
		Log.d("smaADCPA", "smaADCPA");
		return true;
	}
	
	public static boolean IMEICHECK()
	{
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.IMEICHECK();
			}
		});
		return true;
	}
	
	public static String getKakaoPartyId()
    {
		return C.CLIENT_ID;
    }
	
	/**
	 * An instance method, unlike the static helpers, so callers need the object returned by
	 * sharedJNIHspMgr.
	 */
	public boolean linkAdPOPcornLauncher(final String Url)
	{
		_activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
			}
		});
		
		return true;
	}
	
	public static boolean openCustomUrl(final String Url)
	{
		_mySingleton._activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				_mySingleton._activity.openCustomUrl(Url);
			}
		});
		
		return true;
	}
	
	public boolean linkTnk()
	{
		return true;
	}
}
