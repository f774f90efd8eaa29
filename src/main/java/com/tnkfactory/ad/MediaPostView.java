/*
 * Builds a full-screen panel in code: a header card with a logo beside a title and a subtitle, and
 * a footer with an instruction line above two side-by-side buttons. inflate creates the root and
 * sets its vertical orientation, size and background, while init, run from the constructor, adds
 * all the children. The public ID constants are the view ids assigned here, so callers fill in
 * text, images and click handlers by looking views up with them. Only the logo is scaled by the
 * session's screenScale; every padding and margin constant is a raw pixel value.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class MediaPostView extends LinearLayout {
	/**
	 * These ids are set on the child views in init so that callers can find the views with
	 * findViewById.
	 */
	public static final int ID_TITLE_TEXT = 1;
	public static final int ID_DESC_TEXT = 2;
	public static final int ID_LOGO_IMAGE = 3;
	public static final int ID_HEADER_VIEW = 4;
	public static final int ID_DETAIL_TEXT = 5;
	public static final int ID_INST_TEXT = 6;
	public static final int ID_BUTTON_1 = 7;
	public static final int ID_BUTTON_2 = 8;
	
	/**
	 * Padding and margin values, in pixels, passed unscaled to setPadding and to the margins.
	 */
	private static final int PADDING_UPPER_TOP = 50;
	private static final int PADDING_UPPER_BOTTOM = 50;
	private static final int PADDING_UPPER_LEFT = 30;
	private static final int PADDING_UPPER_RIGHT = 30;
	private static final int PADDING_LOWER_LEFT = 30;
	private static final int PADDING_LOWER_RIGHT = 30;
	private static final int PADDING_ITEM_TOP = 10;
	private static final int PADDING_ITEM_BOTTOM = 10;
	private static final int PADDING_ITEM_LEFT = 10;
	private static final int PADDING_ITEM_RIGHT = 5;
	private static final int PADDING_TITLE_TEXT_TOP = 15;
	private static final int PADDING_TEXT_LEFT = 15;
	private static final int PADDING_DESC_TEXT_BOTTOM = 15;
	private static final int LOGO_IMAGE_WIDTH = 72;
	private static final int LOGO_IMAGE_HEIGHT = 72;
	private static final int PADDING_BUTTON_GROUP = 10;
	
	/**
	 * Opaque ARGB colors for the instruction text and the panel background.
	 */
	private static final int INSTRUCTION_TEXT_COLOR = 0xFF303030;
	private static final int DEFAULT_BG_COLOR = 0xFFEAEAEA;
	
	/**
	 * Create the panel through this method rather than the constructor. Orientation, MATCH_PARENT
	 * size and background are set only here, and a LinearLayout built any other way stays
	 * horizontal, which would place header and footer side by side.
	 */
	public static MediaPostView inflate(Context context) {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		MediaPostView view = new MediaPostView(context);
		view.setOrientation(VERTICAL);
		view.setLayoutParams(params);
		view.setBackgroundColor(DEFAULT_BG_COLOR);
		
		return view;
	}

    public MediaPostView(Context context) {
        super(context);
        init(context);
    }
    
    private void init(Context context) {
    	// screenScale sizes the logo: at 2.0, the 72 × 72 logo becomes 144 × 144 pixels.
    	float scale = TnkCore.getInstance(context).getSessionInfo().screenScale;
    	
    	RelativeLayout headerWrapper, footerWrapper;
    	RelativeLayout headerView;
    	ImageView logoImage;
    	TextView titleText, descText, instText;
    	Button btn1, btn2;
    	LinearLayout footerView;
    	
    	LayoutParams params;
    	RelativeLayout.LayoutParams rparams1, rparams2, rparams3, rparams4, rparams5;
    	
    	// Header and footer wrappers both get height 100 and weight 1, so the vertical root gives
    	// them equal shares of its height.
    	params = new LayoutParams(LayoutParams.MATCH_PARENT, 100);
    	params.weight = 1;
    	headerWrapper = new RelativeLayout(context);
    	headerWrapper.setLayoutParams(params);
    	headerWrapper.setPadding(PADDING_UPPER_LEFT, PADDING_UPPER_TOP, PADDING_UPPER_RIGHT, PADDING_UPPER_BOTTOM);
    	
    	rparams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	rparams1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	headerView = new RelativeLayout(context);
    	headerView.setLayoutParams(rparams1);
    	headerView.setPadding(PADDING_ITEM_LEFT, PADDING_ITEM_TOP, PADDING_ITEM_RIGHT, PADDING_ITEM_BOTTOM);
    	headerView.setId(ID_HEADER_VIEW);
    	TnkStyle.AdWall.Dialog.Header.setStyle(headerView);
    	
    	rparams2 = new RelativeLayout.LayoutParams((int)(LOGO_IMAGE_WIDTH * scale), (int)(LOGO_IMAGE_HEIGHT * scale));
    	rparams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    	rparams2.addRule(RelativeLayout.CENTER_VERTICAL);
    	logoImage = new ImageView(context);
    	logoImage.setLayoutParams(rparams2);
    	logoImage.setId(ID_LOGO_IMAGE);
    	headerView.addView(logoImage);
    	
    	rparams3 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	rparams3.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	// RIGHT_OF and ALIGN_BOTTOM find the logo by ID_LOGO_IMAGE, so the logo must keep that id
    	// and stay in the same RelativeLayout.
    	rparams3.addRule(RelativeLayout.RIGHT_OF, ID_LOGO_IMAGE);
    	titleText = new TextView(context);
    	titleText.setLayoutParams(rparams3);
    	titleText.setId(ID_TITLE_TEXT);
    	titleText.setPadding(PADDING_TEXT_LEFT, PADDING_TITLE_TEXT_TOP, 0, 0);
    	TnkStyle.AdWall.Dialog.Header.Title.setStyle(titleText);
    	headerView.addView(titleText);
    	
    	rparams4 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	// The subtitle lines up with the logo's bottom edge while the title sits at the top, so
    	// the two texts span the logo's height.
    	rparams4.addRule(RelativeLayout.ALIGN_BOTTOM, ID_LOGO_IMAGE);
    	rparams4.addRule(RelativeLayout.RIGHT_OF, ID_LOGO_IMAGE);
    	descText = new TextView(context);
    	descText.setLayoutParams(rparams4);
    	descText.setId(ID_DESC_TEXT);
    	descText.setPadding(PADDING_TEXT_LEFT, 0, 0, PADDING_DESC_TEXT_BOTTOM);
    	TnkStyle.AdWall.Dialog.Header.Subtitle.setStyle(descText);
    	headerView.addView(descText);
    	
    	headerWrapper.addView(headerView);
    	
    	params = new LayoutParams(LayoutParams.MATCH_PARENT, 100);
    	params.weight = 1;
    	footerWrapper = new RelativeLayout(context);
    	footerWrapper.setLayoutParams(params);
    	
    	rparams5 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	rparams5.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    	instText = new TextView(context);
    	instText.setLayoutParams(rparams5);
    	instText.setId(ID_INST_TEXT);
    	// Left padding is 4 × 10 = 40 px, wider than the 30 px on the right.
    	instText.setPadding(PADDING_BUTTON_GROUP * 4, 0, PADDING_LOWER_RIGHT, 0);
    	instText.setTextColor(INSTRUCTION_TEXT_COLOR);
    	
    	footerWrapper.addView(instText);
    	
    	rparams1 = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    	// Places the footer row below the instruction text by id. rparams1 is a new object here,
    	// not the header's params.
    	rparams1.addRule(RelativeLayout.BELOW, ID_INST_TEXT);
    	footerView = new LinearLayout(context);
    	footerView.setOrientation(LinearLayout.HORIZONTAL);
    	footerView.setGravity(Gravity.CENTER_VERTICAL);
    	// Gives 30 px on every side: the top reuses the left value and the bottom reuses the right
    	// value.
    	footerView.setPadding(PADDING_LOWER_LEFT, PADDING_LOWER_LEFT, PADDING_LOWER_RIGHT, PADDING_LOWER_RIGHT);
    	footerView.setLayoutParams(rparams1);
    	
    	// Both buttons share this one params object. Width 100 and weight 1 each give them equal
    	// widths, with 10 px margins on both sides of each.
    	params = new LayoutParams(100, LayoutParams.WRAP_CONTENT);
    	params.weight = 1;
    	params.leftMargin = PADDING_BUTTON_GROUP;
    	params.rightMargin = PADDING_BUTTON_GROUP;
    	btn1 = new Button(context);
    	btn1.setId(ID_BUTTON_1);
    	btn1.setLayoutParams(params);
    	TnkStyle.AdWall.Dialog.Button.setStyle(btn1);
    	footerView.addView(btn1);
    	
    	btn2 = new Button(context);
    	btn2.setId(ID_BUTTON_2);
    	btn2.setLayoutParams(params);
    	TnkStyle.AdWall.Dialog.Button.setStyle(btn2);
    	footerView.addView(btn2);
    	
    	footerWrapper.addView(footerView);
    	
    	// Order matters in the vertical root: the header is added above the footer.
    	addView(headerWrapper);
    	addView(footerWrapper);
    }
    
    
}
