/*
 * Builds one ad row in code: a square logo at the left, centred vertically, with a small badge
 * over its top-left area. To the right sit a one-line title and, below it, a description of up to
 * two lines. Sizes are base numbers multiplied by the session's screenScale, so at scale 2.0 a row
 * is 126 px high and the logo is 96 px square. The numeric view ids let the RelativeLayout rules
 * place the texts relative to the logo and the title, and let the adapter find each child with
 * findViewById.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class CpcAdListItemView extends RelativeLayout {
  /**
   * Base row height before scaling; inflate turns it into pixels with screenScale.
   */
  public static final int AD_ITEM_HEIGHT = 63;
  
  /**
   * Ids 1 to 4 only need to be unique within one row, because lookups start from the row view.
   */
  public static final int ID_LOGO_IMAGE = 3;
  public static final int ID_TITLE_TEXT = 1;
  public static final int ID_DESC_TEXT = 2;
  public static final int ID_BADGE_IMAGE = 4;
  
  private static final int LOGO_IMAGE_WIDTH = 48;
  private static final int LOGO_IMAGE_HEIGHT = 48;
  private static final int BADGE_IMAGE_WIDTH = 20;
  private static final int BADGE_IMAGE_HEIGHT = 20;
  
  
  /**
   * Scaled and truncated in inflate: at scale 1.5, left, top and bottom become 15 px and right
   * becomes 7 px.
   */
  private static final int PADDING_ITEM_BOTTOM = 10;
  private static final int PADDING_ITEM_LEFT = 10;
  private static final int PADDING_ITEM_RIGHT = 5;
  private static final int PADDING_ITEM_TOP = 10;
  
  /**
   * Applied to both texts without scaling, so it stays 15 px on every screen.
   */
  private static final int PADDING_TEXT_LEFT = 15;   // 상단부 TextView좌측 위치
  
  
  /**
   * Static factory used by the adapter. The constructor alone builds the children but sets no row
   * size, padding, click state or background.
   */
  public static CpcAdListItemView inflate(Context context, int position) {
    CpcAdListItemView view = new CpcAdListItemView(context);
    
    SessionInfo sessionInfo = TnkCore.getInstance(context).getSessionInfo();
    float scale = sessionInfo.screenScale;
    
    // Set ListItem layout params
    AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(
        LayoutParams.FILL_PARENT, 
        (int) (AD_ITEM_HEIGHT * scale));
    // A list view expects AbsListView.LayoutParams on its row views.
    view.setLayoutParams(layoutParams);
    
    // Set ListItem padding
    view.setPadding(
        (int) (PADDING_ITEM_LEFT * scale), 
        (int) (PADDING_ITEM_TOP * scale), 
        (int) (PADDING_ITEM_RIGHT * scale), 
        (int) (PADDING_ITEM_BOTTOM * scale));
    
    // Set clickable
    view.setClickable(true);
    
    // Set background drawable
    TnkStyle.AdWall.Item.setStyle(view, position);
    
    return view;
  }

  /**
   * Builds the children at once, so a row is complete before any data is bound to it.
   */
  public CpcAdListItemView(Context context) {
    super(context);
    init(context);
  }
  
  /**
   * Children are added last in the order logo, badge, title, description, and later children draw
   * on top, which puts the badge over the logo.
   */
  private void init(Context context) {
    SessionInfo sessionInfo = TnkCore.getInstance(context).getSessionInfo();
    float scale = sessionInfo.screenScale;
    
    // --------------------------------------------
    // Set Logo Image Layout
    // --------------------------------------------
    LayoutParams params = new LayoutParams(
        (int) (LOGO_IMAGE_WIDTH * scale),
        (int) (LOGO_IMAGE_HEIGHT * scale));
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    params.addRule(RelativeLayout.CENTER_VERTICAL);
    
    ImageView imageView = new ImageView(context);
    imageView.setLayoutParams(params);
    imageView.setId(CpcAdListItemView.ID_LOGO_IMAGE);
    
    // --------------------------------------------
    // Set Badge Icon Layout
    // --------------------------------------------
    params = new LayoutParams(
        (int) (BADGE_IMAGE_WIDTH * scale), 
        (int) (BADGE_IMAGE_HEIGHT * scale));
    params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
    // One-pixel negative margins move the badge slightly up and left of the content area's corner.
    params.leftMargin = -1;
    params.topMargin = -1;
    
    ImageView badgeImageView = new ImageView(context);
    badgeImageView.setLayoutParams(params);
    badgeImageView.setId(CpcAdListItemView.ID_BADGE_IMAGE);
    
    // --------------------------------------------
    // Title Text Layout
    // --------------------------------------------
    params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
    // RIGHT_OF needs the logo's id, set above, so the title starts where the logo ends.
    params.addRule(RelativeLayout.RIGHT_OF, CpcAdListItemView.ID_LOGO_IMAGE);
    
    TextView textView = new TextView(context);
    textView.setLayoutParams(params);
    textView.setLines(1);
    textView.setId(CpcAdListItemView.ID_TITLE_TEXT);
    // The negative top padding of -2 times the scale pulls the title up, for example by 4 px at
    // scale 2.0.
    textView.setPadding((int) PADDING_TEXT_LEFT, (int) (-2 * scale), 0, 0);
    TnkStyle.AdWall.Item.Title.setStyle(textView);
    
    // --------------------------------------------
    // Desc Text Layout
    // --------------------------------------------
    params = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
    // Fills the height left under the title, and CENTER_VERTICAL centres the description within
    // that space.
    params.addRule(RelativeLayout.BELOW, CpcAdListItemView.ID_TITLE_TEXT);
    params.addRule(RelativeLayout.RIGHT_OF, CpcAdListItemView.ID_LOGO_IMAGE);
    
    TextView descTextView = new TextView(context);
    descTextView.setLayoutParams(params);
    descTextView.setGravity(Gravity.CENTER_VERTICAL );
    descTextView.setId(CpcAdListItemView.ID_DESC_TEXT);
    descTextView.setPadding((int) PADDING_TEXT_LEFT, 0, 0, 0);
    // Text longer than two lines is cut at two.
    descTextView.setMaxLines(2);
    descTextView.setGravity(Gravity.CENTER_VERTICAL );
    TnkStyle.AdWall.Item.CorpText.setStyle(descTextView);
    
    // --------------------------------------------------
    // Add all view to layout
    // --------------------------------------------------
    addView(imageView);
    addView(badgeImageView);
    addView(textView);
    addView(descTextView);
  }
}
