/*
 * Runs the interstitial-ad flow on top of AbstractInterstitialAdService, in the same pattern as
 * the featured ad. prepareFeaturedAd drops the cached ad and starts one fetch, which carries the
 * activity's orientation, unless a fetch is already running. showFeaturedAd records the time, then
 * either pops up the cached ad or, with nothing cached, waits for the running fetch or reports
 * failure -1 and starts one. The popup uses entries 2 and 3 of getPopupSize and an optional frame
 * bitmap, and every attempt ends by preparing the next ad.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;

import com.tnkfactory.framework.vo.ValueObject;

public class PpiInterstitialAdService extends AbstractInterstitialAdService {
	
	private AppDTO appDTO = null;

	PpiInterstitialAdService(Context context, ServiceTask serviceTask, SessionInfo sessionInfo) {
		super(context, serviceTask, sessionInfo);
	}
	
	public void prepareFeaturedAd(Activity activity) {
		fadVO = null;
		showImmediate = false;

		// The orientation is read on every call, even when an earlier fetch is still running and
		// this one is skipped.
		int orientation = getOrientation(activity);
		if (!onFetching) {
			Logger.d("preparePpiInterstitialAd() : ad-fetching from server.");
			onFetching = true;
			serviceTask.getPpiInterstitialAd(activity, orientation, interstitialServiceCallback);
		} else {
			Logger.d("preparePpiInterstitialAd() : previous ad-fetching not completed.");
		}
	}

	public void showFeaturedAd(Activity activity, TnkAdListener listener) {
		// Set at the start of every show call, before checking for a cached ad.
		showMillis = System.currentTimeMillis();
		userListener = listener;
		if (fadVO == null || fadVO.size() == 0) {
			parentActivity = activity;
			showImmediate = true;
			if (!onFetching) {
				Logger.d("showPpiInterstitialAd() : no ad from server.");
				internalListener.onFailure(-1);

				prepareFeaturedAd(activity);
			} else {
				Logger.d("showPpiInterstitialAd() : wait until ads arrives.");
			}
		} else {
			Logger.d("showPpiInterstitialAd() : showup now.");
			popupInterstitialAd(activity, fadVO);
		}
	}
	
	protected void popupInterstitialAd(Activity activity, ValueObject params) {
		Bitmap image = (Bitmap) params.get("fad_img");
		if (image != null) {
			int[] size = getPopupSize(activity, false);
			// Width and height come from entries 2 and 3 of getPopupSize, not 0 and 1 as in the
			// featured service, and height is passed before width to inflate.
			int width = size[2];
			int height = size[3];
			appDTO = new AppDTO(params);

			PpiInterstitialAdView adView = PpiInterstitialAdView.inflate(activity, height, width, appDTO);
			adView.setAdImage(image);
			adView.setDescription(Utils.getFeaturedDescriptionText(appDTO));
			// optional
			Bitmap frame = (Bitmap) params.get("frame_img");
			if (frame != null) {
				adView.setAdFrame(frame);
			}

			adView.setAnimationType(params.getInt("fad_in_eff"), params.getInt("fad_out_eff"));
			adView.setListener(internalListener);
			adView.show(activity);
			adView.setFocusableInTouchMode(true);
			adView.setFocusable(true);
			adView.requestFocus();
		} else {
			// A missing "fad_img" bitmap is reported as failure -2, and no view is shown.
			internalListener.onFailure(-2);
		}
		
		// Runs after both branches, which clears fadVO and fetches the next ad.
		prepareFeaturedAd(activity);
	}
	
}
