/*
 * Fills a list view with CPC ads and opens an ad's link when a row is clicked. loadList asks the
 * shared ServiceTask for the ad list, and its callback stores the reply through setAdList,
 * refreshes the rows and starts a background task. That task fetches each ad's logo, caches it in
 * AdIconCache and pushes it into the visible row whose tag is that ad's id. getView builds or
 * reuses a CpcAdListItemView per position and tags it with the app id, which both the logo task
 * and onClick rely on. A click requests the ad's URL, and the reply tells the listener, closes the
 * list view and starts a VIEW intent. setAdListView must be called before a list or URL reply
 * arrives, since both callbacks use that view.
 */
package com.tnkfactory.ad;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.tnkfactory.framework.vo.ValueObject;

/**
 * Registered as each new row's click listener in getView; onItemClick covers the case where the
 * list view reports item clicks itself.
 */
public class CpcAdListAdapter extends BaseAdapter 
    implements AdapterView.OnItemClickListener, View.OnClickListener {

  private Context context = null;
  /**
   * The last non-empty ad list, read by position. It stays null until the first non-empty reply,
   * which keeps getCount at 0.
   */
  private ValueObject adVO = null;
  /**
   * The owning popup view: setAdList uses its list, and the URL callback closes it, so it must be
   * set first.
   */
  private CpcAdListView adListView = null;
  /**
   * Shared task from TnkCore; doClickProcess fetches it again before each URL request, and the
   * logo task calls it from its worker thread.
   */
  private ServiceTask serviceTask = null;
  private TnkAdListener listener = null;
  // --------------------------------------------
  private ServiceCallback serviceCallback = new ServiceCallback() {
    @Override 
    public void onReturn(Context context, Object response) {
      // A null or empty reply is ignored by setAdList, so the current rows stay.
      setAdList((ValueObject) response);
    }
  };
  /**
   * Reply to getCpcUrl; the response is the ad's URL string.
   */
  private ServiceCallback urlServiceCallback = new ServiceCallback() {
    @SuppressWarnings("deprecation")
    @Override 
    public void onReturn(Context context, Object response) {
      // 웹뷰 닫는다.
      if (listener != null) {
        // The listener hears about the close, with code 1, before the view is closed and the link
        // is opened.
        listener.onClose(1);
      }
      adListView.closeImmediate();
      String url = (String) response;
      // Uses the callback's context, not the adapter's; ACTION_VIEW with the parsed URL lets the
      // system pick the app that opens it.
      context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(url)));
    }
  };
  
  // --------------------------------------------------
  public CpcAdListAdapter(Context context) {
    this.context = context;
    // Takes the shared service task from the TnkCore singleton for this context.
    this.serviceTask = TnkCore.getInstance(context).serviceTask();
  }
  // --------------------------------------------------
  public void loadList() {
    // The result arrives through serviceCallback, not as a return value, so rows appear only when
    // that callback delivers a non-empty list.
    serviceTask.getCpcAdList(context, serviceCallback);
    
  }
  // --------------------------------------------------
  public void setListener(TnkAdListener listener) {
    this.listener = listener;
  }
  // --------------------------------------------------
  public void setAdListView(CpcAdListView adListView) {
    this.adListView = adListView;
  }
  // --------------------------------------------------
  public void setAdList(ValueObject v) {
    // A null or empty reply leaves the previous list and images in place instead of blanking the
    // view.
    if (v == null || v.size() <= 0) {
      return;
    }
    
    adVO = v;
    
    // Redraws rows first with whatever logos AdIconCache already holds; the task started next
    // fills in the rest.
    this.notifyDataSetChanged();
    
    // 광고 목록이 오면 이미지들을 갱신시켜 준다.
    new LogoImageLoaderTask(context, this.adListView.getListView()).execute(adVO);
  }
  // --------------------------------------------------
  public void updateList() {
    // Only redraws; unlike setAdList it starts no logo download.
    if (adVO == null || adVO.size() <= 0) {
      return;
    }
    this.notifyDataSetChanged();
  }
  // --------------------------------------------------
  @Override public int getCount() {
    // Zero before the first list, so the list view shows no rows and never calls getItem.
    return adVO == null ? 0 : adVO.size();
  }

  @Override public Object getItem(int position) {
    // Each position maps to one row of the stored list, returned as its own ValueObject.
    return adVO.getRowAsVo(position);
  }

  @Override public long getItemId(int position) {
    // The position doubles as the item id.
    return position;
  }

  // --------------------------------------------------
  @Override public View getView(int position, View convertView, ViewGroup parent) {
    View resultView = convertView;
    
    // A recycled row is reused as is; only new rows are inflated and get this adapter as click
    // listener.
    if (resultView == null) {
      // The position only picks the row's background style at creation, so a recycled row keeps
      // the style of the position it was first built for.
      CpcAdListItemView view = CpcAdListItemView.inflate(context, position);
      view.setOnClickListener(this);
      resultView = view;
    }
    
    ValueObject item = (ValueObject) getItem(position);
    // ------------------------------------------------------------
    // 앱명
    // ------------------------------------------------------------
    TextView tv = (TextView) resultView.findViewById(CpcAdListItemView.ID_TITLE_TEXT);
    tv.setText(item.getString("app_nm"));
    
    // ------------------------------------------------------------
    // 광고 문구
    // ------------------------------------------------------------
    tv = (TextView) resultView.findViewById(CpcAdListItemView.ID_DESC_TEXT);
    // A missing description shows as empty text rather than as text left over from the recycled
    // row.
    tv.setText(item.getString("corp_desc", "")); 
    
    // ------------------------------------------------------------
    // Click 처리를 위한 Tag 값 저장
    // ------------------------------------------------------------
    long appId = item.getLong("app_id");
    // Stored as a boxed Long: onClick unboxes it, and the logo task finds this row by comparing
    // tags with equals against a Long, so the tag must stay a Long.
    resultView.setTag(Long.valueOf(appId));
    
    // ------------------------------------------------------------
    // 로고 이미지
    // ------------------------------------------------------------
    ImageView imageView = (ImageView) resultView.findViewById(CpcAdListItemView.ID_LOGO_IMAGE);
    // Cache lookup by id alone; on a miss the image is cleared, so a recycled row does not show
    // the previous ad's logo until the task supplies the new one.
    Bitmap adImage = AdIconCache.getInstance().getImage(appId);
    if (adImage == null) {
      imageView.setImageDrawable(null);
    } else {
      imageView.setImageBitmap(adImage);
    }
    
    // ------------------------------------------------------------
    // Set Badge icon
    // ------------------------------------------------------------
    ImageView badgeImageView = (ImageView) resultView.findViewById(CpcAdListItemView.ID_BADGE_IMAGE);
    
    // A missing badge_tag counts as BADGE_NO.
    int badgeCd = item.getInt("badge_tag", Constants.BADGE_NO);
    if (badgeCd == Constants.BADGE_NEW) {
      // A style drawable of 0 means no resource is set, so the badge is cleared rather than
      // loaded.
      if (TnkStyle.AdWall.Item.badgeNewDrawable != 0) {
        badgeImageView.setImageResource(TnkStyle.AdWall.Item.badgeNewDrawable);
      } else {
        badgeImageView.setImageDrawable(null);
      }
    } else if (badgeCd == Constants.BADGE_BEST) {
      if (TnkStyle.AdWall.Item.badgeBestDrawable != 0) {
        badgeImageView.setImageResource(TnkStyle.AdWall.Item.badgeBestDrawable);
      } else {
        badgeImageView.setImageDrawable(null);
      }
    } else {
      // Clears any badge left from a recycled row.
      badgeImageView.setImageDrawable(null);
    }
    
    return resultView;
  }
  // --------------------------------------------------
  // For Button onClick for listView don't handle onItemClick() for Button onClick event.
  // --------------------------------------------------
  @Override public void onClick(View v) {
    // The tag set in getView is the only source of the app id on this path.
    long appId = (Long) v.getTag();
    doClickProcess(appId);
  }
  // --------------------------------------------------
  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Same path as onClick, but the id comes from the data at this position.
    ValueObject item = (ValueObject) getItem(position);
    long appId = item.getLong("app_id");
    doClickProcess(appId);
  }
  // --------------------------------------------------
  private void doClickProcess(long appId) {
    // Fetches the service task again before each request instead of reusing the one from the
    // constructor.
    this.serviceTask = TnkCore.getInstance(context).serviceTask();
    // The URL comes back through urlServiceCallback.
    serviceTask.getCpcUrl(context, appId, urlServiceCallback);
  }

  // --------------------------------------------------
  private class LogoImageLoaderTask extends AsyncTask<ValueObject, Object, Void> {
    /**
     * This field shadows the adapter's context; setAdList passes the adapter's own context in.
     */
    private Context context = null;
    private View view = null;
    
    public LogoImageLoaderTask(Context context, View view) {
      this.context = context;
      this.view = view;
    }
    
    /**
     * Runs on the UI thread with the pair (Long appId, Bitmap) as published in doInBackground.
     */
    @Override protected void onProgressUpdate(Object... values) {
      long appId = (Long) values[0];
      Bitmap image = (Bitmap) values[1];
      
      // Searches the list view for the row tagged with this id. Rows scrolled off, or reused for
      // another ad, are not found, and they pick the logo up from the cache on their next getView.
      CpcAdListItemView view = (CpcAdListItemView) this.view.findViewWithTag(appId);
      if (view != null) {
        ImageView iview = (ImageView) view.findViewById(CpcAdListItemView.ID_LOGO_IMAGE);
        // decodeByteArray yields null for bytes it cannot decode, and in that case the row's
        // current image is left unchanged.
        if (iview != null && image != null) {
          iview.setImageBitmap(image);
        }
      }
    }


    @Override
    protected Void doInBackground(ValueObject... params) {
      
      // Only the first argument is used: the list handed over by setAdList.
      ValueObject v = params[0];
      
      // Rows are handled one at a time in list order, and each publishes as soon as its logo is
      // ready.
      for (int i = 0; i < v.size(); i++) {
        long appId = v.getLong(i, "app_id");
        long updateDate = v.getLong(i, "updt_dt");
        
        Bitmap image = AdIconCache.getInstance().getImage(context, appId, updateDate);
        try {
          // Only a cache miss downloads; the decoded logo is stored so that later getView calls,
          // which look up by id alone, find it.
          if (image == null) {
            byte[] logoBytes = serviceTask.getLogoImage(appId);
            image = BitmapFactory.decodeByteArray(logoBytes, 0, logoBytes.length);
            AdIconCache.getInstance().setImage(context, appId, image);
          }
          publishProgress(Long.valueOf(appId), image);
        } catch (Exception ex) {
          // A failing logo is logged, and the loop moves on to the next row.
          Logger.e(ex.toString());
        }
      }
      return null;
    }

    @Override
    protected void onPostExecute(Void result) {
      // Redraws the list once every row has been tried.
      view.postInvalidate();
    }
    
  }
  
}
