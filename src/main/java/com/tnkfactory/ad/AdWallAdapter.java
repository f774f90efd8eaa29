/*
 * Supplies the rows of an ad list to a ListView and fills each row view from them. The constructor
 * and reloadList reset the reload flag in Settings and ask the ServiceTask for the offer list. The
 * callback hands the result to setAdList, which filters it, notifies the list and writes the
 * header message into the header view. updateList re-runs the same filter on the rows already
 * held. setHeaderView has to be called before the first result arrives, because setAdList reads
 * headerView directly.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tnkfactory.framework.vo.ValueObject;

import java.text.MessageFormat;
import java.util.Set;

/**
 * <pre>
 * 
 * 어댑터 클래스.
 * 
 * </pre>
 */
class AdWallAdapter extends BaseAdapter
{
	private Context			context		= null;

	private ValueObject		adVO		= null;

	private AdIconLoader	iconLoader	= null;

	private AdHeaderItemView headerView = null;

	private ServiceTask serviceTask = null;
	
	/**
	 * Casts the service result to ValueObject, so any other result type fails with
	 * ClassCastException before setAdList runs.
	 */
	private ServiceCallback serviceCallback = new ServiceCallback()
	{
		
		@Override
		public void onReturn(Context context, Object result)
		{
			setAdList((ValueObject)result);
		}
	};
	
	/**
	 * 생성자.
	 * 
	 * @param context
	 * @param iconLoader
	 */
	public AdWallAdapter(Context context, AdIconLoader iconLoader)
	{
		this.context	= context;
		this.iconLoader = iconLoader;
		
		serviceTask = TnkCore.getInstance(context).serviceTask();
		Settings.resetAdWallReload(context);
		
		serviceTask.getOfferList(context, serviceCallback);
	}

	/**
	 * 광고 목록을 다시 읽음.
	 * 
	 */
	public void reloadList()
	{
		Settings.resetAdWallReload(context);
		serviceTask.getOfferList(context, serviceCallback);
	}
	
	public void setHeaderView(AdHeaderItemView view)
	{
		this.headerView = view;
	}
	
	/**
	 * 광고 목록을 설정함.
	 * 
	 * @param adVO
	 */
	public void setAdList(ValueObject adVO)
	{
		String headerText = null;
		// On null or empty input adVO is left as it was, so the list keeps showing the earlier
		// rows while the header falls back to the default text.
		if(adVO != null && adVO.size() > 0)
		{
			headerText = adVO.getString("header_msg", Resources.getResources().default_desc);
			this.adVO = filterAdList(adVO);
			notifyDataSetChanged();
		}
		else
		{
			headerText = Resources.getResources().default_desc;
			notifyDataSetChanged();
		}
		
		// Second fallback in case the header lookup itself produced null.
		if(headerText == null)
		{
			headerText = Resources.getResources().default_desc;
		}
		
		TextView titleView = (TextView) headerView.findViewById(AdWallView.ID_TITLE_TEXT);
		titleView.setText(headerText);
		titleView.setSelected(true);
	}
	
	// 패키지 설치 여부 확인용 함수
	public boolean isInstalledPackage(String packageName)
	{
		return Utils.isPackageInstalled(context, packageName);
	}

	/**
	 * 광고 목록을 갱신함.
	 * 
	 */
	public void updateList()
	{
		// Filters the rows already kept, so this pass can only drop rows; dropped rows return only
		// after a reload.
		if(adVO != null && adVO.size() > 0)
		{
			this.adVO = filterAdList(adVO);
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Keeps a row only if its app is not hidden. With inst_amt > 0 the row stays if market info
	 * was saved or the package is not installed. Otherwise, with run_amt or actn_amt > 0, it stays
	 * if market info was saved, no_inst is "N" (the default), or the package is not installed.
	 * Rows with all three amounts 0 always stay. Example: inst_amt 100, installed, no market info
	 * is dropped; with market info it is kept and tagged.
	 */
	private ValueObject filterAdList(ValueObject orgVO)
	{
		Set<Long>	hiddenApps	= Settings.getHiddenApps(context);
		
		
		long appId;
		String pkgName;
        int instAmt;
        int runAmt;
        int actionAmt;
        
        boolean installed;
        String mktInfo;
        
        ValueObject newList = new ValueObject();
        
        Log.d("tnkad", String.valueOf(orgVO));
        
		for(int i = 0; i < orgVO.size(); i++)
		{
			ValueObject row = orgVO.getRowAsVo(i);
			
			appId	= row.getLong("app_id");
			pkgName = row.getString("app_pkg");
			instAmt = row.getInt("inst_amt", 0);
			runAmt = row.getInt("run_amt", 0);
			actionAmt = row.getInt("actn_amt", 0);
			
			// Install state and market info are looked up for every row, hidden ones included.
			installed = Utils.isPackageInstalled(context, pkgName);
			mktInfo = Settings.getUserJoinedAppMarketInfo(context, appId);
			
			if(!hiddenApps.contains(appId))
			{
				if(instAmt > 0)
				{
					if(mktInfo != null) //이전에 이용자가 마켓 가입을 했음
					{
						// Tags the row object itself; getView reads this key to show the confirm
						// tag. Only this branch sets it.
						row.set("etc_mkt_info", mktInfo);
						newList.add(row);
					}
					else
					{
						if(!installed)
						{
							newList.add(row);
						}
					}
				}
				else
				{
					if(runAmt > 0 || actionAmt > 0)
					{
						String noInst = row.getString("no_inst", "N");
						if(mktInfo != null) //이전에 이용자가 마켓 가입을 했음
						{
							newList.add(row);
						}
						else
						{
							if("N".equals(noInst))
							{
								newList.add(row);
							}
							else
							{
								if(!installed)
								{
									newList.add(row);
								}
							}
						}
					}
					else
					{
						newList.add(row);
					}
				}
			}
		}
		Log.d("tnkad", String.valueOf(newList));
		return newList;
	}

	@Override
	public int getCount()
	{
		return adVO == null ? 0 : adVO.size();
	}

	@Override
	public Object getItem(int position)
	{
		ValueObject row = null;
		
		// Out-of-range or empty lookups return null, and getView then returns the row view
		// unfilled.
		if(adVO != null && adVO.size() > 0 && position < adVO.size())
		{
			row = adVO.getRowAsVo(position); 
		}
		
		return row;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getViewTypeCount()
	{
		// Even and odd positions are separate view types, so ListView only reuses a row view for a
		// position of the same parity.
		return 2;
	}

	@Override
	public int getItemViewType(int position)
	{
		return position % 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		if(convertView == null)
		{
			// The position is passed on creation only; a recycled view keeps whatever inflate did
			// for its first position, which matches by parity.
			convertView = AdItemView.inflate(context, position);
		}
		
		ValueObject item = (ValueObject)getItem(position);
		Log.d("tnkad", String.valueOf(item));
		if(item == null || item.size() == 0) 
		{
			return convertView;
		}

		/*
		 * 앱 이름 
		 */
		TextView title = (TextView) convertView.findViewById(AdItemView.ID_TITLE_TEXT);
		title.setText(item.getString("app_nm"));
		
		/*
		 * 셀러명
		 */
		TextView seller = (TextView) convertView.findViewById(AdItemView.ID_CORP_TEXT);
		seller.setText(item.getString("corp_desc", ""));
		
		/*
		 * coin icon
		 */
		ImageView coinIcon = (ImageView) convertView.findViewById(AdItemView.ID_COIN_IMAGE);
		// A nonzero resource id from TnkStyle wins; zero means the drawable built by
		// getCoinIconDrawable is used.
		if(TnkStyle.AdWall.Item.coinIconDrawable != 0)
		{
			coinIcon.setImageResource(TnkStyle.AdWall.Item.coinIconDrawable);
		}
		else
		{
			coinIcon.setImageDrawable(TnkStyle.getCoinIconDrawable(context));
		}
		/*
		 * 포인트 
		 */
		TextView point = (TextView) convertView.findViewById(AdItemView.ID_DESC_TEXT);
		String pntAmt = item.getString("pnt_amt");
		// The amount is run through formatCurrency and passed with pnt_unit as the first and
		// second arguments of the point_desc MessageFormat pattern.
		point.setText(MessageFormat.format(Resources.getResources().point_desc, Resources.getResources().formatCurrency(pntAmt), item.getString("pnt_unit")));

		/*
		 * 앱 아이콘 
		 */
		long appId = item.getLong("app_id");
		long updtDt = item.getLong("updt_dt");
		ImageView icon = (ImageView) convertView.findViewById(AdItemView.ID_LOGO_IMAGE);
		iconLoader.loadPhoto(icon, appId, updtDt);
		
		/*
		 * 유료/무료
		 */
		TextView txt = (TextView) convertView.findViewById(AdItemView.ID_STAT_BUTTON);
		// Rows tagged by filterAdList show the confirm tag; the rest show free when free_yn is
		// "Y", paid otherwise.
		if(item.get("etc_mkt_info") != null) //이미 있는 거면 인증으로 바꾼다. 
		{
			txt.setText(Resources.getResources().os_app_confirm);
			TnkStyle.AdWall.Item.Tag.Confirm.setStyle(txt);
		}
		else
		{
			if("Y".equals(item.getString("free_yn")))
			{
				txt.setText(Resources.getResources().os_app_free);
				TnkStyle.AdWall.Item.Tag.Free.setStyle(txt);
			}
			else
			{
				txt.setText(Resources.getResources().os_app_paid);
				TnkStyle.AdWall.Item.Tag.Paid.setStyle(txt);
			}
		}

		
		/*
		 * new / best 배지
		 */
		ImageView badge = (ImageView)convertView.findViewById(AdItemView.ID_BADGE_IMAGE);
		int badgeTag = item.getInt("badge_tag", 0);
		// Every path sets or clears the badge, because a recycled view may still hold the previous
		// row's badge.
		if(badgeTag == Constants.BADGE_NEW)
		{
			if(TnkStyle.AdWall.Item.badgeNewDrawable != 0)
			{
				badge.setImageResource(TnkStyle.AdWall.Item.badgeNewDrawable);
			}
			else
			{
				badge.setImageDrawable(null);
			}
		}
		else if(badgeTag == Constants.BADGE_BEST)
		{
			if(TnkStyle.AdWall.Item.badgeBestDrawable != 0)
			{
				badge.setImageResource(TnkStyle.AdWall.Item.badgeBestDrawable);
			}
			else
			{
				badge.setImageDrawable(null);
			}
		}
		else
		{
			badge.setImageDrawable(null);
		}
		
		return convertView;
	}
}
