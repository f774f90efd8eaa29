/*
 * Builds a dimmed full-screen popup whose centered box holds a title header, an ad image stretched
 * to fill the middle, and a bottom bar with a small close button. When Settings allows it, the bar
 * also holds a "no more today" toggle with its label. inflate() is the entry point; the caller
 * then sets the app id, image and title. The close button detaches the view and reports
 * onClose(0). Image clicks go to this view's own click handling, and requestServerOnClick() asks
 * the server for a URL for appId, whose callback detaches the view, reports onClose(1) and opens
 * the URL.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

/**
 * 이미지 형태의 Featured 팝업 광고.
 * 광고의 클릭, 닫기 버튼을 처리하고 서버 Request 를 날린다.
 */
public class CpcFeaturedAdView extends AbstractAdView {

	/**
	 * Unscaled units; init() multiplies them by screenScale, so at scale 2.0 both the header and
	 * the bottom bar are 104 px tall.
	 */
	private static final int BOTTOM_LAYOUT_HEIGHT = 52;
	private static final int TITLE_TEXT_HEIGHT = 52;
	
	/**
	 * Fixed ids for the generated children, used by the RelativeLayout rules and by the getters;
	 * findViewById returns null for an id whose view was not built, such as the toggle when it is
	 * hidden.
	 */
	private static final int ID_HEADER_LAYOUT 	= 100;
	private static final int ID_BOTTOM_LAYOUT 	= 200;
	private static final int ID_TITLE_TEXT 	= 1;
	private static final int ID_CLOSE_BUTTON 	= 2;
	private static final int ID_IMAGE_VIEW 	= 3;
	private static final int ID_CHECK_BUTTON 	= 4;
	
	public CpcFeaturedAdView(Context context, int displayId, int density) {
		super(context);
		init(context, displayId, density);
	}
	
	/**
	 * The no-op click listener makes the dimmed area around the box consume taps instead of
	 * passing them to views below.
	 */
	public static CpcFeaturedAdView inflate(Context context, int displayId, int density) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		CpcFeaturedAdView instance = new CpcFeaturedAdView(context, displayId, density);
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
	
	protected void requestServerOnClick() {
		// The request carries appId, which stays 0 unless setAppId() ran before the click, and its
		// answer is handled by urlServiceCallback.
		TnkCore.getInstance(context).serviceTask().getCpcUrlFeatured(context, appId, 1, urlServiceCallback);
	}
	private ServiceCallback urlServiceCallback = new ServiceCallback() {
		@Override
		public void onReturn(Context activity, Object returnObj) {
			// The view is detached and the listener told with code 1 before the returned URL is
			// opened, so the popup is already gone when the new activity starts.
			removeFromParent(false);
			if(listener != null) listener.onClose(1);

			// The result is cast straight to String and parsed into an ACTION_VIEW intent started
			// from the callback's context.
			String url = (String)returnObj;

			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));  
		}		
	};
	
	private long appId = 0;
	
	public void setAppId(long appId) {
		this.appId = appId;
	}
	
	public TextView getTitleView() {
		return (TextView)findViewById(ID_TITLE_TEXT);
	}
	
	public Button getCloseButton() {
		return (Button)findViewById(ID_CLOSE_BUTTON);
	}	
	
	public ImageView getImageView() {
		return (ImageView)findViewById(ID_IMAGE_VIEW);
	}
	
	/**
	 * 팝업 닫을 때 지금부터 24시간 동안 당일표시 안보기 체크 상태인지 아닌지.
	 */
	public boolean isChecked() {
		// When Settings.getShowNoToday() was false at construction, no toggle exists and this
		// returns false.
		ToggleButton checkButton = (ToggleButton)findViewById(ID_CHECK_BUTTON);
		if(checkButton != null)  return checkButton.isChecked();
		else return false;
	}
	
	private void init(Context context, int displayId, int density) {
		setBackgroundColor(0x80505050);
		
		float scale = TnkCore.getInstance(context).getSessionInfo().screenScale;
		
		// Root
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(density, displayId);
		rootParams.addRule(RelativeLayout.CENTER_IN_PARENT);

		RelativeLayout rootLayout = new RelativeLayout(context);
		rootLayout.setLayoutParams(rootParams);
		
		RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);		
		bodyParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		RelativeLayout bodyLayout = new RelativeLayout(context);
		bodyLayout.setLayoutParams(bodyParams);
		
		
		/*
		 * layout 구성, ID 생성
		 */
		{
			// header , 광고 타이틀
			RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(TITLE_TEXT_HEIGHT*scale));
			headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			RelativeLayout headerLayout = new RelativeLayout(context);			
			headerLayout.setLayoutParams(headerParams);
			headerLayout.setId(ID_HEADER_LAYOUT);
			{
				// 광고 타이틀
				RelativeLayout.LayoutParams headerTextParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				headerTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
				headerTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
				
				TextView headerTextView = new TextView(context);
				headerTextView.setLayoutParams(headerTextParams);
				headerTextView.setLines(1);
				headerTextView.setId(ID_TITLE_TEXT);

				headerTextView.setGravity(Gravity.CENTER);
				TnkStyle.CpcAd.Header.setStyle(headerTextView);
				headerLayout.addView(headerTextView);
			}
			bodyLayout.addView(headerLayout);
			
			// bottom , 닫기 버튼 및 오늘 하루 보지 않기 체크
			RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(BOTTOM_LAYOUT_HEIGHT*scale));
			bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			RelativeLayout bottomLayout = new RelativeLayout(context);
			bottomLayout.setLayoutParams(bottomParams);
			bottomLayout.setId(ID_BOTTOM_LAYOUT);
			TnkStyle.CpcAd.Bottom.setStyle(bottomLayout);
			{				
				// Close button and toggle are square controls 20 units on a side, placed 7 units
				// below the bar's top; at scale 1.5 that is 30 px squares with a 10 px top margin.
				int controlLine = (int)(20*scale);
				int sideMargin = (int)(7*scale);
				
				RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(controlLine, controlLine);
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				closeParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
				closeParams.rightMargin = (int)(10*scale);
				closeParams.topMargin = sideMargin;

				Button closeButton = new Button(context);
				closeButton.setLayoutParams(closeParams);
				closeButton.setId(ID_CLOSE_BUTTON);
				closeButton.setOnClickListener(new View.OnClickListener() {						
					@Override
					public void onClick(View v) {
						// Code 0 marks a plain close; the view is removed first, and nothing is
						// reported when no listener is set.
						removeFromParent(true);
						if(listener != null) listener.onClose(0);
					}
				});
				TnkStyle.CpcAd.Bottom.CloseButton.setStyle(closeButton);
				// A nonzero style background resource takes precedence over the drawable built by
				// AdCpcResources.
				if(TnkStyle.CpcAd.Bottom.CloseButton.background != 0) {
					closeButton.setBackgroundResource(TnkStyle.CpcAd.Bottom.CloseButton.background);
				} else {
					closeButton.setBackgroundDrawable(AdCpcResources.getCloseButtonDrawable(context));
				}
				
				bottomLayout.addView(closeButton);
					
				// The toggle and its label are built only when this setting is on, which decides
				// whether isChecked() can ever return true.
				if(Settings.getShowNoToday(context)) {
					RelativeLayout.LayoutParams checkParams = new RelativeLayout.LayoutParams(controlLine, controlLine);
					checkParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					checkParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					checkParams.leftMargin = (int)(5*scale);
					checkParams.topMargin = sideMargin;
	
					ToggleButton checkButton = new ToggleButton(context);
					checkButton.setLayoutParams(checkParams);
					checkButton.setId(ID_CHECK_BUTTON);
					if(TnkStyle.CpcAd.Bottom.CheckBox.background != 0) {
						checkButton.setBackgroundResource(TnkStyle.CpcAd.Bottom.CheckBox.background);
					} else {
						checkButton.setBackgroundDrawable(AdCpcResources.getCheckButtonDrawable(context));
					}
	
					RelativeLayout.LayoutParams txtParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					txtParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					// The label sits right of the toggle, which relies on the toggle already
					// carrying ID_CHECK_BUTTON.
					txtParams.addRule(RelativeLayout.RIGHT_OF, ID_CHECK_BUTTON);
					txtParams.leftMargin = (int)(5*scale);
					txtParams.topMargin = sideMargin;
				
					TextView txtView = new TextView(context);
					txtView.setLayoutParams(txtParams);
					txtView.setLines(1);
					txtView.setGravity(Gravity.LEFT);
					txtView.setText(Resources.getResources().no_more_today);
					
					TnkStyle.CpcAd.Bottom.CheckBox.setStyle(txtView);
	
					bottomLayout.addView(checkButton);
					bottomLayout.addView(txtView);
				}

			}
			bodyLayout.addView(bottomLayout);
			
			// body , header 와 bottom 사이에 광고 이미지를 보여준다.
			RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// The image area spans only the height between the header and the bottom bar.
			imageLayoutParams.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
			imageLayoutParams.addRule(RelativeLayout.ABOVE, ID_BOTTOM_LAYOUT);
			RelativeLayout imageLayout = new RelativeLayout(context);
			imageLayout.setLayoutParams(imageLayoutParams);
			TnkStyle.CpcAd.Body.setStyle(imageLayout);

			RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ImageView imageView = new ImageView(context);
			imageView.setLayoutParams(imageParams);
			// FIT_XY stretches the bitmap to the exact area without keeping its aspect ratio.
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setId(ID_IMAGE_VIEW);
			// Passing this routes image taps to this view's own onClick implementation.
			imageView.setOnClickListener(this);
			
			imageLayout.addView(imageView);
			bodyLayout.addView(imageLayout);
			rootLayout.addView(bodyLayout);
		}
		
		addView(rootLayout);
		
	}

	
}
