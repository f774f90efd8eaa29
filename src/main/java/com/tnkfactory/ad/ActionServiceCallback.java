package com.tnkfactory.ad;

import android.content.Context;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * Takes the answer to an offer's action request: an offer with a video goes to the video page,
 * any other to its store or web page.
 */
class ActionServiceCallback extends ServiceCallback {

	protected Context context = null;
	protected AppDTO appDTO = null;

	public ActionServiceCallback(Context context, AppDTO appDTO) {
		this.context = context;
		this.appDTO = appDTO;
	}

	@Override
	public void onReturn(Context context, Object result) {
		if (Utils.checkErrorAndAlert(context, (ValueObject) result)) {
			return;
		}
		if (appDTO.hasVideo) {
			Utils.gotoMediaViewPage(context, appDTO);
		} else {
			Utils.gotoMarketOrWebPage(context, appDTO);
		}
	}
}
