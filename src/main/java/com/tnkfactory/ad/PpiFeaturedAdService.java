/*
 * Runs the featured-ad flow on top of AbstractInterstitialAdService. prepareFeaturedAd drops the
 * cached ad and starts one server fetch unless one is already running. showFeaturedAd pops up the
 * cached ad when there is one. With nothing cached, it stores the activity, sets showImmediate,
 * and either waits for the running fetch or reports failure -1 and starts a new fetch. Each popup
 * attempt, shown or failed, ends by preparing the next ad. The title passed to prepareFeaturedAd
 * becomes the popup title.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.TextView;

import com.tnkfactory.framework.vo.ValueObject;

class PpiFeaturedAdService extends AbstractInterstitialAdService {

	private AppDTO appDTO = null;
	private String fadTitle = null;

	PpiFeaturedAdService(Context context, ServiceTask serviceTask, SessionInfo sessionInfo) {
		super(context, serviceTask, sessionInfo);
	}

	/**
	 * fadTitle is stored even when a fetch is already running, so the latest title is the one
	 * shown.
	 */
	public void prepareFeaturedAd(final Activity activity, String fadTitle) {
		fadVO = null;
		showImmediate = false;

		this.fadTitle = fadTitle;
		if (!onFetching) {
			Logger.d("preparePpiFeaturedAd() : ad-fetching from server.");
			onFetching = true;
			serviceTask.getFeaturedAd(activity, interstitialServiceCallback);
		} else {
			Logger.d("preparePpiFeaturedAd() : previous ad-fetching not completed.");
		}
	}

	public void showFeaturedAd(Activity activity, TnkAdListener listener) {
		userListener = listener;
		if (fadVO == null || fadVO.size() == 0) {
			parentActivity = activity;
			showImmediate = true;
			if (!onFetching) {
				Logger.d("showPpiFeaturedAd() : no ad from server.");
				internalListener.onFailure(-1);

				prepareFeaturedAd(activity, fadTitle);
			} else {
				Logger.d("showPpiInterstitialAd() : wait until ads arrives.");
			}
		} else {
			Logger.d("showPpiFeaturedAd() : showup now.");
			popupInterstitialAd(activity, fadVO);
		}
	}

	/**
	 * Takes width and height from entries 0 and 1 of getPopupSize, and passes height before width
	 * to inflate. A missing "fad_img" bitmap reports failure -2 instead.
	 */
	protected void popupInterstitialAd(Activity activity, ValueObject params) {
		Bitmap image = (Bitmap) params.get("fad_img");
		if (image != null) {
			int[] size = getPopupSize(activity, false);
			int width = size[0];
			int height = size[1];
			appDTO = new AppDTO(params);

			PpiFeaturedAdView adView = PpiFeaturedAdView.inflate(activity, height, width, appDTO);
			ImageView imgView = adView.getImageView();
			imgView.setImageBitmap(image);
			TextView titleView = adView.getTitleView();
			titleView.setText(fadTitle);
			TextView descView = adView.getDescriptionView();
			descView.setText(Utils.getFeaturedDescriptionText(appDTO));

			adView.setAnimationType(params.getInt("fad_in_eff"), params.getInt("fad_out_eff"));
			adView.setListener(internalListener);
			adView.show(activity);
			adView.setFocusableInTouchMode(true);
			adView.setFocusable(true);
			adView.requestFocus();
		} else {
			internalListener.onFailure(-2);
		}

		// Runs after both branches, which clears fadVO and fetches a fresh ad for the next show
		// call.
		prepareFeaturedAd(activity, fadTitle);
	}
}
