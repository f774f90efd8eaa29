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

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class HHBread extends Cocos2dxActivity {
	private static final int PICK_FROM_ALBUM = 1;
	public static Context mContext = null;
	public static HHBread activity;
	public static final String TAG = "HHBREADJP";
	public static final String LOG_TAG = "HHBREADJP";
	
	public static String API_KEY = "YOUR_API_KEY";
	public static String PROJECT_ID = "YOUR_PROJECT_ID";
	
	
	public static int  NORIFY_ID_FIRST = 99 ;
	public static int  NOTIFY_ID_LAST  = 99 ;
	
	static {
		// The native "game" library is loaded when the class initialises, before any native call
		// from this activity.
		System.loadLibrary("game");		
	}
	public static final String LOG_TAG_ADMOB = "Google AdMob";
	public static int viewCount = 0; 	
	private Cocos2dxGLSurfaceView mGLView;	
	IabHelper mHelper;
	public static int g_startCount = 0;
	private Uri mImageCaptureUri;
	public static Handler handler = null;
	LinearLayout layout;
	LinearLayout mainLayout;
	public Cocos2dxEditText name = null;
 	
	private boolean newPhotoState = false;
	private boolean IsAlbumWork = false;
	private ScrollView agreeMentScroll1 = null;
	private ScrollView agreeMentScroll2 = null;
	private TextView agreeMentText1 = null;
	private TextView agreeMentText2 = null;
	long tnkRewad = 0L;
	String deviceId = null;
	String _videoFileName;
	VideoView _videoView = null;
	boolean videoPlaying = false;
	private WebView webView = null;
	private ImageButton webViewX = null;
	float webView_DownX = 0.0F;
	FrameLayout mFramelayout = null;
	boolean isAdmobInited = false;
	public final int REQUEST_PHONE_STATE = 1;
	public static String imei;	
	Dialog _popupDialog = null;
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
      	  JNIHspMgr.sharedJNIHspMgr().JNIinit();
          // From Android M on, READ_PHONE_STATE is granted at runtime. initCreate runs only once
          // the permission is held, either here or from onRequestPermissionsResult. Below M it is
          // granted at install.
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
 
    public void initCreate() {
    	Log.d("cocos2d-x debug", " initCreate() ");
         String ns = Context.NOTIFICATION_SERVICE;
         NotificationManager notificationManager = (NotificationManager) getSystemService(ns);      
         // Cancels notification ids from NORIFY_ID_FIRST up to but not including NOTIFY_ID_LAST.
         // With both at 99 the range is empty. Moving FIRST up to LAST afterwards keeps the same
         // ids from being cancelled twice.
         for(int i=NORIFY_ID_FIRST;i<NOTIFY_ID_LAST;i++) {
         	notificationManager.cancel(i); 			
         }
         NORIFY_ID_FIRST = NOTIFY_ID_LAST ;
         KakaoJniMgr.sharedKakaoJniMgr();
         
         Intent intent = getIntent();
    	// For a VIEW intent, only the memberno query parameter is read, and it is only logged.
    	if (intent != null && Intent.ACTION_VIEW.equals(intent.getAction())) {
    		String scheme = intent.getData().getQueryParameter("memberno");
    		Log.i(TAG, "onNewIntent memberno="+ scheme);
    		
    	}  	
        String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";


        Log.d(LOG_TAG, "Creating IAB helper.");
        mHelper = new IabHelper(this, base64EncodedPublicKey);
        mHelper.enableDebugLogging(true);



        Log.d(LOG_TAG, "Starting setup.");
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
        // The native side is told that the permission check is complete only from initCreate, so
        // only after the permission is held.
        JNIHspMgr.sharedJNIHspMgr().JNI_permissionCheckComplete();

         
         printHashKey();
    }
    public void printHashKey() {

        PackageInfo packageInfo = null;
        try {
            // Logs the Base64 SHA-1 digest of each signing certificate of this package.
            // Base64.DEFAULT ends each value with a line break. Either exception leaves nothing
            // logged.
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
     * Each owned item among the six SKUs is consumed so it can be bought again. Purchases that
     * fail verifyDeveloperPayload are left unconsumed.
     */
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(LOG_TAG, "Query inventory finished. (result:" + result.getMessage() + "||| mResponse:"+result.getResponse()+")");


            if (result.isFailure()) {
                return;
            }
            Log.d(LOG_TAG, "Query inventory was successful.");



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



    @SuppressLint("NewApi")
	 @Override
	    public void onRequestPermissionsResult(int requestCode,
	                                           @NonNull String[] permissions,
	                                           @NonNull int[] grantResults) {
	        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	        switch (requestCode) {
	            case REQUEST_PHONE_STATE:
	                // An empty grantResults array, which happens when the request is interrupted,
	                // counts as a denial and closes the application.
	                if (grantResults.length > 0
	                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
	                	initCreate();
	                }else{
	                	closeApplication();
	                }
	                break;
	        }
	 }
    
    
    
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
   if(newPhotoState){
    try {
     mImageCaptureUri = data.getData();
     
     File original_file = getImageFile(mImageCaptureUri);
     mImageCaptureUri = createSaveCropFile();
     File cpoy_file = new File(mImageCaptureUri.getPath());
     boolean code = false;
     
     try {
      code = copyFile(original_file, cpoy_file);
      
      if (original_file != null) {

        Log.d("onActivityResult",""+code);

        AssetFileDescriptor fd4 = getContentResolver().openAssetFileDescriptor(data.getData(), "r");
        Log.d("onActivityResult", "-----1");
        
        
        Bitmap orgImage = null; 
        
        BitmapFactory.Options options = new BitmapFactory.Options();
        Log.d("onActivityResult", "-----2");
        // The image is decoded at half size on each axis, which is a quarter of the pixels. A
        // 4000x3000 photo decodes to 2000x1500 before it is cropped to a square.
        options.inSampleSize = 2;
        orgImage = BitmapFactory.decodeFileDescriptor(fd4.getFileDescriptor(), null, options);
        
         if (orgImage != null) {
        	 Log.d("onActivityResult", "-----3");
          
        	 FileOutputStream fs = new FileOutputStream(cpoy_file);
        	 Log.d("onActivityResult", "-----4");
        	 // Crop a centered square, then scale it down to 110x110
        	 Bitmap cropImg;
        	 // width holds the bitmap's height and height holds its width. With the names swapped
        	 // like this, the branches below still crop a centered square whose side is the
        	 // shorter edge. For example, a 600 wide by 800 tall image gives width 800 and height
        	 // 600, so a 600x600 square is taken starting at y = (800-600)/2 = 100.
        	 int width = orgImage.getHeight();
        	 int height = orgImage.getWidth();
        	 if(width > height)
        	 {
        	 cropImg= Bitmap.createBitmap(orgImage, 0, (width-height)/2, height,height);
        	 }
        	 else if (width < height)
        	 {
        	 cropImg = Bitmap.createBitmap(orgImage, (height-width)/2, 0, width,width);
        	 }
        	 else 
        	 {
        	 cropImg = Bitmap.createBitmap(orgImage, 0, 0, width,width);
        	 }

        	 // The square is always scaled to 110x110 and written as JPEG at quality 70 into
        	 // cpoy_file. This replaces the raw copy that copyFile wrote to the same file earlier.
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
      // An empty path tells the receiver that the photo pick failed. A non-empty path is sent only
      // from the success branch below.
      SendOpenPhotoAlbum("");
      MessageUtil.toast(getApplicationContext(), "\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u9e1a\uae38\ufffd\ufffd!");
      code =false;
     }

     if (code) {
      Log.d("onActivityResult","SendOpenPhotoAlbum------");
      SendOpenPhotoAlbum(cpoy_file.getPath());
     }
     Log.d("onActivityResult", ""+cpoy_file.getPath());
     
    } catch (Exception e) {
     Log.d("onActivityResult","Exception");
    }
   }
   
   
   
   // Results go to the Kakao manager only when no purchase flow is pending (billState) and no
   // album work is flagged. The album flag is then cleared for every result, whatever its source.
   if((billState == false) && (IsAlbumWork == false) )
   {
   KakaoJniMgr.sharedKakaoJniMgr().HHB_KakaoOnActivityResult(requestCode, resultCode, data);
   }
   IsAlbumWork = false;
   Log.d(LOG_TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
   // handleActivityResult returns true when the billing helper took the result. Only results it
   // did not take are passed on to the superclass.
   if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    else {
        Log.d(LOG_TAG, "onActivityResult handled by IABUtil.");
    }

  }

  private Uri createSaveCropFile() {
	  
	  // The path is fixed, so every pick overwrites the same myPic.jpg.
	  File ff = new File("/data/data/com.dorrotro.HHBREADJP/cache/userPhoto/","myPic.jpg");
	  Uri uri = Uri.fromFile(ff);
	  return uri;
  }

  private File getImageFile(Uri uri) {
   String[] projection = { MediaStore.Images.Media.DATA };
   // A null uri falls back to the whole external image store. Because rows are sorted newest
   // first, the first row is the most recently modified image.
   if (uri == null) {
    uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
   }

   Cursor mCursor = getContentResolver().query(uri, projection, null, null,
     MediaStore.Images.Media.DATE_MODIFIED + " desc");
   // Returns null when the query gives no cursor or no rows.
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
   * Any IOException while opening or copying is turned into a false return.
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
   * Returns false on any IOException and always closes the output stream. The input stream stays
   * open for the caller to close.
   */
  private static boolean copyToFile(InputStream inputStream, File destFile) {
   try {
    OutputStream out = new FileOutputStream(destFile);
    try {
     try {
      byte[] buf = new byte[4096];
      int len;
      // read returns -1 at end of stream. A zero-length read writes nothing and the loop
      // continues.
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
	    public void purchaseItem(String item, String sku, String extra) {
	        Log.d(LOG_TAG, "PurchaseItem: " + item + " / " + sku + " / " + extra);
	        // billState stays true from launch until the purchase listener clears it. While it is
	        // set, onActivityResult does not forward results to the Kakao manager.
	        billState = true;

	        mHelper.launchPurchaseFlow(this, sku, RC_REQUEST, mPurchaseFinishedListener, extra);
	    }

	    /**
	     * This request code lets handleActivityResult recognise the purchase flow's result.
	     */
	    static final int RC_REQUEST = 10001;
	    @Override
	    public void onConfigurationChanged(Configuration newConfig) {
		    Log.d("cocos2d-x debug----tk", "onConfigurationChanged");
	    	super.onConfigurationChanged(newConfig);
            switch(getResources().getConfiguration().orientation)
	        {
	        case Configuration.ORIENTATION_LANDSCAPE:
	        	 // Only a change to landscape restarts a playing video; portrait and other
	        	 // orientations leave it as it is.
	        	 if(_videoView!=null &&videoPlaying)
	             {
	                 playMove(_videoFileName);                     
	             } 
	            break;
	        case Configuration.ORIENTATION_PORTRAIT:
	        default:
	            break;
	        }
	    }
	    private boolean billState = false;
	    public String orderId = null;
	    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
	        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
	            Log.d(LOG_TAG, "Purchase finished: " + result + ", purchase: " + purchase);
	            billState = false;
	            if (result.isFailure()) {
	            	// Both failure branches report status 1 with no purchase data to native code;
	            	// they differ only in what they log.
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

	            // consumeAsync returns before consumption ends, so native code receives status 0
	            // with the SKU, payload, order id, signature and original JSON without waiting for
	            // the consume result.
	            orderId = purchase.getOrderId(); 
	            mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	    		JNIHspMgr.sharedJNIHspMgr().JNI_purchaseResult(0, purchase.getSku() ,purchase.getDeveloperPayload() ,purchase.getOrderId() ,purchase.getSignature() ,purchase.getOriginalJson());
	        }
	    };


	    
	    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
	            new IabHelper.OnConsumeFinishedListener() {
	                public void onConsumeFinished(Purchase purchase, IabResult result) {
	                    Log.d(LOG_TAG, "Consumption finished. Purchase: " + purchase + ", result: " + result);
                        result.isSuccess();
                        Log.d(LOG_TAG, "End consumption flow.");
                    }
	            };
	 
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
	  * Resumes the GL view once the user unlocks the device. The receiver then unregisters itself,
	  * so it acts on a single unlock only.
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
	 
	 @Override
	 protected void onResume() {
		 Log.d("cocos2d-x debug----tk", " onResume() ");      
		 super.onResume();  		    
		 SmartBeat.notifyOnResume(this);
		 mGLView.onResume();
		 IgawCommon.startSession(getApplicationContext());

		   KeyguardManager myKM = (KeyguardManager) getSystemService(Context.KEYGUARD_SERVICE);

		   // While the screen is locked, wait for the unlock before resuming the GL view
		   if( myKM.inKeyguardRestrictedInputMode()) {		     
		       IntentFilter filter = new IntentFilter();
		       filter.addAction(Intent.ACTION_USER_PRESENT);		 
		       scrUnlockReceiver = new ScreenUnlockReceiver();
		       registerReceiver(scrUnlockReceiver, filter);
		       
		    }
		 // A video that was playing is restarted from the beginning, since stopPlayback is called
		 // before start.
		 if(_videoView!=null &&videoPlaying)
		 {
			 _videoView.stopPlayback();
			 _videoView.start();
		 }
	 }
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
	 @Override
	 protected void onDestroy() {
		 Log.d("cocos2d-x debug----tk", " onDestroy() ");
		 super.onDestroy();
         Log.d("cocos2d-x debug", "onDestroy");
         // The video view is stopped, taken out of the top z-order and removed from its parent,
         // then dropped.
         if(_videoView!=null)
 		{ 
         	videoPlaying=false;
         	_videoView.stopPlayback();
         	_videoView.setZOrderOnTop(false);
         	((ViewManager)_videoView.getParent()).removeView(_videoView);
         	_videoView = null;
 		}
		 Log.d(LOG_TAG, "Destroying helper.");
	     // The billing helper is disposed once and then nulled.
	     if (mHelper != null) mHelper.dispose();
	     mHelper = null;
	 }	   

}
