/*
 * Builds a full-screen translucent overlay that holds a centred card of the given pixel size. The
 * card stacks a header with a one-line title, an image area, and a bottom bar with a two-line
 * description and a close button. init builds the whole hierarchy in code with fixed view ids, and
 * the getters find views back by those ids for the service to fill in. inflate is the factory the
 * services call. Taps on the image go to this view's own click handling, and requestServerOnClick
 * reports a featured action for the ad's app.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class PpiFeaturedAdView extends AbstractAdView {
	
	/**
	 * Heights are in density-independent units, multiplied by screenScale in init. For example, 52
	 * at scale 2.0 gives 104 px.
	 */
	private static final int TITLE_TEXT_HEIGHT = 52;
	private static final int BOTTOM_LAYOUT_HEIGHT = 52;
	
	/**
	 * These ids are unique within this view, so findViewById and the RelativeLayout BELOW, ABOVE
	 * and LEFT_OF rules resolve to the right children.
	 */
	private static final int ID_TITLE_TEXT = 1;
	private static final int ID_CLOSE_BUTTON = 2;
	private static final int ID_IMAGE_VIEW = 3;
	private static final int ID_DESC_TEXT = 4;
	private static final int ID_HEADER_LAYOUT = 100;
	private static final int ID_BOTTOM_LAYOUT = 200;

	private AppDTO appDTO = null;
	
 	/**
 	 * init does not read appDTO, so assigning it after init is enough for the click path that uses
 	 * it later.
 	 */
 	public PpiFeaturedAdView(Context context, int height, int width, AppDTO appDTO) {
		super(context);
		init(context, height, width);
		this.appDTO = appDTO;
	}
 
 	@Override
	public void requestServerOnClick() {
 		// Sends the app id with the value 1 to requestActionFeatured, and the reply goes to an
 		// ActionServiceCallback built from the same context and appDTO.
 		ActionServiceCallback callback = new ActionServiceCallback(context, appDTO);
 		ServiceTask serviceTask = TnkCore.getInstance(context).serviceTask();
 		serviceTask.requestActionFeatured(context, appDTO.appId, 1, callback);
	}
 	
	/**
	 * Each getter searches the hierarchy built in init, so after construction it finds its view.
	 * Each result is cast to the type created there.
	 */
	public TextView getTitleView() {
		TextView view = (TextView)findViewById(ID_TITLE_TEXT);
		return view;
	}

	public TextView getDescriptionView() {
		TextView view = (TextView)findViewById(ID_DESC_TEXT);
		return view;
	}

	public Button getCloseButton() {
		Button button = (Button)findViewById(ID_CLOSE_BUTTON);
		return button;
	}

	public ImageView getImageView() {
		ImageView view = (ImageView)findViewById(ID_IMAGE_VIEW);
		return view;
	}

	public static PpiFeaturedAdView inflate(Context context, int height, int width, AppDTO appDTO) {
		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		PpiFeaturedAdView adView = new PpiFeaturedAdView(context, height, width, appDTO);
		adView.setLayoutParams(params);
		// An empty listener still makes the overlay clickable, so it consumes taps that would
		// otherwise reach the views behind it.
		adView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {}
		});
		adView.setId(99);

		return adView;
	}
 	
	private void init(Context context, int height, int width) {
		// An ARGB colour with alpha 0x80, which gives a half-transparent grey over the screen
		// behind.
		setBackgroundColor(0x80505050);
		
		SessionInfo sessionInfo = TnkCore.getInstance(context).getSessionInfo();
		float scale = sessionInfo.screenScale;
		
		// The card takes the caller's exact width and height in pixels and is centred in the
		// overlay.
		RelativeLayout.LayoutParams rootLp = new RelativeLayout.LayoutParams(width, height);
		rootLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(rootLp);
		
		RelativeLayout.LayoutParams contentLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		contentLp.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout bodyLayout = new RelativeLayout(context);
		bodyLayout.setLayoutParams(contentLp);
		
		RelativeLayout.LayoutParams headerLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (TITLE_TEXT_HEIGHT * scale));
		headerLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		RelativeLayout headerLayout = new RelativeLayout(context);
		headerLayout.setLayoutParams(headerLp);
		headerLayout.setId(ID_HEADER_LAYOUT);
		
		RelativeLayout.LayoutParams titleTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		titleTextLp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		titleTextLp.addRule(RelativeLayout.CENTER_VERTICAL);
		TextView titleView = new TextView(context);
		titleView.setLayoutParams(titleTextLp);
		titleView.setLines(1);
		titleView.setId(ID_TITLE_TEXT);
		titleView.setGravity(Gravity.CENTER);
		TnkStyle.CpcAd.Header.setStyle(titleView);
		
		headerLayout.addView(titleView);
		bodyLayout.addView(headerLayout);
		
		RelativeLayout.LayoutParams bottomLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(BOTTOM_LAYOUT_HEIGHT * scale));
		bottomLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RelativeLayout bottomLayout = new RelativeLayout(context);
		bottomLayout.setLayoutParams(bottomLp);
		bottomLayout.setId(ID_BOTTOM_LAYOUT);
		TnkStyle.CpcAd.Bottom.setStyle(bottomLayout);
		bodyLayout.addView(bottomLayout);
		
		RelativeLayout.LayoutParams imageLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		ImageView imageView = new ImageView(context);
		imageView.setLayoutParams(imageLp);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		imageView.setId(ID_IMAGE_VIEW);
		// The view itself is the image's click listener, so taps on the ad image reach this view's
		// own click handling.
		imageView.setOnClickListener(this);
		
		RelativeLayout.LayoutParams imageLayoutLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// The image area is pinned between header and bottom bar. For example, a card 800 px tall
		// at scale 2.0 leaves 800 - 104 - 104 = 592 px for the image.
		imageLayoutLp.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
		imageLayoutLp.addRule(RelativeLayout.ABOVE, ID_BOTTOM_LAYOUT);
		RelativeLayout imageLayout = new RelativeLayout(context);
		imageLayout.setLayoutParams(imageLayoutLp);
		TnkStyle.CpcAd.Body.setStyle(imageLayout);
		imageLayout.addView(imageView);
		bodyLayout.addView(imageLayout);
		
		rootLayout.addView(bodyLayout);
		
		// A 20-by-20-unit button at the top right of the bottom bar, inset by 10 units from the
		// right and 7 from the top.
		RelativeLayout.LayoutParams closeButtonLp = new RelativeLayout.LayoutParams((int) (20 * scale), (int) (20 * scale));
		closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		closeButtonLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		closeButtonLp.rightMargin = (int) (10 * scale);
		closeButtonLp.topMargin = (int) (7 * scale); 
		Button closeButton = new Button(context);
		closeButton.setLayoutParams(closeButtonLp);
		closeButton.setId(ID_CLOSE_BUTTON);
		closeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Closing reports code 0, and nothing happens if no listener has been set.
				if (listener != null) listener.onClose(0);
			}
		});
		TnkStyle.CpcAd.Bottom.CloseButton.setStyle(closeButton);
		// A background value of 0 means no resource was configured, so the built-in close drawable
		// is used instead.
		if (TnkStyle.CpcAd.Bottom.CloseButton.background != 0) {
			closeButton.setBackgroundResource(TnkStyle.CpcAd.Bottom.CloseButton.background);
		} else {
			closeButton.setBackgroundDrawable(AdCpcResources.getCloseButtonDrawable(context));
		}
		bottomLayout.addView(closeButton);
		
		RelativeLayout.LayoutParams descTextLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		descTextLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		descTextLp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		// LEFT_OF the close button keeps the description text from running under it. Both are
		// children of the bottom bar, so the rule can resolve.
		descTextLp.addRule(RelativeLayout.LEFT_OF, ID_CLOSE_BUTTON);
		descTextLp.leftMargin = (int) (5 * scale);
		TextView descView = new TextView(context);
		descView.setLayoutParams(descTextLp);
		descView.setId(ID_DESC_TEXT);
		descView.setMaxLines(2);
		descView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		TnkStyle.CpcAd.Bottom.CheckBox.setStyle(descView);
		
		bottomLayout.addView(descView);
		
		// Only the card is added to the overlay. Everything else hangs under rootLayout.
		addView(rootLayout);
	}
	
}
