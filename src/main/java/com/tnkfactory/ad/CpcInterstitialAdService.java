/*
 * Fetches one interstitial ad per request and shows it as a CpcInterstitialAdView.
 * prepareInterstitialAd() clears the stored ad and starts a fetch only when none is in flight.
 * showInterstitialAd() shows a stored ad at once; otherwise it reports failure -1 and refetches,
 * or, while a fetch runs, only records the activity and sets showImmediate. Each popup attempt
 * ends by starting the next fetch.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

public class CpcInterstitialAdService extends AbstractInterstitialAdService {
	
	CpcInterstitialAdService(Context context, ServiceTask serviceTask, SessionInfo sessionInfo) {
		super(context, serviceTask, sessionInfo); 
	}

	/**
	 * 광고 가져오기 명령을 서버로 보낸다.
	 * 서버에서 제대로 받아오면 콜백에 받은 내용을 담아준다.
	 */
	public void prepareInterstitialAd(Activity activity) {
		
		fadVO = null;
		
		showImmediate = false;				
		
		int orient = getOrientation(activity);

		if(!onFetching) {
			Logger.d("prepareInterstitialAd() : ad-fetching from server.");
			onFetching = true;
			serviceTask.getCpcInterstitialAd(activity, orient, interstitialServiceCallback);
		} else {
			Logger.d("prepareInterstitialAd() : previous ad-fetching not completed.");
		}
		
	}
	
	public void showInterstitialAd(Activity activity, TnkAdListener listener) {
		
		showMillis = System.currentTimeMillis();
		
		userListener = listener;
		
		// An empty ValueObject counts the same as no ad.
		if(fadVO == null || fadVO.size() == 0) {
			this.parentActivity = activity;
			showImmediate = true;
			// 광고 없음을 전달한다. 어차피 즉시 표시해야 하는 상황이므로.
			if(!onFetching) {				
				Logger.d("showInterstitialAd() : no ad from server.");
				
				internalListener.onFailure(-1);
				
				// 다시 get 한다.
				prepareInterstitialAd(activity);
			} else {
				Logger.d("showInterstitialAd() : wait until ads arrives.");
			}
		} else {
			Logger.d("showFeaturedAd() : showup now.");
			popupInterstitialAd(activity, this.fadVO);
		}
	}

	protected void popupInterstitialAd(Activity activity, ValueObject recv) {
		
		// A missing ad image reports -2 and shows nothing, but the refetch below still runs.
		Bitmap fadBitmap = (Bitmap)recv.get("fad_img");
		if(fadBitmap != null) {			
			int[] displayValues = getPopupSize(activity, false);

			// scale_factor falls back to 1000 when absent; the popup size entries at indexes 3 and
			// 2 become the view's width and height.
			CpcInterstitialAdView fullFrame = CpcInterstitialAdView.inflate(activity, displayValues[3], displayValues[2], recv.getInt("scale_factor", 1000));				
			
			long appId = recv.getLong("app_id");
			String clickUrl = recv.getString("clck_url");
			
			fullFrame.setAppId(appId);
			fullFrame.setClickUrl(clickUrl);			
			fullFrame.setAdImage(fadBitmap);

			Bitmap frameImage = (Bitmap)recv.get("frame_img");
			Bitmap closeImage = (Bitmap)recv.get("close_img");
			// The frame is optional; when present, the close image is passed along even if it is
			// null.
			if(frameImage != null) fullFrame.setAdFrame(frameImage, closeImage);
			fullFrame.setAnimationType(recv.getInt("fad_in_eff"), recv.getInt("fad_out_eff"));
			fullFrame.setListener(internalListener);
			fullFrame.show(activity);				

			fullFrame.setFocusableInTouchMode(true);
			fullFrame.setFocusable(true);
			fullFrame.requestFocus();
	
		} else {
			internalListener.onFailure(-2);
		}		
		
		// 다시 get 한다.
		prepareInterstitialAd(activity);		
	}	
}
