/*
 * Full-screen image ad whose click either opens a click URL held by the view or asks the server
 * for one using appId. The server's URL arrives in urlServiceCallback and is opened the same way.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

/**
 * 직접 클릭 가능한 전면 광고.
 */
public class CpcInterstitialAdView extends AbstractFrameAdView {

	CpcInterstitialAdView(Context context, int width, int height, int scaleFactor) {
		super(context, width, height, scaleFactor);		
	}

	public static CpcInterstitialAdView inflate(Context context, int displayId, int densityId, int scaleFactor) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		CpcInterstitialAdView instance = new CpcInterstitialAdView(context, displayId, densityId, scaleFactor);
		instance.setLayoutParams(layoutParams);
		instance.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// do nothing
			}			
		});
		instance.setId(99);		
		return instance;
	}
	
	private long appId = 0;
	private String clickUrl = null;
	
	public void setAppId(long id) {
		appId = id;
	}
	
	public void setClickUrl(String url) {
		clickUrl = url;
	}
	
	protected void requestServerOnClick() {		
		// A null click URL means the server is asked; a URL starting with "empty" makes the click
		// do nothing.
		if(clickUrl != null) {
			// 클릭 url 이 있으면 이미지 클릭에 따라서 해당 url 호출
			if(clickUrl.startsWith("empty")) return;
			// Failures from startActivity, such as no activity able to handle the URI, are logged
			// instead of propagating out of the click.
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(clickUrl));
				context.startActivity(intent);  
			} catch(Exception e) {
				Logger.e("error while moving on click url : " + clickUrl + ", exception = " + e.toString());
			}
		} else {
			// 클릭 url 이 없으면 서버 호출
			TnkCore.getInstance(context).serviceTask().getCpcUrlFeatured(context, appId, featuredLogicId, urlServiceCallback);
		}
			
	}
	
	private ServiceCallback urlServiceCallback = new ServiceCallback() {
		@Override
		public void onReturn(Context activity, Object returnObj) {
			// Unlike the featured popup's callback, this one neither detaches the view nor
			// notifies a listener; it only opens the URL and logs any failure.
			String url = (String)returnObj;
			try {
				activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
			} catch(Exception e) {
				Logger.e("error while moving on url : " + url + ", exception = " + e.toString());
			}
		}		
	};
	
}
