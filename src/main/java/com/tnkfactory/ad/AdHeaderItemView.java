/*
 * Builds a list section header: a relative layout holding one single-line title styled by the
 * TnkStyle section settings. inflate adds list-row layout params, padding and the section style;
 * the constructor alone only adds the title.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.text.TextUtils;
import android.widget.AbsListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

class AdHeaderItemView extends RelativeLayout {

    public static final int ID_TITLE_TEXT = 1;

    private static final int PADDING_ITEM_BOTTOM = 5;
    private static final int PADDING_ITEM_LEFT = 10;
    private static final int PADDING_ITEM_RIGHT = 5;
    private static final int PADDING_ITEM_TOP = 5;

    private static final int PADDING_TEXT_LEFT = 5;

    /**
     * This padding is in raw pixels and is not multiplied by screen density the way AdItemView
     * does it.
     */
    public static AdHeaderItemView inflate(Context context) {
        AdHeaderItemView headerView = new AdHeaderItemView(context);
        headerView.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
        headerView.setPadding(PADDING_ITEM_LEFT, PADDING_ITEM_TOP, PADDING_ITEM_RIGHT, PADDING_ITEM_BOTTOM);
        TnkStyle.AdWall.Section.setStyle(headerView);
        return headerView;
    }

    public AdHeaderItemView(Context context) {
        super(context);
        this.init(context);
    }

    private void init(Context context) {
        // 제목 텍스트
        RelativeLayout.LayoutParams titleTextLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        titleTextLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        TextView titleTextView = new TextView(context);
        titleTextView.setSingleLine(true);
        // Single line plus horizontal scrolling and MARQUEE ellipsizing let an over-long title
        // scroll instead of wrapping; a repeat limit of -1 repeats it without end.
        titleTextView.setHorizontallyScrolling(true);
        titleTextView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        titleTextView.setMarqueeRepeatLimit(-1);
        titleTextView.setLayoutParams(titleTextLayoutParams);
        // Id 1 lets callers fetch the title with findViewById; it only has to be unique among this
        // view's children.
        titleTextView.setId(ID_TITLE_TEXT);
        titleTextView.setPadding(PADDING_TEXT_LEFT, 0, 0, 0);
        TnkStyle.AdWall.Section.Title.setStyle(titleTextView);
        this.addView(titleTextView);
    }

}
