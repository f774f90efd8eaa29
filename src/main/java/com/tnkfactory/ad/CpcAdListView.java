/*
 * Builds a dimmed full-screen popup whose centered box stacks a one-line title header, a gray
 * ListView and a bottom bar with a cancel button and optionally an exit button. Everything is
 * built in code with fixed ids, so the getters can find the parts later through findViewById.
 * inflate() is the intended entry point: it makes the view fill its parent, swallows background
 * taps and sets id 99. Both bottom buttons detach the view and report onClose with 0 for cancel or
 * 2 for exit, while closeImmediate() detaches without any report. When the show animation ends,
 * the list's adapter is cast to CpcAdListAdapter and asked to load its entries, so such an adapter
 * must be set by then.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * CPC 광고 목록을 팝업으로 보여주는 뷰. 하단에 취소, 종료 버튼을 둘 수 있다.
 */
public class CpcAdListView extends AbstractAdView {

	/**
	 * Heights and widths here are unscaled units; init() multiplies each by the session's
	 * screenScale and truncates, so with scale 1.5 the bottom bar is 87 px and the header 78 px.
	 */
	private static final int BOTTOM_LAYOUT_HEIGHT = 58;
	private static final int TITLE_TEXT_HEIGHT = 52;
	
	private static final int BOTTOM_BUTTON_WIDTH = 80;
	
	/**
	 * Ids given to the generated views; the RelativeLayout rules BELOW and ABOVE refer to the
	 * header and bottom ids, and the getters look views up by these numbers.
	 */
	private static final int ID_HEADER_LAYOUT 	= 100;
	private static final int ID_BODY_LAYOUT 	= 300;
	private static final int ID_BOTTOM_LAYOUT 	= 200;
	private static final int ID_BOTTOM_CLOSE 	= 201;
	private static final int ID_BOTTOM_EXIT 	= 202;
	private static final int ID_TITLE_TEXT 	= 1;
	private static final int ID_LIST_VIEW 	= 9;
	private static final int ID_CLOSE_BUTTON 	= 2;
	
	public CpcAdListView(Context context, int displayId, int density, boolean useExitButton) {
		super(context);
		init(context, displayId, density, useExitButton);
	}

	/**
	 * Wraps the constructor: the result fills its parent, and the empty click listener makes the
	 * dimmed backdrop consume taps so they do not reach views underneath.
	 */
	public static CpcAdListView inflate(Context context, int displayId, int density, boolean useExitButton) {
		ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
		CpcAdListView instance = new CpcAdListView(context, displayId, density, useExitButton);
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

	/**
	 * Each getter searches this view's subtree by id and returns null when that part was not
	 * built; getBottomExitButton() returns null whenever useExitButton was false.
	 */
	public TextView getTitleView() {
		return (TextView)findViewById(ID_TITLE_TEXT);
	}
	public Button getCloseButton() {
		return (Button)findViewById(ID_CLOSE_BUTTON);
	}	
	public Button getBottomCloseButton() {
		return (Button)findViewById(ID_BOTTOM_CLOSE);
	}	
	public Button getBottomExitButton() {
		return (Button)findViewById(ID_BOTTOM_EXIT);
	}	
	public ListView getListView() {
		return (ListView)findViewById(ID_LIST_VIEW);
	}	
	
	/**
	 * 팝업을 즉시 닫는다.
	 * 닫기 버튼 누른 경우와 달리 리스너 호출이 되지 않는다.
	 */
	public void closeImmediate() {
		AbstractAdView v = this;
		// Removes the view only when its parent is a ViewGroup; a view already detached is left
		// alone, so repeated calls do nothing further.
		if(v.getParent() != null && v.getParent() instanceof ViewGroup) {
			((ViewGroup)v.getParent()).removeView(v);
		}
	}
	
	/**
	 * Popup Ad 를 그린다.
	 */
	private void init(Context context, int displayId, int density, boolean useExitButton) {
		// ARGB color: alpha 0x80 gives a half-transparent gray over the whole screen behind the
		// popup box.
		setBackgroundColor(0x80505050);
		
		// screenScale converts the unit constants to pixels; for example, scale 2.0 turns the
		// 52-unit header into 104 px.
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

			RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(TITLE_TEXT_HEIGHT*scale));
			headerParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			RelativeLayout headerLayout = new RelativeLayout(context);			
			headerLayout.setLayoutParams(headerParams);
			headerLayout.setId(ID_HEADER_LAYOUT);
			{
				RelativeLayout.LayoutParams headerTextParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				headerTextParams.addRule(RelativeLayout.CENTER_VERTICAL);
				headerTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

				TextView headerTextView = new TextView(context);
				headerTextView.setLayoutParams(headerTextParams);
				headerTextView.setLines(1);
				headerTextView.setId(ID_TITLE_TEXT);
				
				headerTextView.setGravity(Gravity.CENTER);
				TnkStyle.CpcAd.Header.setStyle(headerTextView);
				headerLayout.addView(headerTextView);
			}
			bodyLayout.addView(headerLayout);


			// Both branches give the bar ID_BOTTOM_LAYOUT and the cancel button ID_BOTTOM_CLOSE,
			// so the list's ABOVE rule and getBottomCloseButton() work with or without the exit
			// button.
			if(useExitButton) {
				RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(BOTTOM_LAYOUT_HEIGHT*scale));
				
				bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				LinearLayout bottomLayout = new LinearLayout(context);
				bottomLayout.setLayoutParams(bottomParams);
				bottomLayout.setId(ID_BOTTOM_LAYOUT);
				bottomLayout.setOrientation(LinearLayout.HORIZONTAL);

				{
					// Each button starts at 80 units wide with weight 1, so the horizontal
					// LinearLayout splits the spare width equally between the two; the 5 px
					// margins are not scaled and leave a 10 px gap.
					LinearLayout.LayoutParams closeParams = new LinearLayout.LayoutParams((int)(BOTTOM_BUTTON_WIDTH*scale), LayoutParams.FILL_PARENT);
					closeParams.weight = 1;
					closeParams.setMargins(0, 0, 5, 0);
					
					Button closeButton = new Button(context);
					closeButton.setLayoutParams(closeParams);
					closeButton.setId(ID_BOTTOM_CLOSE);
					closeButton.setGravity(Gravity.CENTER);
					closeButton.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							// The view is detached before the listener hears about it, and code 0
							// marks a cancel; nothing is reported when no listener is set.
							removeFromParent(true);
							if(listener != null) listener.onClose(0);
						}
					});
					TnkStyle.CpcAd.Bottom.CancelButton.setStyle(closeButton);
					// A nonzero background resource from TnkStyle wins; otherwise a drawable built
					// by AdCpcResources is used.
					if(TnkStyle.CpcAd.Bottom.CancelButton.background != 0) {
						closeButton.setBackgroundResource(TnkStyle.CpcAd.Bottom.CancelButton.background);
					} else {
						closeButton.setBackgroundDrawable(AdCpcResources.getCancelButtonDrawable(context));
					}
					
					bottomLayout.addView(closeButton);
				}
				
				{
					LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams((int)(BOTTOM_BUTTON_WIDTH*scale), LayoutParams.FILL_PARENT);
					exitParams.weight = 1;
					exitParams.setMargins(5, 0, 0, 0);
					Button exitButton = new Button(context);
					exitButton.setLayoutParams(exitParams);
					exitButton.setId(ID_BOTTOM_EXIT);
					exitButton.setGravity(Gravity.CENTER);
					exitButton.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							removeFromParent(true);
							// Code 2 tells the listener the exit button closed the popup, as
							// opposed to 0 for cancel.
							if(listener != null) listener.onClose(2);
						}
					});
					TnkStyle.CpcAd.Bottom.ExitButton.setStyle(exitButton);
					if(TnkStyle.CpcAd.Bottom.ExitButton.background != 0) {
						exitButton.setBackgroundResource(TnkStyle.CpcAd.Bottom.ExitButton.background);
					} else {
						exitButton.setBackgroundDrawable(AdCpcResources.getExitButtonDrawable(context));
					}
					
					bottomLayout.addView(exitButton);
				}				
				
				TnkStyle.CpcAd.Bottom.setStyle(bottomLayout);
				
				bodyLayout.addView(bottomLayout);
			} else {
				RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int)(BOTTOM_LAYOUT_HEIGHT*scale));
				
				bottomParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
				RelativeLayout bottomLayout = new RelativeLayout(context);
				bottomLayout.setLayoutParams(bottomParams);
				bottomLayout.setId(ID_BOTTOM_LAYOUT);

				{
					// Without an exit button, the single cancel button keeps its 80-unit width and
					// sits at the right end of the bar rather than stretching.
					RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams((int)(BOTTOM_BUTTON_WIDTH*scale), LayoutParams.FILL_PARENT);
					closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					Button closeButton = new Button(context);
					closeButton.setLayoutParams(closeParams);
					closeButton.setId(ID_BOTTOM_CLOSE);
					closeButton.setGravity(Gravity.CENTER);
					closeButton.setOnClickListener(new View.OnClickListener() {						
						@Override
						public void onClick(View v) {
							removeFromParent(true);
							if(listener != null) listener.onClose(0);
						}
					});
					TnkStyle.CpcAd.Bottom.CancelButton.setStyle(closeButton);
					if(TnkStyle.CpcAd.Bottom.CancelButton.background != 0) {
						closeButton.setBackgroundResource(TnkStyle.CpcAd.Bottom.CancelButton.background);
					} else {
						closeButton.setBackgroundDrawable(AdCpcResources.getCancelButtonDrawable(context));
					}
					
					bottomLayout.addView(closeButton);
				}
				
				TnkStyle.CpcAd.Bottom.setStyle(bottomLayout);
				bodyLayout.addView(bottomLayout);
			}

			// header 와 bottom 사이에 ListView 를 담는 영역
			RelativeLayout.LayoutParams listLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			// The list area fills only the space between the header and the bottom bar, which is
			// why both of those carry ids before layout.
			listLayoutParams.addRule(RelativeLayout.BELOW, ID_HEADER_LAYOUT);
			listLayoutParams.addRule(RelativeLayout.ABOVE, ID_BOTTOM_LAYOUT);
			RelativeLayout listLayout = new RelativeLayout(context);
			listLayout.setLayoutParams(listLayoutParams);
			listLayout.setId(ID_BODY_LAYOUT);
			TnkStyle.CpcAd.Body.setStyle(listLayout);

			RelativeLayout.LayoutParams listParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
			ListView listView = new ListView(context);
			listView.setLayoutParams(listParams);
			// A divider drawable is applied only when the style's drawable id is nonzero and its
			// height positive; the height is set regardless, so a height of 0 hides dividers.
			if(TnkStyle.AdWall.dividerDrawable != 0 && 
					TnkStyle.AdWall.dividerHeight > 0) listView.setDivider(context.getResources().getDrawable(TnkStyle.AdWall.dividerDrawable));
			listView.setDividerHeight(TnkStyle.AdWall.dividerHeight);
			listView.setId(ID_LIST_VIEW);
			listView.setBackgroundColor(0xffe5e5e5);
			// Using the list's own opaque gray as its cache color hint keeps the scrolling cache
			// drawn in the same color as the background.
			listView.setCacheColorHint(0xffe5e5e5);
			
			listLayout.addView(listView);
			bodyLayout.addView(listLayout);
			rootLayout.addView(bodyLayout);
		}
		
		addView(rootLayout);
	}

	/**
	 * 광고 표시 애니메이션이 끝나면 ListView 의 목록을 불러온다. 
	 */
	protected void onShowAnimationEnd() {
		((CpcAdListAdapter)getListView().getAdapter()).loadList();
	}	
	
	protected void requestServerOnClick() {
	}
	
}
