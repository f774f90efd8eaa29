package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * Featured Ad 를 표시하는 클래스.
 */
class CpcFeaturedAdService extends AbstractInterstitialAdService {

	/** featured ad 요청 시 서버에 전달하는 횟수 값. */
	private int fadCount = 0;
	/** featured ad 의 타이틀 */
	private String fadTitle = null;
		
	CpcFeaturedAdService(Context context, ServiceTask serviceTask, SessionInfo sessionInfo) {
		super(context, serviceTask, sessionInfo); 
	}
	
	public void prepareFeaturedAd(Activity activity, String title) {
		
		// Clearing the cached ad first means show calls made during this fetch take the no-ad
		// path.
		fadVO = null;
		
		showImmediate = false;
		
		this.fadTitle = title;
		
		int orient = getOrientation(activity);

		// Only one request runs at a time. A call made during a fetch still updates the title but
		// sends nothing.
		if(!onFetching) {
			Logger.d("prepareFeaturedAd() : ad-fetching from server.");
			onFetching = true;
			serviceTask.getCpcFeaturedAd(activity, orient, fadCount, interstitialServiceCallback);
		} else {
			Logger.d("prepareFeaturedAd() : previous ad-fetching not completed.");
		}
	}
	
	/**
	 * 즉시 광고를 표시한다.
	 * 
	 * @param activity
	 * @param listener
	 */
	public void showFeaturedAd(Activity activity, TnkAdListener listener) {
		
		showMillis = System.currentTimeMillis();
		
		userListener = listener;
		
		// With no cached ad, -1 is reported only when nothing is being fetched. Otherwise the
		// activity and showImmediate are recorded for the pending fetch.
		if(fadVO == null || fadVO.size() == 0) {
			this.parentActivity = activity;
			showImmediate = true;

			// 광고 없음을 전달한다. 어차피 즉시 표시해야 하는 상황이므로.
			if(!onFetching) {				
				Logger.d("showFeaturedAd() : no ad from server.");
				
				internalListener.onFailure(-1);
				
				prepareFeaturedAd(activity, this.fadTitle);
			} else {
				Logger.d("showFeaturedAd() : wait until ads arrives.");
			}
		} else {
			Logger.d("showFeaturedAd() : showup now.");
			popupInterstitialAd(activity, this.fadVO);
		}
		
	}
	
	/**
	 * prepare 등에서 얻어온 광고 정보 ValueObject 로
	 * 팝업 광고를 표시한다. 
	 * @param activity
	 * @param recv
	 */
	@Override
	protected void popupInterstitialAd(Activity activity, ValueObject recv) {
		// Featured 광고는 무조건 이미지 노출을 기대한다.
		Bitmap fadBitmap = (Bitmap)recv.get("fad_img");
		if(fadBitmap != null) {
			
			// Nothing is shown within 24 hours (86,400,000 ms) of a no-today choice. The listener
			// gets -4, as for a skipped interval, and the refetch below is skipped too.
			if(System.currentTimeMillis() - Settings.getLastNoTodayTime(activity) < 24 * 3600 * 1000L) {
				internalListener.onFailure(-4);
				return;
			}

			int[] displayValues = getPopupSize(activity, false);
			
			CpcFeaturedAdView frame = CpcFeaturedAdView.inflate(activity, displayValues[1], displayValues[0]);
			frame.setAppId(recv.getLong("app_id"));
			frame.getImageView().setImageBitmap(fadBitmap);
			frame.getTitleView().setText(fadTitle);
			frame.setAnimationType(recv.getInt("fad_in_eff"), recv.getInt("fad_out_eff"));
			frame.setListener(internalListener);
			frame.show(activity);
			

			frame.setFocusableInTouchMode(true);
			frame.setFocusable(true);
			frame.requestFocus();
	
		} else {
			// -2 means the ad arrived without an image.
			internalListener.onFailure(-2);
		}			
		
		// Fetches again after every show or failure, so the next show call has an ad.
		prepareFeaturedAd(activity, this.fadTitle);		
	}

}
