package com.dorrotro.HHBREADJP;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewManager;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.igaworks.IgawCommon;
import com.dorrotro.billing.util.Purchase;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import jp.ralravex.smaad.advertiser.SPSmaad;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxEditText;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.ini4j.Ini;
import org.ini4j.InvalidFileFormatException;



public class HHBread extends Cocos2dxActivity {
	
	private Cocos2dxGLSurfaceView mGLView;
	ScreenUnlockReceiver scrUnlockReceiver;
	
	private class ScreenUnlockReceiver extends BroadcastReceiver 
	{
		@Override
		public void onReceive(Context context, Intent intent) 
		{
			if (intent.getAction().equals(Intent.ACTION_USER_PRESENT))
			{
				mGLView.onResume();
				
				if(scrUnlockReceiver != null )
				{
					unregisterReceiver(scrUnlockReceiver);
					scrUnlockReceiver = null;
				}
			}
		}
	}
	
	public Cocos2dxEditText name = null;
	private boolean newPhotoState = false;
	private boolean IsAlbumWork = false;
	
	private ScrollView agreeMentScroll1 = null;
	private ScrollView agreeMentScroll2 = null;
	private TextView agreeMentText1 = null;
	private TextView agreeMentText2 = null;
	
	public void HideAgreeMent()
	{
		FrameLayout fl = (FrameLayout)findViewById(R.id.gameLayout);
		agreeMentScroll1.removeView(agreeMentText1);		agreeMentText1 = null;
		agreeMentScroll2.removeView(agreeMentText2);		agreeMentText2 = null;
		fl.removeView(agreeMentScroll1);					agreeMentScroll1 = null;
		fl.removeView(agreeMentScroll2);					agreeMentScroll2 = null;
	}
	
	public void closeApplication() {
		finish();
		android.os.Process.killProcess(android.os.Process.myPid());
	}
		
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
	}
	
	LinearLayout layout;
	Dialog _popupDialog;
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) { 
		case KeyEvent.KEYCODE_BACK: 
			System.out.println("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd \u6028\ufffd\u6028\ufffd!!!");
			
			IgawCommon.protectSessionTracking(this);

			RelativeLayout exitLayout = (RelativeLayout)View.inflate(this, R.layout.popup_exit, null);
			
			_popupDialog = new AlertDialog.Builder(HHBread.this).setView(exitLayout).create();
			
			WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();		
			layoutParams.copyFrom(_popupDialog.getWindow().getAttributes());
			layoutParams.width = WindowManager.LayoutParams.FILL_PARENT;
			layoutParams.height = WindowManager.LayoutParams.FILL_PARENT;
			
			_popupDialog.show();
			
			_popupDialog.getWindow().setAttributes(layoutParams);
			_popupDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
					WindowManager.LayoutParams.FLAG_FULLSCREEN);	
			
			String imgurl = JNIHspMgr.sharedJNIHspMgr().JNI_getCrossImg();
			
			Log.d("exitpopup", "crossimg" +imgurl );
			if(!imgurl.equals("")){
				Bitmap object = GetImageFromURL(imgurl);
				if(object != null){
					Log.d("exitpopup", "setImageBitmap");
					ImageButton imgView = (ImageButton)exitLayout.findViewById(R.id.imageView1);	 
					if(imgView != null){
						imgView.setImageBitmap(object);
					}else{
						Log.d("exitpopup", "imgView is NULL");
					}
				
				}
			}
			
			ImageButton cross = (ImageButton)exitLayout.findViewById(R.id.imageView1);
			Button popup_button_cancel = (Button)exitLayout.findViewById(R.id.popup_button_cancel);
			Button popup_button_exit = (Button)exitLayout.findViewById(R.id.popup_button_exit);		
			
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
	public void goStore(String crossurl){
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(crossurl));
		startActivity(intent);
	}
	String _videoFileName;
	VideoView _videoView = null;
	boolean videoPlaying = false;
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
	public void showPopupMovie(final String fileName){
		videoPlaying = true;
		
		Log.d("-----tekyu----", " ========_videoView===== \u5360\uc3d9\uc619\u5360\ufffd====");
		_videoFileName = fileName;
		_videoView = new VideoView(getApplicationContext());
		playMove(fileName);
		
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
				playMove(fileName);		
				return false;
			}
		});
	}
	void playMove(String fileName){
		_videoView.stopPlayback();
		if((_videoView.getParent())!=null){
			Log.d("-----tekyu----", " ======((_videoView.getParent())!=null)===");
			((ViewManager)_videoView.getParent()).removeView(_videoView);
		}
		
		int scrBitmapW, scrBitmapH;
		DisplayMetrics disMatrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(disMatrics);
		scrBitmapW = disMatrics.widthPixels;
		scrBitmapH = disMatrics.heightPixels;
		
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
		_videoView.setZOrderOnTop(true);
	}
	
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
	
	public void OpenPhotoAlbum()
	{
		newPhotoState = true;
		IsAlbumWork = true;
		Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
        startActivityForResult(intent, 1);
	}
	public void SendOpenPhotoAlbum(final String path)
	{
		Log.d("", "SendOpenPhotoAlbum "+path.toString());
		JNIHspMgr.sharedJNIHspMgr().JNI_retSavePhoto(path.toString());
		newPhotoState = false;
	}
	
	
	public void OpenKeyBoardTextBox(final int mode, final String NickName)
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
			name.setText(NickName);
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
		mGLView.setTextField(name);
		
		Cocos2dxGLSurfaceView.openIMEKeyboard();
		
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
	
	public void kakaoSetNickName(){
		if(name != null){
			JNIHspMgr.sharedJNIHspMgr().JNI_retNickName(name.getText().toString());
		}
	}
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
	public void smaADCPA() {
		new SPSmaad(this).onCreate();
	}
	
	public void IMEICHECK(){
		Log.d("IMEICHECK", "IMEICHECK");
	}
	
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

	
	private WebView webView = null;
	private ImageButton webViewX = null;
	float webView_DownX = 0;
	
	FrameLayout mFramelayout = null;

	public void openCustomUrl(final String url) {
		Log.d("HHBREADJP", "openCustomUrl : " + url);
		if (mFramelayout == null) {
			Log.d("HHBREADJP", "openCustomUrl NOT FIND mFramelayout");
			return;
		}
		
		int scrBitmapW, scrBitmapH;
		DisplayMetrics disMatrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(disMatrics);
		scrBitmapW = disMatrics.widthPixels;
		scrBitmapH = disMatrics.heightPixels;
		
		if (webView != null)
			return;
		
		webView = new WebView(this); 
		webView.setWebViewClient(new WebViewClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		webView.setFocusable(false);
		
		int webViewWidth = webView.getRight() - webView.getLeft();
		final int persent = 100;

		double webwidth = new Double(webViewWidth).doubleValue();
		double clientWidth = new Double(scrBitmapW).doubleValue();
		int  initPercent = Double.valueOf (persent * (webwidth/clientWidth)).intValue();
		
		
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
		int posX = (int) (float) ((double) scrBitmapH * 0.1);
		int posY = (int) (float) ((double) scrBitmapH * 0.1);
		FrameLayout.LayoutParams mLayoutParams = new FrameLayout.LayoutParams(posX, posY);
		int webXLeft_Margin = (int) (float) ((double) scrBitmapW * 0.02);
		int webXTop_Margin = (int) (float) ((double) scrBitmapH * 0.04);
		mLayoutParams.setMargins(0, webXLeft_Margin, webXTop_Margin, 0);
		mLayoutParams.gravity=Gravity.RIGHT|Gravity.TOP;
		mFramelayout.addView(webViewX, mLayoutParams);  
		
		webViewX.bringToFront();
		webViewX.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent event) {
				if( MotionEvent.ACTION_DOWN == event.getAction() ) {
					closeCustomUrl();   
				}
		        return false;
			}
		});
		
	}

	public void closeCustomUrl() {
		Log.d("NOKLOG", "closeCustomUrl 1");
		if (mFramelayout == null) {
			Log.d("HHBREADJP", "openCustomUrl NOT FIND mFramelayout");
			return;
		}
		
		if(webViewX != null) {
			ViewParent mParent = (ViewParent)webViewX.getParent();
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

	
	boolean verifyDeveloperPayload(Purchase p) {
	    return true;
	}
	
}
