package com.tnkfactory.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * <pre>
 * 
 * 패키지 접근가능하고 내부에서만 사용되는 클래스
 * 
 * </pre>
 */
class AdWallView extends RelativeLayout
{
	public final static int ID_TITLE_TEXT = 1;	
	
	public final static int ID_AD_LIST	= 2;
	
	public final static int ID_BOTTOM_TEXT = 3;

	private AdHeaderItemView headerView = null;
	
	public AdWallView(Context context)
	{
		super(context);
		
		init(context);
	}
	
	public static AdWallView inflate(Context context)
	{
		AdWallView v = new AdWallView(context);
		v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		TnkStyle.AdWall.setStyle(v);
		
		return v;
	}
	
	public AdHeaderItemView getHeaderView()
	{
		return headerView;
	}
	
	private void init(Context context)
	{
		float screenDensityRatio = TnkCore.getInstance(context).getSessionInfo().screenScale;
		
		/*
		 * 타이틀 바. 리스트 밖에 있으므로 스크롤에 따라 움직이지 않는다.
		 */
		TextView txtTitle = new TextView(context);
		// Header height is scaled by the session's screen scale and truncated to int; height 40 at
		// scale 1.5 gives 60 pixels.
		RelativeLayout.LayoutParams txtTitleLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, (int) (TnkStyle.AdWall.Header.height * screenDensityRatio));
		txtTitleLayoutParams.addRule(ALIGN_PARENT_TOP);
		txtTitle.setLayoutParams(txtTitleLayoutParams);
		txtTitle.setPadding(0, 5, 0, 8);
		txtTitle.setId(ID_TITLE_TEXT);
		txtTitle.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		TnkStyle.AdWall.Header.setStyle(txtTitle);

		/*
		 * 리스트 하단의 저작권 문구.
		 */
		AbsListView.LayoutParams lp = new AbsListView.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		
		TextView txtCopyRight = new TextView(context);
		txtCopyRight.setLayoutParams(lp);
		txtCopyRight.setId(ID_BOTTOM_TEXT);
		txtCopyRight.setPadding(5, 5, 5, 5);
		txtCopyRight.setText(Resources.getResources().detail_bottom +" " + Constants.VERSION_NUMBER);
		TnkStyle.AdWall.CopyRight.setStyle(txtCopyRight);
		
		/*
		 * 광고 리스트.
		 */
		ListView listView = new ListView(context);
		LayoutParams listViewLayoutParams = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		listViewLayoutParams.addRule(RelativeLayout.BELOW, ID_TITLE_TEXT);
		listViewLayoutParams.addRule(RelativeLayout.ABOVE, ID_BOTTOM_TEXT);
		listView.setLayoutParams(listViewLayoutParams);
		listView.setPadding(0, 5, 0, 5);
		
		// 나눔선
		if(TnkStyle.AdWall.dividerDrawable != 0 && TnkStyle.AdWall.dividerHeight > 0)
		{
			listView.setDivider( context.getResources().getDrawable(TnkStyle.AdWall.dividerDrawable)); 
		}
		listView.setDividerHeight(TnkStyle.AdWall.dividerHeight);
		
		listView.setId(ID_AD_LIST);
		// A transparent cache color hint lets the list's background show through while it scrolls.
		listView.setCacheColorHint(0);
		
		// Header and footer are added before any adapter is attached, which older ListView
		// versions require for header views.
		listView.addFooterView(txtCopyRight);
		headerView = AdHeaderItemView.inflate(context);
		listView.addHeaderView(headerView);
		
		addView(txtTitle);
		addView(listView);
	}
}
