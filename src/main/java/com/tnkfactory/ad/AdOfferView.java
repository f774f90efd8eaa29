/*
 * Builds the detail screen for a single ad offer entirely in code, and lets callers fill it in
 * afterwards. The constructor runs init, which creates three parts: a header with logo, title,
 * corporation text, coin icon, description and status tag; a bottom bar with two buttons; and a
 * scroll view between them. The scroll view holds a featured image, point texts, the app
 * description and a screenshot. Each child gets one of the ID_ constants, and every setter finds
 * its child again by that id, so these ids are the only link between init and the setters. Where
 * init applies it, a size constant is multiplied by the session's screen scale to give pixels.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

class AdOfferView extends RelativeLayout {

	/**
	 * Ids given to the children in init; the RelativeLayout rules such as RIGHT_OF and BELOW refer
	 * to these same values, and the setters look children up by them, so each value must stay
	 * unique within this view.
	 */
	public static final int ID_TITLE_TEXT = 1;
	public static final int ID_DESC_TEXT = 2;
	public static final int ID_LOGO_IMAGE = 3;
	public static final int ID_HEADER_VIEW = 4;
	public static final int ID_DETAIL_TEXT = 5;
	public static final int ID_SEPARATOR_1 = 6;
	public static final int ID_SEPARATOR_2 = 7;
	public static final int ID_POINT_TITLE_TEXT = 8;
	public static final int ID_POINT_DESC_TEXT = 9;
	public static final int ID_APP_TITLE_TEXT = 10;
	public static final int ID_APP_DESC_TEXT = 11;
	public static final int ID_CONFIRM_BUTTON = 12;
	public static final int ID_CANCEL_BUTTON = 13;
	public static final int ID_STAT_TEXT = 14;
	public static final int ID_SCREEN_SHOT_IMAGE = 15;
	public static final int ID_SCREEN_SHOT_TEXT = 16;
	public static final int ID_CORP_DESC_TEXT = 17;
	public static final int ID_COIN_IMAGE = 18;
	public static final int ID_FEATURED_IMAGE = 19;
	public static final int ID_BUTTON_LAYOUT = 20;

	/**
	 * Logo size before scaling; at a scale of 2.0 the logo becomes 104 by 104 pixels.
	 */
	private static final int LOGO_IMAGE_WIDTH = 52;
	private static final int LOGO_IMAGE_HEIGHT = 52;

	/**
	 * Coin icon size before scaling, for example 24 by 24 pixels at scale 2.0.
	 */
	private static final int COIN_IMAGE_WIDTH = 12;
	private static final int COIN_IMAGE_HEIGHT = 12;

	/**
	 * Minimum width of the status tag, multiplied by scale in init.
	 */
	private static final int STATE_TAG_MINWIDTH = 34;

	/**
	 * Header padding; init scales the top, left and bottom values but uses the right value as raw
	 * pixels.
	 */
	private static final int PADDING_ITEM_TOP = 10;
	private static final int PADDING_ITEM_LEFT = 10;
	private static final int PADDING_ITEM_RIGHT = 5;
	private static final int PADDING_ITEM_BOTTOM = 10;

	/**
	 * Used unscaled as the padding of the header texts and the coin icon's left margin; the scroll
	 * body scales it and takes 40 percent of it.
	 */
	private static final int PADDING_TEXT_LEFT = 15;
	private static final int PADDING_TEXT_BOTTOM = 5;

	/**
	 * Raw pixel padding around the button bar and side margin of each button.
	 */
	private static final int PADDING_BUTTON_GROUP = 10;

	/**
	 * Creates the view with fill-parent margin params and then applies the dialog style from
	 * TnkStyle.AdWall.Dialog to the root.
	 */
	public static AdOfferView inflate(Context context) {
		ViewGroup.MarginLayoutParams params = new MarginLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		AdOfferView view = new AdOfferView(context);
		view.setLayoutParams(params);

		TnkStyle.AdWall.Dialog.setStyle(view);

		return view;
	}

	/**
	 * All children exist once init returns, so the setters can be called straight after
	 * construction.
	 */
	public AdOfferView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Each setter below finds its child by id and replaces its content, relying on init having
	 * added that child.
	 */
	public void setTitle(String title) {
		TextView titleText = (TextView) findViewById(ID_TITLE_TEXT);
		titleText.setText(title);
	}

	public void setCorpDesc(String corpDesc) {
		TextView text = (TextView) findViewById(ID_CORP_DESC_TEXT);
		text.setText(corpDesc);
	}

	public void setDescription(String description) {
		TextView descText = (TextView) findViewById(ID_DESC_TEXT);
		descText.setText(description);
	}

	public void setPointTitle(String pointTitle) {
		TextView titleText = (TextView) findViewById(ID_POINT_TITLE_TEXT);
		titleText.setText(pointTitle);
	}

	/**
	 * Fills the text under the point title; taking a CharSequence lets callers pass styled text,
	 * not only plain strings.
	 */
	public void setDetailText(CharSequence detailText) {
		TextView descText = (TextView) findViewById(ID_POINT_DESC_TEXT);
		descText.setText(detailText);
	}

	/**
	 * 웹에서 오고 있는 html tag를 그대로 해석하여 화면에 보여주기 위해서 Html.fromHtml 메소드사용. 현재는 <br> 만 지원
	 */
	public void setApplicationDetail(String appDetailDesc) {

		TextView descText = (TextView) findViewById(ID_APP_DESC_TEXT);

		// Only text whose first "<br>" comes after its first character is parsed as HTML, so
		// "a<br>b" shows as two lines; null and text without the tag are set unchanged.
		if (appDetailDesc != null && appDetailDesc.indexOf("<br>") > 0) {
			descText.setText(Html.fromHtml(appDetailDesc));
		} else {
			descText.setText(appDetailDesc);
		}
	}

	/**
	 * The bitmap is shown as given inside the fixed-size logo square built by init.
	 */
	public void setLogoImage(Bitmap image) {
		ImageView logoImage = (ImageView) findViewById(ID_LOGO_IMAGE);
		logoImage.setImageBitmap(image);
	}

	// 해당 앱의 대표이미지를 보여줌
	public void setFeaturedImage(Bitmap image) {
		// A null bitmap leaves the previous image and layout as they were.
		if (image == null) {
			return;
		}

		ImageView featuredImage = (ImageView) findViewById(ID_FEATURED_IMAGE);

		// 이미지의 사이즈를 조정하여 보여줌
		float imageRate = 0;
		int imageWidth = 0;
		int imageHeight = 0;
		// getWidth() is the laid-out size, so it is 0 until the view has been measured; while it is 0
		// the full-width params stay and adjustViewBounds (set in init) sizes the height.
		int width = featuredImage.getWidth(); // 현재 화면상에서의 사이즈가 변환되야할 시작 사이즈
		imageWidth = image.getWidth();
		// Example: view width 720 and bitmap 480 by 320 give a rate of 720/480 = 1.5 and a height
		// of 320 * 1.5 = 480, so the view becomes 720 by 480.
		imageRate = ((float) width / imageWidth);
		imageHeight = (int) (image.getHeight() * imageRate);
		if (width > 0) {
			// LinearLayout params are used because the image sits in the vertical content
			// LinearLayout; they fix the height to the bitmap's aspect ratio at the current width.
			featuredImage.setLayoutParams(new LinearLayout.LayoutParams(width, imageHeight));
		}
		featuredImage.setImageBitmap(image);
	}

	/**
	 * Scales the bitmap to the image view's current width, keeping its aspect ratio; before the
	 * view is laid out (width 0), adjustViewBounds does that at layout. A null image changes
	 * nothing, and the screenshot title stays hidden.
	 */
	public void setScreenImage(Bitmap image) {
		if (image == null) {
			return;
		}

		// Made visible only when a bitmap arrives; init left the title INVISIBLE, so it already
		// held its space.
		findViewById(ID_SCREEN_SHOT_TEXT).setVisibility(View.VISIBLE);
		ImageView screenImage = (ImageView) findViewById(ID_SCREEN_SHOT_IMAGE);

		// 이미지의 사이즈를 조정하여 보여줌
		float imageRate = 0;
		int imageWidth = 0;
		int imageHeight = 0;
		int width = screenImage.getWidth(); // 현재 화면상에서의 사이즈가 변환되야할 시작 사이즈
		imageWidth = image.getWidth();
		// Example: width 600 and bitmap 1080 by 1920 give a rate of about 0.556 and a height of
		// 1920 * 0.556 = 1066.67, which the int cast truncates to 1066.
		imageRate = ((float) width / imageWidth);
		imageHeight = (int) (image.getHeight() * imageRate);
		if (width > 0) {
			screenImage.setLayoutParams(new LinearLayout.LayoutParams(width, imageHeight));
		}

		screenImage.setImageBitmap(image);
	}

	private void init(Context context) {

		// Screen scale from the session info; multiplying a constant by it gives pixels, for
		// example 52 * 1.5 = 78.
		float scale = TnkCore.getInstance(context).getSessionInfo().screenScale;

		RelativeLayout.LayoutParams params;
		RelativeLayout headerView;
		LinearLayout layout;
		ScrollView scrollView;
		{// header
			// Header spans the top of this view and its height wraps its children.
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_PARENT_TOP);
			headerView = new RelativeLayout(context);
			headerView.setLayoutParams(params);
			// Left, top and bottom padding are scaled, while the right padding stays in raw
			// pixels.
			headerView.setPadding((int) (PADDING_ITEM_TOP * scale), (int) (PADDING_ITEM_LEFT * scale), PADDING_ITEM_RIGHT,
					(int) (PADDING_ITEM_BOTTOM * scale));
			headerView.setId(ID_HEADER_VIEW);
			TnkStyle.AdWall.Dialog.Header.setStyle(headerView);

			// logo
			params = new RelativeLayout.LayoutParams((int) (LOGO_IMAGE_WIDTH * scale), (int) (LOGO_IMAGE_HEIGHT * scale));
			params.addRule(ALIGN_PARENT_LEFT);
			params.addRule(CENTER_VERTICAL);
			ImageView logoImage = new ImageView(context);
			logoImage.setLayoutParams(params);
			logoImage.setId(ID_LOGO_IMAGE);
			headerView.addView(logoImage);

			// title
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(ALIGN_PARENT_TOP);
			params.addRule(RelativeLayout.RIGHT_OF, ID_LOGO_IMAGE);
			TextView titleText = new TextView(context);
			titleText.setLayoutParams(params);
			titleText.setId(ID_TITLE_TEXT);
			titleText.setPadding(PADDING_TEXT_LEFT, 0, 0, 0);
			TnkStyle.AdWall.Dialog.Header.Title.setStyle(titleText);
			headerView.addView(titleText);

			// corp desc
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, ID_TITLE_TEXT);
			params.addRule(RelativeLayout.RIGHT_OF, ID_LOGO_IMAGE);
			TextView corpDescText = new TextView(context);
			corpDescText.setLayoutParams(params);
			corpDescText.setId(ID_CORP_DESC_TEXT);
			corpDescText.setPadding(PADDING_TEXT_LEFT, 0, 0, PADDING_TEXT_BOTTOM);
			TnkStyle.AdWall.Dialog.Header.CorpText.setStyle(corpDescText);
			headerView.addView(corpDescText);

			// coin image
			int coinImageWidth = (int) (COIN_IMAGE_WIDTH * scale);
			int coinImageHeight = (int) (COIN_IMAGE_HEIGHT * scale);
			params = new RelativeLayout.LayoutParams(coinImageWidth, coinImageHeight);
			params.addRule(RelativeLayout.RIGHT_OF, ID_LOGO_IMAGE);
			params.addRule(RelativeLayout.BELOW, ID_CORP_DESC_TEXT);
			params.leftMargin = PADDING_TEXT_LEFT;
			params.topMargin = (int) (2 * scale);
			ImageView coinImage = new ImageView(context);
			coinImage.setLayoutParams(params);
			coinImage.setId(ID_COIN_IMAGE);
			// A non-zero drawable resource id in the style overrides the default icon supplied by
			// TnkStyle.getCoinIconDrawable.
			if (TnkStyle.AdWall.Dialog.Header.coinIconDrawable != 0) {
				coinImage.setImageResource(TnkStyle.AdWall.Dialog.Header.coinIconDrawable);
			} else {
				coinImage.setImageDrawable(TnkStyle.getCoinIconDrawable(context));
			}

			headerView.addView(coinImage);

			// description
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, ID_CORP_DESC_TEXT);
			params.addRule(RelativeLayout.RIGHT_OF, ID_COIN_IMAGE);
			TextView descriptionText = new TextView(context);
			descriptionText.setLayoutParams(params);
			descriptionText.setId(ID_DESC_TEXT);
			descriptionText.setPadding(PADDING_TEXT_LEFT, 0, PADDING_TEXT_LEFT, 0);

			TnkStyle.AdWall.Dialog.Header.Subtitle.setStyle(descriptionText);
			headerView.addView(descriptionText);

			// stat text
			params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.BELOW, ID_CORP_DESC_TEXT);
			params.addRule(RelativeLayout.RIGHT_OF, ID_DESC_TEXT);
			TextView statText = new TextView(context);
			statText.setLayoutParams(params);
			statText.setId(ID_STAT_TEXT);
			statText.setGravity(Gravity.CENTER);
			statText.setMinWidth((int) (STATE_TAG_MINWIDTH * scale));
			TnkStyle.AdWall.Item.Tag.setStyle(statText);
			headerView.addView(statText);
		}
		{// body button
			// Button bar pinned to the bottom; the scroll body is placed ABOVE it through
			// ID_BUTTON_LAYOUT.
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			layout = new LinearLayout(context);
			layout.setLayoutParams(params);
			layout.setOrientation(LinearLayout.HORIZONTAL);
			layout.setPadding(PADDING_BUTTON_GROUP, PADDING_BUTTON_GROUP, PADDING_BUTTON_GROUP, PADDING_BUTTON_GROUP);
			layout.setId(ID_BUTTON_LAYOUT);
			TnkStyle.AdWall.Dialog.Body.setStyle(layout);

			// Width 1 with weight 1 makes the two buttons split the free width equally; the same
			// params object is given to both buttons, so any change to it affects both.
			LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(1, TnkStyle.AdWall.Dialog.Button.height);
			lparams.weight = 1;
			lparams.leftMargin = PADDING_BUTTON_GROUP;
			lparams.rightMargin = PADDING_BUTTON_GROUP;
			Button confirmButton = new Button(context);
			confirmButton.setLayoutParams(lparams);
			confirmButton.setId(ID_CONFIRM_BUTTON);
			TnkStyle.AdWall.Dialog.Button.setStyle(confirmButton);
			layout.addView(confirmButton);

			Button cancelButton = new Button(context);
			cancelButton.setLayoutParams(lparams);
			cancelButton.setId(ID_CANCEL_BUTTON);
			TnkStyle.AdWall.Dialog.CancelButton.setStyle(cancelButton);
			layout.addView(cancelButton);
		}
		{// body detail
			// The scroll body fills the space left between the header (BELOW) and the button bar
			// (ABOVE).
			params = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			params.addRule(RelativeLayout.BELOW, ID_HEADER_VIEW);
			params.addRule(RelativeLayout.ABOVE, ID_BUTTON_LAYOUT);
			scrollView = new ScrollView(context);
			scrollView.setLayoutParams(params);
			TnkStyle.AdWall.Dialog.Body.setStyle(scrollView);

			// Inner padding is 40 percent of the scaled text padding; at scale 2.0 it is 15 * 2 *
			// 0.4 = 12 pixels.
			double scaledTextPadding = scale * PADDING_TEXT_LEFT;
			int padding = (int) (scaledTextPadding * 0.4);
			// FrameLayout params, since ScrollView is a FrameLayout and lays out its single child
			// with them.
			FrameLayout.LayoutParams fparams = new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			LinearLayout contentLayout = new LinearLayout(context);
			contentLayout.setLayoutParams(fparams);
			contentLayout.setPadding(padding, 0, padding, 0);
			contentLayout.setOrientation(LinearLayout.VERTICAL);
			contentLayout.setBackgroundColor(Color.TRANSPARENT);
			{
				// featured image, empty until setFeaturedImage
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				ImageView featuredImage = new ImageView(context);
				featuredImage.setLayoutParams(lparams);
				featuredImage.setId(ID_FEATURED_IMAGE);
				// adjustViewBounds lets the height follow the bitmap's ratio, which matters while
				// setFeaturedImage still reads a width of 0.
				featuredImage.setAdjustViewBounds(true);
				contentLayout.addView(featuredImage);
			}
			{
				// stat point
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				TextView descText = new TextView(context);
				descText.setLayoutParams(lparams);
				descText.setId(ID_POINT_TITLE_TEXT);
				descText.setPadding(padding, padding, padding, 0);
				TnkStyle.AdWall.Dialog.Highlight.setStyle(descText);
				contentLayout.addView(descText);
			}
			{
				// state point desc
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				TextView descText = new TextView(context);
				descText.setLayoutParams(lparams);
				descText.setId(ID_POINT_DESC_TEXT);
				descText.setPadding(padding, 0, padding, 0);
				TnkStyle.AdWall.Dialog.Detail.setStyle(descText);
				contentLayout.addView(descText);
			}
			{
				// app content
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				TextView appContentText = new TextView(context);
				appContentText.setLayoutParams(lparams);
				appContentText.setId(ID_APP_TITLE_TEXT);
				appContentText.setPadding(padding, padding, padding, 0);
				// The section label comes from Resources; only the text below it is set later
				// through setApplicationDetail.
				appContentText.setText(Resources.getResources().app_description);
				TnkStyle.AdWall.Dialog.Highlight.setStyle(appContentText);
				contentLayout.addView(appContentText);
			}
			{
				// app description
				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
				TextView descText = new TextView(context);
				descText.setLayoutParams(lparams);
				descText.setId(ID_APP_DESC_TEXT);
				descText.setPadding(padding, 0, padding, 0);
				TnkStyle.AdWall.Dialog.Detail.setStyle(descText);
				contentLayout.addView(descText);
			}
			{
				// 스크린샷
				{
					LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					TextView screenShotText = new TextView(context);
					screenShotText.setLayoutParams(lparams);
					screenShotText.setId(ID_SCREEN_SHOT_TEXT);
					screenShotText.setPadding(padding, padding, padding, padding);
					screenShotText.setText(Resources.getResources().screen_shot_title);
					// INVISIBLE rather than GONE keeps the title's space until setScreenImage
					// turns it visible.
					screenShotText.setVisibility(View.INVISIBLE);
					TnkStyle.AdWall.Dialog.Highlight.setStyle(screenShotText);
					contentLayout.addView(screenShotText);
				}

				LinearLayout.LayoutParams lparams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);

				ImageView screenShotImage = new ImageView(context);
				screenShotImage.setLayoutParams(lparams);
				screenShotImage.setId(ID_SCREEN_SHOT_IMAGE);
				// FIT_CENTER on a black background shows black bands wherever the bitmap's ratio
				// differs from the view's.
				screenShotImage.setScaleType(ScaleType.FIT_CENTER);
				screenShotImage.setAdjustViewBounds(true);
				screenShotImage.setBackgroundColor(Color.BLACK);
				contentLayout.addView(screenShotImage);
			}
			scrollView.addView(contentLayout);
		}
		// RelativeLayout positions the three parts by their rules; where they overlap, later
		// children draw over earlier ones.
		addView(headerView);
		addView(layout);
		addView(scrollView);
	}

}
