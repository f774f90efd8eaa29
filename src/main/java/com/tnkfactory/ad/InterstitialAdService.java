/*
 * Loads and shows a full-screen interstitial ad in two steps. prepareInterstitialAd checks the
 * show interval and starts one server fetch at a time through serviceTask. showInterstitialAd pops
 * up the ad data already held in fadVO, or marks the show as pending when no data is held.
 * popupInterstitialAd turns that data into a PPI or CPC view, attaches internalListener, shows the
 * view and then calls clearInterstitialAd. Fetch state, listeners and the pending flag belong to
 * AbstractInterstitialAdService and are shared across these calls.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

public class InterstitialAdService extends AbstractInterstitialAdService {
	/**
	 * Holds the AppDTO built in popupInterstitialAd; it is replaced on each PPI popup and left
	 * untouched for CPC ads.
	 */
	private AppDTO appDTO = null;

	InterstitialAdService(Context context, ServiceTask serviceTask,
			SessionInfo sessionInfo) {
		super(context, serviceTask, sessionInfo);
	}

	/**
	 * 전면광고를 로드한다.
	 * 
	 * @param activity
	 * @param listener
	 */
	public void prepareInterstitialAd(Activity activity, String customId,
			TnkAdListener listener) {
		userListener = listener;

		// Dropping any loaded ad and the pending-show flag makes each prepare start fresh, so a
		// later show cannot reuse old data.
		fadVO = null;
		showImmediate = false;

		// When the interval check refuses, code -4 goes to internalListener and no fetch is
		// started.
		if (Settings.canShowInterstitial(activity, customId) == false) {
			Logger.d("prepareInterstitialAd() : interval check and canceled.");
			internalListener.onFailure(-4);
			return;
		}

		int orientation = getOrientation(activity);

		// Only one fetch runs at a time. A second prepare during a fetch only logs, but it has
		// already reset the listener, fadVO and showImmediate above.
		if (onFetching == false) {
			Logger.d("prepareInterstitialAd() : ad-fetching from server.");
			onFetching = true;
			serviceTask.getInterstitialAd(activity, orientation, customId,
					interstitialServiceCallback);
		} else {
			Logger.d("prepareInterstitialAd() : previous ad-fetching not completed.");
		}
	}

	/**
	 * 전면광고를 노출한다.
	 * 
	 * @param activity
	 * @param listener
	 */
	public void showInterstitialAd(final Activity activity, TnkAdListener listener) {
		showMillis = System.currentTimeMillis();
		// A null listener keeps the one given to prepareInterstitialAd.
		if(listener != null) {
			userListener = listener;
		}
		
		if (fadVO != null && fadVO.size() != 0) {
			Logger.d("showInterstitialAd() : showup now.");
			popupInterstitialAd(activity, fadVO);
		} else {
			// With no ad held, the activity and showImmediate are stored for the parent class's
			// fetch handling. If no fetch is running there is nothing to wait for, so code -1 is
			// reported.
			this.parentActivity = activity;
			showImmediate = true;
			
			if (onFetching == false) {
				Logger.d("showInterstitialAd() : no ad from server.");
				internalListener.onFailure(-1);
			} else {
				Logger.d("showInterstitialAd() : wait until ads arrives.");
			}
		}
	}

	@Override
	protected void popupInterstitialAd(Activity activity, ValueObject vo) {
		AbstractAdView adView = null;
		Bitmap image = (Bitmap) vo.get("fad_img");
		
		// Without the fad_img bitmap no view is built and code -2 is reported instead.
		if (image != null) {
			String customId = vo.getString("logic_nm");
			if(customId != null) {
				Settings.setLastTimeInterstitalShow(activity, customId);
			}
			
			// Entries 2 and 3 of the returned array are used as width and height. Note that each
			// inflate call below takes height before width.
			int[] size = getPopupSize(activity, false);

			int width = size[2];
			int height = size[3];
			int frameId = vo.getInt("frame_id");
			int adType = vo.getInt("ad_type");
			int logicId = vo.getInt("logic_id", 1);

			Logger.d("####### frame id " + frameId);

			// ad_type 1 builds a PPI view from an AppDTO; any other value builds a CPC view given
			// app_id and clck_url. For PPI, frame_id 0 picks the plain view with an optional
			// frame, and any other id picks the frame view scaled by scale_factor, which is 1000
			// when absent.
			if (adType == 1) {
				Logger.d("popupIntestitialAd for PPI");

				appDTO = new AppDTO(vo);
				
	        	if (frameId == 0) {
	        		adView =  PpiInterstitialAdView.inflate(activity, height, width, appDTO);

					PpiInterstitialAdView ppiView = (PpiInterstitialAdView)adView; 			
					ppiView.setAdImage(image);
					ppiView.setDescription(Utils.getFeaturedDescriptionText(appDTO));
					
					Bitmap frame = (Bitmap) vo.get("frame_img");
					if (frame != null) {
						ppiView.setAdFrame(frame);
					}


	        	} else {
	        		adView = PpiInterstitialFrameAdView.inflate(activity, height, width, vo.getInt("scale_factor", 1000), appDTO);
					PpiInterstitialFrameAdView ppiView = (PpiInterstitialFrameAdView)adView; 			
					ppiView.setAdImage(image);
					ppiView.setDescription(Utils.getFeaturedDescriptionText(appDTO));
					
					Bitmap frame = (Bitmap) vo.get("frame_img");
					Bitmap close = (Bitmap) vo.get("close_img");
					if (frame != null) {
						ppiView.setAdFrame(frame, close);
					}
	        	}
	        	
			} else {
				Logger.d("popupIntestitialAd for CPC");

				adView = CpcInterstitialAdView.inflate(activity, height, width, vo.getInt("scale_factor", 1000));
				CpcInterstitialAdView cpcView = (CpcInterstitialAdView)adView;
				long appId = vo.getLong("app_id");
				String clickUrl = vo.getString("clck_url");
				cpcView.setAppId(appId);		
				cpcView.setClickUrl(clickUrl);
				cpcView.setAdImage(image);
	
				Bitmap frame = (Bitmap) vo.get("frame_img");
				Bitmap close = (Bitmap) vo.get("close_img");
				if (frame != null) {
					cpcView.setAdFrame(frame, close);
				}
			}
	        
			// logic_id defaults to 1, and fad_in_eff and fad_out_eff pick the enter and exit
			// animations.
			adView.setLogicId(logicId);
			adView.setAnimationType(
					vo.getInt("fad_in_eff"),
					vo.getInt("fad_out_eff")
			);
			adView.setListener(internalListener);
			adView.show(activity);
			// Focus is requested after show so that key events reach the ad view.
			adView.setFocusableInTouchMode(true);
			adView.setFocusable(true);
			adView.requestFocus();
		} else {
			internalListener.onFailure(-2);
		}
		
		Logger.d("##### current interstital ad view = " + TnkSession.isInterstitalAdVisible(activity));
		// This is reached after both branches, whether or not a view was shown.
		clearInterstitialAd();
	}

}
