/*
 * Hosts the game's native engine view and connects it to Android services: it loads the native
 * library, sets up the layout and, on API 23 and later, holds back the rest of startup until the
 * phone-state permission is granted. Native code calls the public methods here to show text-input
 * overlays, pick and crop a photo, loop popup videos, open a web page or show agreement texts, and
 * results go back through JNIHspMgr calls. Purchases go through an IabHelper that initCreate
 * creates, which queries owned items and consumes them, and each successful purchase is consumed
 * too. The billState and IsAlbumWork flags decide whether an activity result also reaches
 * KakaoJniMgr. Lifecycle callbacks pause and resume the GL view and the popup video, and while the
 * screen is locked the GL view is resumed again once the user unlocks.
 */
package com.dorrotro.HHBREADJP;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.AssetFileDescriptor;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.util.Base64;
import android.util.Log;
import android.view.ViewManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;
import android.app.AlertDialog;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.igaworks.IgawCommon;
import com.dorrotro.HHBREADJP.kakao.common.MessageUtil;
import com.dorrotro.billing.util.IabHelper;
import com.dorrotro.billing.util.IabResult;
import com.dorrotro.billing.util.Inventory;
import com.dorrotro.billing.util.Purchase;
import com.smrtbeat.SmartBeat;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.io.BufferedInputStream;
import java.net.URL;
import java.net.URLConnection;

import jp.ralravex.smaad.advertiser.SPSmaad;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;

public class HHBread extends Cocos2dxActivity {
	private static final int PICK_FROM_ALBUM = 1;
	/**
	 * Set in onCreate so other classes can reach the application context and the most recently
	 * created instance without holding a reference of their own.
	 */
	public static Context mContext = null;
	public static HHBread activity;
	public static final String TAG = "HHBREADJP";
	public static final String LOG_TAG = "HHBREADJP";
	
	public static String API_KEY = "YOUR_API_KEY";
	public static String PROJECT_ID = "YOUR_PROJECT_ID";
	
	
	/**
	 * Bounds of the notification id range that initCreate cancels; after cancelling, the first
	 * bound is moved up to the last.
	 */
	public static int  NOTIFY_ID_FIRST = 99 ;
	public static int  NOTIFY_ID_LAST  = 99 ;
	
	static {
		// Runs when the class is initialised, so the native library is loaded before any native
		// method of the engine can be called.
		System.loadLibrary("game");		
	}
	public static final String LOG_TAG_ADMOB = "Google AdMob";
	public static int viewCount = 0; 	
	private Cocos2dxGLSurfaceView mGLView;	
	/**
	 * Created in initCreate, and disposed and set to null in onDestroy.
	 */
	IabHelper mHelper;
	public static int g_startCount = 0;
	private Uri mImageCaptureUri;
	public static Handler handler = null;
	LinearLayout layout;
	LinearLayout mainLayout;
	/**
	 * The one text-input overlay currently on screen, or null; OpenKeyBoardTextBox replaces it and
	 * CloseKeyBoard removes it.
	 */
	public Cocos2dxEditText name = null;
 	
	/**
	 * Set by OpenPhotoAlbum and cleared by SendOpenPhotoAlbum; while it is true, onActivityResult
	 * treats the result as a picked photo.
	 */
	private boolean newPhotoState = false;
	/**
	 * Set by OpenPhotoAlbum and cleared at the end of every onActivityResult, so only the result
	 * that follows a pick is kept away from KakaoJniMgr.
	 */
	private boolean IsAlbumWork = false;
	private ScrollView agreeMentScroll1 = null;
	private ScrollView agreeMentScroll2 = null;
	private TextView agreeMentText1 = null;
	private TextView agreeMentText2 = null;
	long tnkReward = 0L;
	String deviceId = null;
	String _videoFileName;
	VideoView _videoView = null;
	/**
	 * True from showPopupMovie until stopPopupMovie or onDestroy; the lifecycle callbacks act on
	 * the video only when this is true and _videoView is non-null.
	 */
	boolean videoPlaying = false;
	private WebView webView = null;
	private ImageButton webViewX = null;
	/**
	 * X position of the last ACTION_DOWN on the web view; the touch listener pins later events of
	 * the same gesture to it.
	 */
	float webView_DownX = 0.0F;
	FrameLayout mFramelayout = null;
	boolean isAdmobInited = false;
	/**
	 * Has the same value as PICK_FROM_ALBUM, but the two never meet: this one comes back through
	 * onRequestPermissionsResult, the other through onActivityResult.
	 */
	public final int REQUEST_PHONE_STATE = 1;
	public static String imei;	
	/**
	 * Exit dialog shown by the back key; the cancel button dismisses it and sets the field back to
	 * null.
	 */
	Dialog _popupDialog = null;
    /**
     * Sets up the layout and the static references, then runs initCreate at once, or only after
     * the user grants READ_PHONE_STATE when running on API 23 or later without that permission.
     */
    @SuppressLint("NewApi")
	@Override
    protected void onCreate(Bundle savedInstanceState) {
    	Log.d("cocos2d-x debug", " onCreate() ");
         super.onCreate(savedInstanceState);
         activity = this;
         mContext = getApplicationContext();
         super.setPackageName(this.getApplication().getPackageName());
         setContentView(R.layout.game_layout);
         mGLView = (Cocos2dxGLSurfaceView) findViewById(R.id.game_gl_surfaceview);
         mFramelayout = (FrameLayout) findViewById(R.id.gameLayout);
      	  // Runs before the permission branch, so native setup happens even when initCreate is
      	  // held back for a permission request.
      	  JNIHspMgr.sharedJNIHspMgr().JNIinit();
          if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
          {
          	if ( checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED ){
          		initCreate();    	
                }else {
              	requestPermissions(new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
                }
          }else{
          	initCreate();
          }
    }
 
    /**
     * Finishes startup, and is reached either straight from onCreate or from a granted permission
     * result. It clears pending notifications, creates the KakaoJniMgr singleton, logs a member
     * number from a view intent, starts billing setup and tells native code that the permission
     * check is done.
     */
    public void initCreate() {
    	Log.d("cocos2d-x debug", " initCreate() ");
         NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);      
         // Cancels notification ids from NOTIFY_ID_FIRST up to but not including NOTIFY_ID_LAST.
         // With both at 99 the range is empty. Moving FIRST up to LAST afterwards keeps the same
         // ids from being cancelled twice.
         for(int i=NOTIFY_ID_FIRST;i<NOTIFY_ID_LAST;i++) {
         	notificationManager.cancel(i); 			
         }
         NOTIFY_ID_FIRST = NOTIFY_ID_LAST ;
         KakaoJniMgr.sharedKakaoJniMgr();
         
         Intent intent = getIntent();
    	// Only a view intent is inspected; the memberno query parameter is logged and not used any
    	// further.
    	if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
    		String memberNo = intent.getData().getQueryParameter("memberno");
    		Log.i(TAG, "onNewIntent memberno="+ memberNo);
    		
    	}  	
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";


        Log.d(LOG_TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);



        Log.d(LOG_TAG, "Starting setup.");
        // Setup runs asynchronously; the inventory query starts only from this callback, and only
        // when setup succeeded.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {

                Log.d(LOG_TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    return;
                }

                Log.d(LOG_TAG, "Setup successful. Querying inventory.");
                mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        });
        // Called right after startSetup returns, so native code learns the check is done before
        // billing setup has finished.
        JNIHspMgr.sharedJNIHspMgr().JNI_permissionCheckComplete();

         
         printHashKey();
    }
    /**
     * Logs a Base64 digest of each signing certificate of the package, using the "SHA" message
     * digest. A missing package or a missing algorithm is ignored, and nothing is logged in that
     * case.
     */
    public void printHashKey() {

        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo("com.dorrotro.HHBREADJP", PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                Log.d("facebook hash key", "facebook hash key=" + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (PackageManager.NameNotFoundException e) {
        } catch (NoSuchAlgorithmException e) {
        }
    }
    /**
     * Runs once the owned-item query finishes; on success it consumes each owned item among the
     * listed SKUs that passes verifyDeveloperPayload.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(LOG_TAG, "Query inventory finished. (result:" + result.getMessage() + "||| mResponse:"+result.getResponse()+")");


            if (result.isFailure()) {
                return;
            }
            Log.d(LOG_TAG, "Query inventory was successful.");



            // Only these six SKUs are checked; an owned item with any other SKU stays unconsumed.
            String skuArray[] = {"breadjp.item.1", "breadjp.item.2", "breadjp.item.3", "breadjp.item.4","breadjp.item.5","breadjp.item.6"};
            for(int i=0;i<skuArray.length;i++) {
                Purchase purchase = inventory.getPurchase(skuArray[i]);

                if (purchase != null)	Log.d(LOG_TAG,"Purchase sku:"+purchase.getSku());
                if( purchase!=null && verifyDeveloperPayload(purchase)){
                    mHelper.consumeAsync(inventory.getPurchase(skuArray[i]), mConsumeFinishedListener);
                }
            }
        }
    };



    /**
     * A denial ends the process through closeApplication. An empty grantResults array also takes
     * the else branch.
     */
    @SuppressLint("NewApi")
	 @Override
	    public void onRequestPermissionsResult(int requestCode,
	                                           @NonNull String[] permissions,
	                                           @NonNull int[] grantResults) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	        switch (requestCode) {
	            case REQUEST_PHONE_STATE:
	                if (grantResults.length > 0
	                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                	initCreate();
	                }else{
	                	closeApplication();
	                }
	                break;
	        }
	 }
    
    
    
  /**
   * Handles picked photos first, then passes the result on to KakaoJniMgr when it is allowed, and
   * to the billing helper. A picked image is resolved to a file, copied to the cache file, decoded
   * at half size, cropped to a centered square, scaled and re-encoded, and the cache path goes to
   * native code.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   if(newPhotoState){
    try {
     mImageCaptureUri = data.getData();
     
     File original_file = getImageFile(mImageCaptureUri);
     // From here on mImageCaptureUri points at the cache file and no longer at the picked image.
     mImageCaptureUri = createSaveCropFile();
     File copy_file = new File(mImageCaptureUri.getPath());
     boolean code = false;
     
     try {
      code = copyFile(original_file, copy_file);
      
      if (original_file != null) {

        Log.d("onActivityResult",""+code);

        // The bitmap is decoded from the picked content URI through the content resolver, not from
        // the file that getImageFile resolved.
        AssetFileDescriptor fd = getContentResolver().openAssetFileDescriptor(data.getData(), "r");
        Log.d("onActivityResult", "-----1");
        
        
        Bitmap orgImage = null; 
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        Log.d("onActivityResult", "-----2");
        // A sample size of 2 halves each dimension: a 1600x1200 image decodes as 800x600.
        options.inSampleSize = 2;
        orgImage = BitmapFactory.decodeFileDescriptor(fd.getFileDescriptor(), null, options);
        
         if (orgImage != null) {
        	 Log.d("onActivityResult", "-----3");
          
        	 FileOutputStream fs = new FileOutputStream(copy_file);
        	 Log.d("onActivityResult", "-----4");
        	 // Crop a centered square, then scale it down to 110x110
        	 Bitmap cropImg;
        	 int height = orgImage.getHeight();
        	 int width = orgImage.getWidth();
        	 // Worked case: a decoded 800x600 bitmap takes the height < width branch, which crops
        	 // x from (800-600)/2 = 100 as a 600x600 square before scaling to 110x110.
        	 if(height > width)
        	 {
        	 cropImg= Bitmap.createBitmap(orgImage, 0, (height-width)/2, width,width);
        	 }
        	 else if (height < width)
        	 {
        	 cropImg = Bitmap.createBitmap(orgImage, (width-height)/2, 0, height,height);
        	 }
        	 else 
        	 {
        	 cropImg = Bitmap.createBitmap(orgImage, 0, 0, height,height);
        	 }

        	 // The square is always scaled to 110x110 and written as JPEG at quality 70 into
        	 // copy_file. This replaces the raw copy that copyFile wrote to the same file earlier.
        	 cropImg = Bitmap.createScaledBitmap(cropImg, 110, 110, true);
        	 cropImg.compress(Bitmap.CompressFormat.JPEG, 70, fs);

         code = true;
        } else {
         throw new IOException("Missing file Bitmap");
        }
      }
      else {
       throw new IOException("cpoy_file, original_file");
      }
     }
     catch (IOException e) {
      Log.d("onActivityResult","err222");
      SendOpenPhotoAlbum("");
      MessageUtil.toast(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u9e1a\uae38\ufffd\ufffd!");
      code =false;
     }

     if (code) {
      Log.d("onActivityResult","SendOpenPhotoAlbum------");
      SendOpenPhotoAlbum(copy_file.getPath());
     }
     Log.d("onActivityResult", ""+copy_file.getPath());
     
    } catch (Exception e) {
     Log.d("onActivityResult","Exception");
    }
   }
   
   
   
   // KakaoJniMgr sees the result only when no purchase flow is pending and the result does not
   // belong to an album pick.
   if((billState == false) && (IsAlbumWork == false) )
   {
   KakaoJniMgr.sharedKakaoJniMgr().HHB_KakaoOnActivityResult(requestCode, resultCode, data);
   }
   IsAlbumWork = false;
   Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
   // The billing helper claims results of its own purchase flow; anything it does not handle goes
   // to the superclass.
   if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    else {
        Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
    }

  }

  /**
   * The path is fixed, so each pick overwrites the same file in the app's cache directory. The
   * result of mkdirs is not checked.
   */
  private Uri createSaveCropFile() {
	  
	  // The path is fixed, so every pick overwrites the same myPic.jpg in the app's cache dir.
	  File dir = new File(getCacheDir(), "userPhoto");
	  dir.mkdirs();
	  File ff = new File(dir, "myPic.jpg");
	  Uri uri = Uri.fromFile(ff);
	  return uri;
  }

  /**
   * Asks MediaStore for the file path of an image. A null uri queries the whole external images
   * collection, newest modification first, so the first row is the most recently modified image.
   * Returns null when the query yields no cursor or no rows.
   */
  private File getImageFile(Uri uri) {
   String[] projection = { MediaStore.Images.Media.DATA };
   if (uri == null) {
    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
   }

   Cursor mCursor = getContentResolver().query(uri, projection, null, null,
     MediaStore.Images.Media.DATE_MODIFIED + " desc");
   if (mCursor == null || mCursor.getCount() < 1) {
    return null;
   }
   int column_index = mCursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
   mCursor.moveToFirst();

   String path = mCursor.getString(column_index);

   if (mCursor != null) {
    mCursor.close();
    mCursor = null;
   }
   Log.d("onActivityResult", "---------" + path);
   return new File(path);
  }

  /**
   * Returns true only when the whole copy finished; an IOException while opening or copying gives
   * false. The source stream is closed in every case.
   */
  public static boolean copyFile(File srFile, File dtFile) {
   boolean code = false;
   try {
    InputStream srStream = new FileInputStream(srFile);
    try {
     code = copyToFile(srStream, dtFile);
    } finally {
     srStream.close();
    }
   } catch (IOException e) {
   }
   return code;
  }

  /**
   * Copies the stream in 4096-byte chunks until read returns -1. The output stream is closed even
   * when a write fails, while the input stream is left for the caller to close.
   */
  private static boolean copyToFile(InputStream inputStream, File destFile) {
   try {
    OutputStream out = new FileOutputStream(destFile);
    try {
     try {
      byte[] buf = new byte[4096];
      int len;
      while ((len = inputStream.read(buf)) >= 0) {
       out.write(buf, 0, len);
      }
     } finally {
      out.close();
     }
    } catch (IOException e) {
     return false;
    }
   } catch (IOException e) {
    return false;
   }
   return true;
  }
	    /**
	     * billState is set before the flow starts, so the purchase screen's activity result does
	     * not reach KakaoJniMgr. The extra argument is passed as the developer payload.
	     */
	    public void purchaseItem(String item, String sku, String extra) {
	        Log.d(LOG_TAG, "PurchaseItem: " + item + " / " + sku + " / " + extra);
	        billState = true;

	        mHelper.launchPurchaseFlow(this, sku, RC_REQUEST, mPurchaseFinishedListener, extra);
	    }

	    /**
	     * Request code for purchase flows; the billing helper matches its results by this code.
	     */
	    static final int RC_REQUEST = 10001;
	    /**
	     * When the device turns to landscape while a popup video is playing, playMovie lays the
	     * video out again using the new display size.
	     */
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
		    Log.d("cocos2d-x debug----tk", "onConfigurationChanged");
	    	super.onConfigurationChanged(newConfig);
            switch(getResources().getConfiguration().orientation)
	        {
	        case Configuration.ORIENTATION_LANDSCAPE:
	        	 if(_videoView!=null &&videoPlaying)
	             {
	                 playMovie(_videoFileName);                     
	             } 
	            break;
	        case Configuration.ORIENTATION_PORTRAIT:
	        default:
	            break;
	        }
	    }
	    /**
	     * True between purchaseItem and the purchase-finished callback.
	     */
	    private boolean billState = false;
	    /**
	     * Order id of the last successful purchase, kept after the callback returns.
	     */
	    public String orderId = null;
	    /**
	     * Clears billState, then reports to native code: status 1 with null fields on any failure,
	     * or status 0 with the purchase details on success. The -1005 response only gets its own
	     * log line; the report is the same.
	     */
	    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	            Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	            billState = false;
	            if (result.isFailure()) {
	            	if(result.getResponse()==-1005)
	            	{
		                Log.d(LOG_TAG,"\ufffd\ufffd\u044a\ufffd\u2479\ufffd\ufffd \u63f4\u0449\u2113 \u75cd\u2465\ufffd\ufffd.");
	            		JNIHspMgr.sharedJNIHspMgr().JNI_purchaseResult(1, null,null,null,null,null);
	            		return;
	            	}
	                Log.d(LOG_TAG,"\u63f4\u0449\u2113\ufffd\ufffd\u317d\ufffd\ufffd-111111.");
	        		JNIHspMgr.sharedJNIHspMgr().JNI_purchaseResult(1, null ,null ,null ,null ,null);
	                return;
                
	            }
	            Log.d(LOG_TAG, "-- Purchase successful.[[["+purchase.getSku()+"].......["+purchase.getSignature()+"]");

	            orderId = purchase.getOrderId(); 
	            // Consumption is asynchronous, so native code gets the success report before
	            // consumption has finished.
	            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	    		JNIHspMgr.sharedJNIHspMgr().JNI_purchaseResult(0, purchase.getSku() ,purchase.getDeveloperPayload() ,purchase.getOrderId() ,purchase.getSignature() ,purchase.getOriginalJson());
	        }
	    };


	    
	    /**
	     * Only logs the outcome; a failed consumption triggers no further action.
	     */
	    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
	            new IabHelper.OnConsumeFinishedListener() {
	                public void onConsumeFinished(Purchase purchase, IabResult result) {
	                    Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                        result.isSuccess();
                        Log.d(LOG_TAG, "End consumption flow.");
                    }
	            };
	 
	 /**
	  * Pauses the GL view, and the popup video if one is playing, and ends the analytics session.
	  */
	 @Override
	 protected void onPause() {
		 Log.d("cocos2d-x debug----tk", " onPause() ");
		 super.onPause();  
		IgawCommon.endSession();

		mGLView.onPause();
	 	if(_videoView!=null &&videoPlaying)
	 	{
	 		_videoView.pause();
	 	}
		SmartBeat.notifyOnPause(this);

	 }
	 
	 /**
	  * Waits for the user to unlock the screen, then resumes the GL view and unregisters itself,
	  * so it fires at most once per registration.
	  */
	 private class ScreenUnlockReceiver extends BroadcastReceiver {
		 
		    @Override
		    public void onReceive(Context context, Intent intent) {
		 
		        if(intent.getAction().equals(Intent.ACTION_USER_PRESENT)){
		        	mGLView.onResume();		            
		            if(scrUnlockReceiver!=null) {
		            	unregisterReceiver(scrUnlockReceiver);
		            	scrUnlockReceiver = null;
		            }
		        }
		 
		    }
		    
		}
	 ScreenUnlockReceiver scrUnlockReceiver = null;
	 
	 /**
	  * Resumes the GL view at once. If the keyguard is still active, it also registers a receiver
	  * that resumes the view again after unlock, and the null check keeps that receiver from being
	  * registered twice.
	  */
	 @Override
	 protected void onResume() {
		 Log.d("cocos2d-x debug----tk", " onResume() ");      
		 super.onResume();  		    
		 SmartBeat.notifyOnResume(this);
		 mGLView.onResume();
		 IgawCommon.startSession(getApplicationContext());

		   KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		   // While the screen is locked, wait for the unlock before resuming the GL view
		   if( myKM.inKeyguardRestrictedInputMode() && scrUnlockReceiver == null) {		     
		       IntentFilter filter = new IntentFilter();
		       filter.addAction(Intent.ACTION_USER_PRESENT);		 
		       scrUnlockReceiver = new ScreenUnlockReceiver();
		       registerReceiver(scrUnlockReceiver, filter);
		       
		    }
		 // A playing popup video is stopped and started again instead of being resumed.
		 if(_videoView!=null &&videoPlaying)
		 {
			 _videoView.stopPlayback();
			 _videoView.start();
		 }
	 }
	 /**
	  * Does the same stop-then-start restart of a playing popup video as onResume.
	  */
	 @Override
	 protected void onStart() {
		 Log.d("cocos2d-x debug----tk", " onStart() ");
		 super.onStart();
		 if(_videoView!=null &&videoPlaying)
		 {
			 _videoView.stopPlayback();
			 _videoView.start();
		 }

	 }
	 /**
	  * Only pauses a playing popup video; the GL view is left to onPause.
	  */
	 @Override
	 protected void onStop() {
		 Log.d("--cocos2d-x debug----tk", " onStop() ");
		 super.onStop();

		 if(_videoView!=null &&videoPlaying)
		 { 
			Log.d("--cocos2d-x debug----tk", " _videoView.pause() ");
		 	_videoView.pause();
		 }
	 }
	 /**
	  * Unregisters a still-pending unlock receiver, removes the popup video from its parent, and
	  * disposes of the billing helper.
	  */
	 @Override
	 protected void onDestroy() {
		 Log.d("cocos2d-x debug----tk", " onDestroy() ");
		 super.onDestroy();
         Log.d("cocos2d-x debug", "onDestroy");
         if(scrUnlockReceiver!=null) {
         	unregisterReceiver(scrUnlockReceiver);
         	scrUnlockReceiver = null;
         }
         if(_videoView!=null)
 		{ 
         	videoPlaying=false;
         	_videoView.stopPlayback();
         	_videoView.setZOrderOnTop(false);
         	((ViewManager)_videoView.getParent()).removeView(_videoView);
         	_videoView = null;
 		}
		 Log.d(LOG_TAG, "Destroying helper.");
	     if (mHelper != null) mHelper.dispose();
	     mHelper = null;
	 }	   


	/**
	 * Adds two white scroll views with black agreement texts over the game layout, each 45 percent
	 * of the screen height. On a 1280-pixel-high screen each is 576 pixels, which leaves 128
	 * pixels between them. It is meant to be paired with HideAgreeMent.
	 */
	public void showAgreeMent()
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		FrameLayout fl = (FrameLayout)findViewById(R.id.gameLayout);
		agreeMentScroll1 = new ScrollView(this);
		agreeMentScroll2 = new ScrollView(this);
		agreeMentText1 = new TextView(this);
		agreeMentText2 = new TextView(this);
		agreeMentText1.setText(R.string.agreement_text_1);
		agreeMentText2.setText(R.string.agreement_text_2);
		agreeMentText1.setTextColor(Color.BLACK);
		agreeMentText2.setTextColor(Color.BLACK);
		agreeMentScroll1.setBackgroundColor(Color.WHITE);
		agreeMentScroll2.setBackgroundColor(Color.WHITE);
		agreeMentScroll1.addView(agreeMentText1);
		agreeMentScroll2.addView(agreeMentText2);
		// The two texts share the screen: the first in the upper half, the second in the lower half.
		FrameLayout.LayoutParams param1 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(dm.heightPixels*0.45));
		param1.gravity = Gravity.TOP;
		FrameLayout.LayoutParams param2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int)(dm.heightPixels*0.45));
		param2.gravity = Gravity.BOTTOM;
		fl.addView(agreeMentScroll1, param1);
		fl.addView(agreeMentScroll2, param2);
	}

	/**
	 * Needs an earlier showAgreeMent call, since it uses the four view fields and then sets them
	 * to null.
	 */
	public void HideAgreeMent()
	{
		FrameLayout fl = (FrameLayout)findViewById(R.id.gameLayout);
		agreeMentScroll1.removeView(agreeMentText1);		agreeMentText1 = null;
		agreeMentScroll2.removeView(agreeMentText2);		agreeMentText2 = null;
		fl.removeView(agreeMentScroll1);					agreeMentScroll1 = null;
		fl.removeView(agreeMentScroll2);					agreeMentScroll2 = null;
	}
	
	/**
	 * Finishes the activity, then kills the process at once.
	 */
	public void closeApplication() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
		
	/**
	 * Parses assets/info.cfg with ini4j. A missing file returns early, and a parse error is
	 * printed while the stream is still closed afterwards.
	 */
	public void loadIni(){
		InputStream is;
		try {
			is = getAssets().open("info.cfg");
		} catch (IOException e) {
			e.printStackTrace();
			return;
		}
		Ini iniFile = new Ini();
		try {
			iniFile.load(is);
		} catch (InvalidFileFormatException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Handles only the back key, by showing a full-screen exit dialog; any other key returns false
	 * and gets the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) { 
		case KeyEvent.KEYCODE_BACK: 
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \u6028\ufffd\u6028\ufffd!!!");
			
			IgawCommon.protectSessionTracking(this);

			final RelativeLayout exitLayout = (RelativeLayout)View.inflate(this, R.layout.popup_exit, null);
			
			_popupDialog = new AlertDialog.Builder(HHBread.this).setView(exitLayout).create();
			
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();		
			// The dialog's current window attributes are copied and widened to fill the screen,
			// then set after show().
			layoutParams.copyFrom(_popupDialog.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
			layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
			
			_popupDialog.show();
			
			_popupDialog.getWindow().setAttributes(layoutParams);
			_popupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);	
			
			final String imgurl = JNIHspMgr.sharedJNIHspMgr().JNI_getCrossImg();
			
			Log.d("exitpopup", "crossimg" +imgurl );
			// An empty image URL means no download, and the popup keeps the image from its layout.
			if(!imgurl.equals("")){
				// The image is downloaded off the main thread and set on the UI thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Runs on the worker thread, because GetImageFromURL does network I/O.
						final Bitmap crossImage = GetImageFromURL(imgurl);
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if(crossImage != null){
									Log.d("exitpopup", "setImageBitmap");
									ImageButton imgView = (ImageButton)exitLayout.findViewById(R.id.imageView1);	 
									if(imgView != null){
										imgView.setImageBitmap(crossImage);
									}else{
										Log.d("exitpopup", "imgView is NULL");
									}
								
								}
							}
						});
					}
				}).start();
			}
			
			ImageButton cross = (ImageButton)exitLayout.findViewById(R.id.imageView1);
			Button popup_button_cancel = (Button)exitLayout.findViewById(R.id.popup_button_cancel);
			Button popup_button_exit = (Button)exitLayout.findViewById(R.id.popup_button_exit);		
			
			// Opens the URL from native code, or this app's store page when that URL is empty.
			cross.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String crossurl = JNIHspMgr.sharedJNIHspMgr().JNI_getCrossUrl();
					Log.d("exitpopup", "crossurl" + crossurl);
					if(!crossurl.equals("")){
						goStore(crossurl);
					}else{
						goStore("market://details?id=com.dorrotro.HHBREADJP");
					}
					
				}
			});       
	
			popup_button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (_popupDialog != null) {
						_popupDialog.dismiss();		
						_popupDialog = null;
					}
				}
			});		

			// Ends the activity and kills the process, just as closeApplication does.
			popup_button_exit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish(); 
					android.os.Process.killProcess(android.os.Process.myPid());			
				}
			});
			return true;
		}
		 return false; 
		}
	/**
	 * Any URL the system can view is accepted, store links and web pages alike.
	 */
	public void goStore(String crossurl){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(crossurl));
		startActivity(intent);
	}
	/**
	 * Does nothing unless a video is playing. Otherwise it stops the video, removes it from its
	 * parent and resets the video fields.
	 */
	public void stopPopupMovie(){
		if(videoPlaying){
			videoPlaying = false;
			_videoFileName = "";
			_videoView.stopPlayback();
			_videoView.setZOrderOnTop(false);
			((ViewManager)_videoView.getParent()).removeView(_videoView);			
			_videoView = null;		
		}
	}
	/**
	 * Replaces any current popup video with a new VideoView for the raw resource fileName. The
	 * completion listener restarts it so it loops, and any touch reloads it through playMovie.
	 */
	public void showPopupMovie(final String fileName){
		stopPopupMovie();
		videoPlaying = true;
		
		Log.d("-----tekyu----", " ========_videoView===== \u5360\uc3d9\uc619\u5360\ufffd====");
		_videoFileName = fileName;
		_videoView = new VideoView(getApplicationContext());
		playMovie(fileName);
		
		_videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			
			@Override
			public void onCompletion(MediaPlayer mp) {
				Log.d("-----tekyu----", " ========_videoView====\u7344\ufffd\u5360\uc388\ufffd\ufffd=\u5360\uc2fc\ufffd\u5360\ufffd====");
				_videoView.start();
			}
		});
		
		_videoView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Log.d("-----tekyu----", " ========_videoView====\u5360\uc384\ufffd\ufffd\u5360\ufffd==\u5360\uc2fc\ufffd\u5360\ufffd====");
				playMovie(fileName);		
				return false;
			}
		});
	}
	/**
	 * Detaches the video view if it has a parent, then adds it again centered at 48 percent of the
	 * screen width by 45 percent of the height, and starts the raw resource. On a 1920x1080 screen
	 * the view is (int)921.6 = 921 by 486 pixels, and both margins work out to 0.
	 */
	void playMovie(String fileName){
		_videoView.stopPlayback();
		if((_videoView.getParent())!=null){
			Log.d("-----tekyu----", " ======((_videoView.getParent())!=null)===");
			((ViewManager)_videoView.getParent()).removeView(_videoView);
		}
		
		int scrBitmapW, scrBitmapH;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		scrBitmapW = displayMetrics.widthPixels;
		scrBitmapH = displayMetrics.heightPixels;
		
		FrameLayout.LayoutParams mLayoutParams = 
				new FrameLayout.LayoutParams((int)((double)scrBitmapW*0.48), (int)((double)scrBitmapH*0.45));
		mLayoutParams.gravity=Gravity.CENTER;
		mLayoutParams.leftMargin	= 0*scrBitmapW;
		mLayoutParams.topMargin		= -(0*scrBitmapH);
		_videoView.setLayoutParams(mLayoutParams);
		addContentView(_videoView, mLayoutParams);
		
		Uri path = Uri.parse("android.resource://" 
			     + getPackageName() + "/raw/"+ fileName);
		_videoView.setVideoURI(path);
		_videoView.start();
		// Drawn above the GL surface, so the video is not hidden behind the game view.
		_videoView.setZOrderOnTop(true);
	}
	
	/**
	 * Sends a non-empty guest-book text to native code, then hides the IME, gives focus back to
	 * the GL view and clears the field.
	 */
	public void SendGuestBook()
	{
		if(name != null)
		{
			if(!name.getText().toString().equals("") && !name.getText().toString().equals(null))
			{
				Cocos2dxGLSurfaceView.closeIMEKeyboard();
				mGLView.requestFocus();
				JNIHspMgr.sharedJNIHspMgr().JNI_retGuestBookMessage(name.getText().toString());
				name.setText("");
			}
		}
	}
	
	/**
	 * Sets both photo flags before starting the picker, so onActivityResult treats the next result
	 * as a photo pick.
	 */
	public void OpenPhotoAlbum()
	{
		newPhotoState = true;
		IsAlbumWork = true;
		Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, PICK_FROM_ALBUM);
	}
	/**
	 * An empty path tells native code that the pick failed; in either case newPhotoState is
	 * cleared.
	 */
	public void SendOpenPhotoAlbum(final String path)
	{
		Log.d("", "SendOpenPhotoAlbum "+path.toString());
		JNIHspMgr.sharedJNIHspMgr().JNI_retSavePhoto(path.toString());
		newPhotoState = false;
	}
	
	
	/**
	 * Replaces any current text overlay with a new one whose width, length limit, background and
	 * top-left margin depend on mode. Mode 1 and mode 5 are 24.35 percent wide with 6 characters,
	 * mode 2 is 75 percent with 6, mode 3 is full screen with 75 and uses initialText, mode 4 is
	 * 42 by 14 percent with 16, and mode 6 is 70 by 14.8 percent with 88. Any other mode keeps the
	 * default size, no filter and no margin.
	 */
	public void OpenKeyBoardTextBox(final int mode, final String initialText)
	{
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;
		FrameLayout f1 = (FrameLayout)findViewById(R.id.gameLayout);
		
		if(name != null)
		{
			f1.removeView(name);   
			name = null;
		}

		name = new Cocos2dxEditText(this);
		
		if(mode == 1)
		{
			name.setWidth((int)((double)width*0.2435) );
			name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			name.setBackgroundColor(Color.TRANSPARENT);
			name.setGravity(Gravity.CENTER);
		}
		else if(mode == 2)
		{
			name.setWidth((int)((double)width*0.75));
			name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			name.setBackgroundColor(Color.TRANSPARENT);
		}
		else if(mode == 3)
		{
			name.setWidth(width);
			name.setHeight(height);
			name.setGravity(Gravity.TOP);
			name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(75) });
			name.setText(initialText);
			name.setBackgroundColor(Color.WHITE);
		}
		else if(mode == 4)
		{
			name.setWidth((int)((double)width*0.42));
			name.setHeight((int)((double)height*0.14));
			name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			name.setBackgroundColor(Color.TRANSPARENT);
		}
		else if(mode == 5)
		{
			name.setWidth((int)((double)width*0.2435) );
			name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
			name.setBackgroundColor(Color.TRANSPARENT);
			name.setGravity(Gravity.CENTER);
		}
		else if(mode == 6){
			name.setWidth((int)((double)width*0.7) );
			name.setHeight((int)((double)height*0.148));
			name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(88) });
			name.setBackgroundColor(Color.TRANSPARENT);
		}
		name.requestFocus();
		name.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI|EditorInfo.IME_ACTION_DONE);
		FrameLayout.LayoutParams param = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT); 
		
		if(mode == 1){
			// Margins are a fraction of the screen, truncated: mode 1 on a 1280x720 screen gives
			// left (int)478.72 = 478 and top (int)244.8 = 244.
			param.setMargins((int)(float)((double)width*0.374), (int)(float)((double)height*0.34), 0, 0);
		}else if(mode == 2){	
			param.setMargins((int)(float)((double)width*0.0405), (int)(float)((double)height*0.12), 0, 0);
		}else if(mode == 3){
			param.setMargins(0, 0, 0, 0);
		}else if(mode == 4){
			param.setMargins((int)(float)((double)width*0.268), (int)(float)((double)height*0.273), 0, 0);
		}else if(mode == 5){
			param.setMargins((int)(float)((double)width*0.374), (int)(float)((double)height*0.36), 0, 0);
		}else if(mode == 6){
			param.setMargins((int)(float)((double)width*0.05), (int)(float)((double)height*0.01), 0, 0);
		}
		param.gravity = Gravity.TOP;
		f1.addView(name, param);
		// Links the overlay to the GL view so the engine's text input goes to this field.
		mGLView.setTextField(name);
		
		Cocos2dxGLSurfaceView.openIMEKeyboard();
		
		// Hides the keyboard, then sends the text to native code based on mode: 1 as a nickname, 3
		// as a diary line, 4 as a coupon and 5 as a recommender. Modes 2 and 6 send nothing here.
		// It returns true for IME_ACTION_NEXT and for an Enter key event, which consumes them, and
		// false otherwise.
		name.setOnEditorActionListener(new TextView.OnEditorActionListener() { 
			   public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			    InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			    imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
			    if(mode == 1){
				    if(!name.getText().toString().equals("") && !name.getText().toString().equals(null))
					{
						JNIHspMgr.sharedJNIHspMgr().JNI_retNickName(name.getText().toString());
					}
			    } else if(mode == 3) {
			    	// An empty diary text becomes a single space, so native code gets a non-empty
			    	// string.
			    	if(name.getText().toString().equals("") || name.getText().toString().equals(null)) {
			    		name.setText(" ");
			    	}			    	
					JNIHspMgr.sharedJNIHspMgr().JNI_retMyDiaryMent(name.getText().toString());
				} else if(mode == 4) {
			    	if(!name.getText().toString().equals("") && !name.getText().toString().equals(null)) {
					JNIHspMgr.sharedJNIHspMgr().JNI_retCouponNum(name.getText().toString());
			    	}
				} else if(mode == 5) {
					if(!name.getText().toString().equals("") && !name.getText().toString().equals(null)){
						JNIHspMgr.sharedJNIHspMgr().JNI_retSendRecommender(name.getText().toString());
					}
				}
			    if (actionId == EditorInfo.IME_ACTION_DONE) {
			     Log.d("IME_ACTION_DONE", "IME_ACTION_DONE" + v);
			    }else if(actionId == EditorInfo.IME_ACTION_NEXT){
			     Log.d("IME_ACTION_NEXT", "IME_ACTION_NEXT" + v);
	    	     return true;
			    }else if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
			     Log.d("KEYCODE_ENTER", "KEYCODE_ENTER");
			    	// In mode 4 the Enter key also clears the field after the coupon has been
			    	// sent.
			    	if(mode == 4){
			    		name.setText("");
			    	}
			    	return true;
			    }else if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			     Log.d("KEYCODE_BACK", "KEYCODE_ENTER");
			    }
			   return false;
			   }
			  });
		
	}
	/**
	 * Hides the keyboard and removes the overlay; with no overlay it does nothing.
	 */
	public void CloseKeyBoard()
	{
		if(name != null)
		{
			Log.i("HHBREADJP","name.getText().toString().length()" + name.getText().toString().length());
			InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(name.getWindowToken(), 0);
			
			FrameLayout f1 = (FrameLayout)findViewById(R.id.gameLayout);
			f1.removeView(name);
			name = null;
		}
	}
	
	/**
	 * Returns 0 when no overlay exists, so native code can't tell that case apart from an empty
	 * field.
	 */
	public int GetTextFieldLength()
	{
		if(name != null)
		{
			return name.getText().toString().length();
		}
		else
		{
			return 0;
		}
	}
	
	/**
	 * Sends the text even when it is empty; the only check is for null.
	 */
	public void kakaoSetNickName(){
		if(name != null){
			JNIHspMgr.sharedJNIHspMgr().JNI_retNickName(name.getText().toString());
		}
	}
	/**
	 * Needs at least two characters; a one-letter name is not sent.
	 */
	public void SendSearchNickname(){
		if(name != null && name.getText().toString().length() > 1){
			
			JNIHspMgr.sharedJNIHspMgr().JNI_searchNickName(name.getText().toString());
		}
	}
	public void SetNicknameWithCheck(){
		if(name != null && name.getText().toString().length() > 1){		
			JNIHspMgr.sharedJNIHspMgr().JNI_setNicknameWithCheck(name.getText().toString());			
		}
	}
	/**
	 * Uses the same two-character minimum as the nickname checks, then hides the IME, gives focus
	 * back to the GL view and clears the field.
	 */
	public void SendCouponNum()
	{
		if(name != null && name.getText().toString().length() > 1)
		{
			Cocos2dxGLSurfaceView.closeIMEKeyboard();
			mGLView.requestFocus();
			JNIHspMgr.sharedJNIHspMgr().JNI_retCouponNum(name.getText().toString());
			name.setText("");
		}
	}
	
	public void SendRecommender(){
		if(name != null && name.getText().toString().length() > 1){
			Cocos2dxGLSurfaceView.closeIMEKeyboard();
			mGLView.requestFocus();
			JNIHspMgr.sharedJNIHspMgr().JNI_retSendRecommender(name.getText().toString());
			name.setText("");
		}
	}
	/**
	 * Each call builds a new SPSmaad and calls its onCreate.
	 */
	public void smaADCPA() {
		new SPSmaad(this).onCreate();
	}
	
	public void IMEICHECK(){
		Log.d("IMEICHECK", "IMEICHECK");
	}
	
	/**
	 * Downloads and decodes an image, returning null on any exception or when the data can't be
	 * decoded. It blocks, so callers run it off the main thread.
	 */
	private Bitmap GetImageFromURL(String imageUrl)
	{
		Log.d("exitpopup", "GetImageFromURL");
		Bitmap bitmap = null;
		try {
			URLConnection conn = new URL(imageUrl).openConnection();
			conn.connect();
			int contentLength = conn.getContentLength();
			// The content length is unknown (-1) when the server does not send it
			BufferedInputStream bis = new BufferedInputStream(conn.getInputStream(), contentLength > 0 ? contentLength : 8192);
			bitmap = BitmapFactory.decodeStream(bis);
			bis.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	

	/**
	 * Opens one web page above the game with a close button in the top-right corner. It does
	 * nothing when the frame layout is missing or a page is already open. JavaScript is enabled
	 * and the cache is bypassed.
	 */
	public void openCustomUrl(final String url) {
		Log.d("HHBREADJP", "openCustomUrl : " + url);
		if (mFramelayout == null) {
			Log.d("HHBREADJP", "openCustomUrl NOT FIND mFramelayout");
			return;
		}
		
		int scrBitmapW, scrBitmapH;
		DisplayMetrics displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		scrBitmapW = displayMetrics.widthPixels;
		scrBitmapH = displayMetrics.heightPixels;
		
		if (webView != null)
			return;
		
		webView = new WebView(this); 
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setFocusable(false);
		
		// The view has not been laid out yet, so this width is 0, initPercent works out to 0, and
		// setInitialScale(0) leaves WebView's default scaling.
		int webViewWidth = webView.getRight() - webView.getLeft();
		final int percent = 100;

		double webwidth = webViewWidth;
		double clientWidth = scrBitmapW;
		int  initPercent = Double.valueOf (percent * (webwidth/clientWidth)).intValue();
		
		
		webView.setInitialScale(initPercent);
		webView.setHorizontalScrollBarEnabled(false); 
		webView.setVerticalScrollBarEnabled(false);
		
		webView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					webView_DownX = event.getX();
					break;

				case MotionEvent.ACTION_MOVE:
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					// Keep the touch on the x position where it started
					event.setLocation(webView_DownX, event.getY());
					break;
				}
				
				return false;

			}
		});

		webView.setScrollBarStyle(WebView.SCROLLBARS_OUTSIDE_OVERLAY);
		webView.setScrollbarFadingEnabled(true);

		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE );

		webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
		
		
		mFramelayout.addView(webView);
		
		webViewX = new ImageButton(this);
		BitmapFactory.decodeResource(getResources(), R.drawable.web_btn_x);
		webViewX.setBackgroundResource(R.drawable.web_btn_x);
		// The button is a square 10 percent of the screen height. On a 1280x720 screen it is
		// 72x72, with a top margin of (int)25.6 = 25 from the width and a right margin of
		// (int)28.8 = 28 from the height.
		int webXWidth = (int) (float) ((double) scrBitmapH * 0.1);
		int webXHeight = (int) (float) ((double) scrBitmapH * 0.1);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(webXWidth, webXHeight);
		int webXTop_Margin = (int) (float) ((double) scrBitmapW * 0.02);
		int webXRight_Margin = (int) (float) ((double) scrBitmapH * 0.04);
		mLayoutParams.setMargins(0, webXTop_Margin, webXRight_Margin, 0);
		mLayoutParams.gravity=Gravity.RIGHT|Gravity.TOP;
		mFramelayout.addView(webViewX, mLayoutParams);  
		
		// Keeps the close button above the web view that was added just before it.
		webViewX.bringToFront();
		webViewX.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				// Closes on the first touch-down and returns false, so the button still gets the
				// rest of the event.
				if( MotionEvent.ACTION_DOWN == event.getAction() ) {
					closeCustomUrl();   
				}
		        return false;
			}
		});
		
	}

	/**
	 * Removes the close button and the web view and clears webView, which lets openCustomUrl open
	 * a page again.
	 */
	public void closeCustomUrl() {
		Log.d("NOKLOG", "closeCustomUrl 1");
		if (mFramelayout == null) {
			Log.d("HHBREADJP", "openCustomUrl NOT FIND mFramelayout");
			return;
		}
		
		if(webViewX != null) {
			ViewParent mParent = webViewX.getParent();
			if(mParent != null) {
				Log.d("NOKLOG", "closeCustomUrl 4");
				((ViewManager)mParent).removeView(webViewX);
			}
			Log.d("NOKLOG", "closeCustomUrl 2");
		}
		
		mFramelayout.removeView(webView);
		webView = null;
		Log.d("NOKLOG", "closeCustomUrl 3");
	}

	
	/**
	 * Returns true for every purchase, so an owned item found by the inventory query is consumed
	 * whenever it is present.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
	    return true;
	}
}
