/*
 * Builds one ad-wall list row in code: a logo on the left with a badge over its top-left corner,
 * and to its right a title, company text, a coin icon with a description, and a status tag. Most
 * sizes are given in dp and multiplied by the session's screenScale, though some paddings and
 * margins stay in raw pixels. Each child gets a fixed id from 1 to 7, so RelativeLayout rules can
 * refer to siblings and callers can look the children up. inflate gives a row sized for a list
 * with its group style applied.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.view.Gravity;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AdItemView extends RelativeLayout {
    
    /**
     * 기본 광고 아이템의 높이
     */
    public static final int DEFAULT_AD_ITEM_HEIGHT = 72;

    /**
     * These ids must stay distinct among the children, because the RIGHT_OF, BELOW and ABOVE rules
     * in init refer to them.
     */
    public static final int ID_TITLE_TEXT = 1;
    public static final int ID_DESC_TEXT = 2;
    public static final int ID_LOGO_IMAGE = 3;
    public static final int ID_STAT_BUTTON = 4;
    public static final int ID_CORP_TEXT = 5;
    public static final int ID_BADGE_IMAGE = 6;
    public static final int ID_COIN_IMAGE = 7;

    private static final int PADDING_ITEM_BOTTOM = 10;
    private static final int PADDING_ITEM_LEFT = 10;
    private static final int PADDING_ITEM_RIGHT = 5;
    private static final int PADDING_ITEM_TOP = 10;

    private static final int PADDING_TEXT_LEFT = 15;

    private static final int PADDING_TEXT_BOTTOM = 5;

    /**
     * Minimum tag width in dp, converted to pixels with the density where it is used.
     */
    private static final int STATE_TAG_MINWIDTH = 34;

    //  로고 이미지의 너비, 높이
    private static final int LOGO_IMAGE_WIDTH = 52;
    private static final int LOGO_IMAGE_HEIGHT = 52;
    
    //  뱃지 이미지의 너비, 높이
    private static final int BADGE_IMAGE_WIDTH = 20;
    private static final int BADGE_IMAGE_HEIGHT = 20;
    
    //  코인 이미지의 너비, 높이
    private static final int COIN_IMAGE_WIDTH = 12;
    private static final int COIN_IMAGE_HEIGHT = 12;
    
    public static AdItemView inflate(Context context, int groupId) {
        AdItemView adItemView = new AdItemView(context);
        float density = TnkCore.getInstance(context).getSessionInfo().screenScale;
        int height = TnkStyle.AdWall.Item.height;
        // A styled height of 0 or less falls back to 72; with density 1.5 the row is (int)(72 x
        // 1.5) = 108 px tall.
        if (height <= 0) height = DEFAULT_AD_ITEM_HEIGHT;
        adItemView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, (int)(height * density)));
        // Casting truncates, so a right padding of 5 x 1.5 = 7.5 becomes 7 px.
        adItemView.setPadding((int)(PADDING_ITEM_LEFT * density), (int)(PADDING_ITEM_TOP * density), (int)(PADDING_ITEM_RIGHT * density), (int)(PADDING_ITEM_BOTTOM * density));
        TnkStyle.AdWall.Item.setStyle(adItemView, groupId);
        return adItemView;
    }

    public AdItemView(Context context) {
        super(context);
        init(context);
    }

    /**
     * 아이템 뷰 초기화.
     * @param context
     */
    private void init(Context context) { 
        // Reads the same session density as inflate, so the constructor sizes its children
        // correctly without inflate.
        float density = TnkCore.getInstance(context).getSessionInfo().screenScale;
        // 1. 로고 이미지
        RelativeLayout.LayoutParams logoImageLayoutParams = new RelativeLayout.LayoutParams((int)(LOGO_IMAGE_WIDTH * density), (int)(LOGO_IMAGE_HEIGHT * density));
        logoImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The logo is centered vertically, while the text columns hang from the row's top and
        // bottom edges.
        logoImageLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);
        ImageView logoImageView = new ImageView(context);
        logoImageView.setLayoutParams(logoImageLayoutParams);
        logoImageView.setId(ID_LOGO_IMAGE);
        this.addView(logoImageView);
        
        // 2. 뱃지 이미지
        RelativeLayout.LayoutParams badgeLayoutParams = new RelativeLayout.LayoutParams((int)(BADGE_IMAGE_WIDTH * density), (int)(BADGE_IMAGE_HEIGHT * density));
        badgeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        // The -1 margins move the badge one pixel past the logo's top-left edge; because it is
        // added after the logo, it is drawn over it.
        badgeLayoutParams.topMargin = badgeLayoutParams.leftMargin = -1;
        ImageView badgeImageView = new ImageView(context);
        badgeImageView.setLayoutParams(badgeLayoutParams);
        badgeImageView.setId(ID_BADGE_IMAGE);
        this.addView(badgeImageView);
        
        // 3. 제목 텍스트
        RelativeLayout.LayoutParams titleTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        titleTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        // Placing the title RIGHT_OF the logo keeps it from overlapping the logo, and the
        // FILL_PARENT width takes the rest of the row.
        titleTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, ID_LOGO_IMAGE);
        TextView titleTextView = new TextView(context);
        titleTextView.setLayoutParams(titleTextLayoutParams);
        titleTextView.setLines(1);
        titleTextView.setId(ID_TITLE_TEXT);
        // The left padding is in raw pixels, while the top is -3 dp, which pulls the text up
        // toward the row's top edge.
        titleTextView.setPadding(PADDING_TEXT_LEFT, (int)(-3 * density), 0, 0);
        TnkStyle.AdWall.Item.Title.setStyle(titleTextView);
        this.addView(titleTextView);

        // 4. 코인 이미지
        RelativeLayout.LayoutParams coinImageLayoutParams = new RelativeLayout.LayoutParams((int)(COIN_IMAGE_WIDTH * density), (int)(COIN_IMAGE_HEIGHT * density));
        coinImageLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        coinImageLayoutParams.addRule(RelativeLayout.RIGHT_OF, ID_LOGO_IMAGE);
        coinImageLayoutParams.leftMargin = PADDING_TEXT_LEFT;
        // Lifts the coin 1 dp above the bottom edge, truncated to whole pixels.
        coinImageLayoutParams.bottomMargin = (int)(density);
        ImageView coinImageView = new ImageView(context);
        coinImageView.setLayoutParams(coinImageLayoutParams);
        coinImageView.setId(ID_COIN_IMAGE);
        this.addView(coinImageView);
        
        // 5. 설명 텍스트
        RelativeLayout.LayoutParams descTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        descTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Anchored to the coin rather than the logo, so the description starts after the coin
        // icon.
        descTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, ID_COIN_IMAGE);
        TextView descTextView = new TextView(context);
        descTextView.setLayoutParams(descTextLayoutParams);
        descTextView.setId(ID_DESC_TEXT);
        descTextView.setPadding(7, 0, 0, 0);
        TnkStyle.AdWall.Item.Subtitle.setStyle(descTextView);
        this.addView(descTextView);
        
        // 6. CORP 설명 텍스트
        RelativeLayout.LayoutParams corpTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
        // Placed BELOW the title and ABOVE the description, the corp text fills the space between
        // them and is centered vertically in it.
        corpTextLayoutParams.addRule(RelativeLayout.BELOW, ID_TITLE_TEXT);
        corpTextLayoutParams.addRule(RelativeLayout.ABOVE, ID_DESC_TEXT);
        corpTextLayoutParams.addRule(RelativeLayout.RIGHT_OF, ID_LOGO_IMAGE);
        TextView corpTextView = new TextView(context);
        corpTextView.setLayoutParams(corpTextLayoutParams);
        corpTextView.setGravity(Gravity.CENTER_VERTICAL);
        corpTextView.setId(ID_CORP_TEXT);
        corpTextView.setPadding(PADDING_TEXT_LEFT, 0, 0, 0);
        TnkStyle.AdWall.Item.CorpText.setStyle(corpTextView);
        this.addView(corpTextView);
        
        // 7. TAG 
        RelativeLayout.LayoutParams tagLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        tagLayoutParams.addRule(RelativeLayout.BELOW, ID_TITLE_TEXT);
        // Right-aligned under the title and added last, so it is drawn on top of the right end of
        // the full-width corp text.
        tagLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TextView tagTextView = new TextView(context);
        tagTextView.setLayoutParams(tagLayoutParams);
        tagTextView.setId(ID_STAT_BUTTON);
        tagTextView.setGravity(Gravity.CENTER);
        tagTextView.setMinWidth((int)(STATE_TAG_MINWIDTH * density));
        TnkStyle.AdWall.Item.Tag.setStyle(tagTextView);
        this.addView(tagTextView);
    }

}
