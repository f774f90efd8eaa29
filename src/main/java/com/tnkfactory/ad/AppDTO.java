/*
 * Copies one offer row into fields. Each Y/N column becomes a boolean, and from these fields it
 * derives whether the offer has a screenshot, a video, an unpaid install step, and whether
 * everything is paid out. Being Serializable lets the object travel as an intent extra, as
 * AdMediaActivity reads it.
 */
package com.tnkfactory.ad;

import com.tnkfactory.framework.vo.ValueObject;

import java.io.Serializable;

/**
 * One offer, read from its row (the column names are those of Constants.Columns).
 */
class AppDTO implements Serializable {

	/**
	 * A fixed serialVersionUID keeps serialized offers readable while the set of fields stays the
	 * same.
	 */
	private static final long serialVersionUID = 1L;

	long appId;
	String appName;
	String corpDesc;
	String appPackage;
	String appDesc;
	String osType;
	String marketId;
	String marketApplicationId;
	String apiKey;
	String pointUnit;
	String actionDesc;
	String userDesc;
	String imageUrl;
	String videoUrl;
	int totalAmount;
	int instAmount;
	int runAmount;
	int actionAmount;
	int videoAmount;
	boolean installPayed;
	boolean runPayed;
	boolean actionPayed;
	boolean videoPayed;
	boolean isFree;
	boolean hasScreen;
	boolean hasVideo;
	boolean installPayable;
	boolean isAllPayed;

	AppDTO(ValueObject vo) {
		appId = vo.getLong(Constants.Columns.APP_ID);
		appName = vo.getString(Constants.Columns.APP_NAME);
		corpDesc = vo.getString(Constants.Columns.CORP_DESC);
		appPackage = vo.getString(Constants.Columns.APP_PACKAGE);
		appDesc = vo.getString(Constants.Columns.APP_DESC);
		osType = vo.getString(Constants.Columns.OS_TYPE);
		marketId = vo.getString(Constants.Columns.MARKET_ID);
		marketApplicationId = vo.getString(Constants.Columns.MARKET_APP_ID);
		apiKey = vo.getString(Constants.Columns.API_KEY);
		pointUnit = vo.getString(Constants.Columns.POINT_UNIT);
		actionDesc = vo.getString(Constants.Columns.ACTION_DESC);
		userDesc = vo.getString(Constants.Columns.USER_DESC);
		imageUrl = vo.getString(Constants.Columns.IMAGE_URL);
		videoUrl = vo.getString(Constants.Columns.VIDEO_URL);
		totalAmount = vo.getInt(Constants.Columns.POINT_AMOUNT);
		instAmount = vo.getInt(Constants.Columns.INSTALL_AMOUNT);
		runAmount = vo.getInt(Constants.Columns.RUN_AMOUNT);
		actionAmount = vo.getInt(Constants.Columns.ACTION_AMOUNT);
		videoAmount = vo.getInt(Constants.Columns.VIDEO_AMOUNT);
		// Only the exact string "Y" gives true; any other value, null included, gives false.
		installPayed = "Y".equals(vo.getString(Constants.Columns.INST_PAYED));
		runPayed = "Y".equals(vo.getString(Constants.Columns.RUN_PAYED));
		actionPayed = "Y".equals(vo.getString(Constants.Columns.ACTION_PAYED));
		videoPayed = "Y".equals(vo.getString(Constants.Columns.VIDEO_PAYED));
		isFree = "Y".equals(vo.getString(Constants.Columns.FREE_YN));
		hasScreen = !Utils.isNull(imageUrl);
		// ActionServiceCallback uses hasVideo to choose between the video page and the store or
		// web page.
		hasVideo = !Utils.isNull(videoUrl);
		// For example, instAmount 100 with installPayed false gives installPayable true. For
		// isAllPayed, instAmount 100 with installPayed true and actionAmount 50 with actionPayed
		// false gives false, and an offer where every amount is 0 also gives false.
		installPayable = instAmount > 0 && !installPayed;
		// Paid out when some step pays and every paying step is paid.
		isAllPayed = (instAmount > 0 || runAmount > 0 || actionAmount > 0 || videoAmount > 0)
				&& (instAmount <= 0 || installPayed) && (runAmount <= 0 || runPayed)
				&& (actionAmount <= 0 || actionPayed) && (videoAmount <= 0 || videoPayed);
	}
}
