/*
 * Runs the ad list screen. It restores a saved TnkStyle.AdWall and builds an AdWallView, then
 * wires its list to an AdWallAdapter whose row 0 is the view's header, so list position p maps to
 * adapter item p - 1. An AdIconLoader fetches row icons: it is paused while the list flings,
 * resumed otherwise and on each resume, and stopped on destroy. Each resume reloads or merely
 * updates the list, depending on a settings flag and the age of the last reload. Tapping an ad
 * shows a market notice, asks the server to pay for an installed app, or opens the offer dialog;
 * long presses hide apps or clear the hidden list.
 */
package com.tnkfactory.ad;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnLongClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.tnkfactory.framework.vo.ValueObject;

import java.text.MessageFormat;

/**
 * AdWall 액티비티
 */
public class AdWallActivity extends Activity implements OnItemClickListener, OnItemLongClickListener, OnLongClickListener, OnScrollListener {

	/**
	 * Bundle key for TnkStyle.AdWall, a static field shared by the process; saving it lets a
	 * recreated activity get the same style back.
	 */
	private static final String STYLE_SAVED_STATE = "style_saved_state";

	private TextView titleView = null;
	private AdWallAdapter adapter = null;
	private AdIconLoader iconLoader = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Restored before the views are inflated, so anything that reads TnkStyle.AdWall while
		// building them sees the saved style.
		if (savedInstanceState != null) {
			TnkStyle.AdWall = (TnkStyle.AdWallStyle) savedInstanceState.getParcelable(STYLE_SAVED_STATE);
		}

		// Must come before setContentView, or Android rejects the window feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		AdWallView adWallView = AdWallView.inflate(this);
		setContentView(adWallView);
		// The loader is shared with the adapter; its pause, resume and stop calls below follow the
		// activity's lifecycle and scrolling.
		iconLoader = new AdIconLoader(AdWallActivity.this);

		Intent intent = getIntent();

		// 타이틀 텍스트
		titleView = (TextView) findViewById(AdWallView.ID_TITLE_TEXT);
		titleView.setText(intent.getStringExtra(Constants.EXTRA_ADWALL_TITLE));
		// 도움말 텍스트
		((TextView) findViewById(AdWallView.ID_BOTTOM_TEXT)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Builds the help page address from the server URL plus the current session's
				// application id, device id and language, then opens it.
				SessionInfo si = TnkCore.getInstance(AdWallActivity.this).getSessionInfo();
				String url = PacketService.serverUrl("https://www.offerwall.example/support/customers.mqna.main") + "?appid=" + si.applicationId + "&uid=" +
						si.udid + "&lang=" + si.deviceLanguage;
				Utils.goWebPage(AdWallActivity.this, url, false);
			}
		});

		// 광고 목록
		ListView listView = (ListView) findViewById(AdWallView.ID_AD_LIST);
		adapter = new AdWallAdapter(AdWallActivity.this, iconLoader);
		// The header becomes list position 0, which is why the click handlers subtract one.
		adapter.setHeaderView(adWallView.getHeaderView());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		listView.setOnScrollListener(this);
		findViewById(AdWallView.ID_TITLE_TEXT).setOnLongClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putParcelable(STYLE_SAVED_STATE, TnkStyle.AdWall);
	}

	/**
	 * A null title keeps the current text.
	 */
	protected void setTitleText(String title) {
		if (title != null) {
			titleView.setText(title);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		iconLoader.resume();

		// A pending reload flag forces a full reload; otherwise a reload happens only when the
		// last one is more than 600,000 ms (ten minutes) old, e.g. eleven minutes later, and a
		// shorter gap just updates the current list.
		if (Settings.getAdWallReload(AdWallActivity.this)) {
			adapter.reloadList();
		} else if (System.currentTimeMillis() - Settings.getAdWallReloadTime(AdWallActivity.this) > 1000 * 60 * 10) {
			adapter.reloadList();
		} else {
			adapter.updateList();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		iconLoader.stop();
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Icons stop loading during a fling and resume once the list is idle or scrolled by touch.
		if (scrollState == SCROLL_STATE_FLING) {
			iconLoader.pause();
		} else {
			iconLoader.resume();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
		// Position 0 is the header, so it opens nothing.
		if (position == 0) {
			return;
		}
		ValueObject valueObject = (ValueObject) adapter.getItem(position - 1);
		if (valueObject == null || valueObject.size() == 0) {
			return;
		}
		long app_id = valueObject.getLong("app_id");
		String etc_mkt_info = valueObject.getString("etc_mkt_info");
		String app_pkg = valueObject.getString("app_pkg");
		ServiceTask serviceTask = TnkCore.getInstance(AdWallActivity.this).serviceTask();
		// Ads with market info use install payment: a missing package gets the market notice, an
		// installed one a payment request. Ads without market info open the offer dialog.
		if (etc_mkt_info != null) {
			if (!adapter.isInstalledPackage(app_pkg)) {
				Utils.showMarketInfoAlert(AdWallActivity.this, etc_mkt_info, app_id);
			} else {
				// The callback copies app_id and app_pkg into its own fields through init, which
				// returns this so the object can be passed inline.
				serviceTask.payForInstall(AdWallActivity.this, app_id, new ServiceCallback() {
					private long app_id = 0;
					private String app_pkg = null;

					public ServiceCallback init(long id, String pkg) {
						app_id = id;
						app_pkg = pkg;
						return this;
					}

					@Override
					public void onReturn(Context context, Object result) {
						ValueObject vo = (ValueObject) result;
						if (vo == null || vo.size() == 0) {
							return;
						} else {
							// Success and ALREADY_PAYED both record the app as paid and update the
							// list; the other listed codes only show an alert, unknown codes do
							// nothing, and an empty result is ignored.
							int retCd = vo.getInt("ret_cd");
							switch (retCd) {
							case Constants.ErrorCodes.NO_ERROR: // 지급 성공
								Utils.showAlert(AdWallActivity.this, Resources.getResources().ret_pay_ok);
								Settings.addPayedApp(AdWallActivity.this, String.valueOf(app_id), 0, "__tnk_install_", app_pkg);
								///< 설치액션에 대한 broadcast쪼기
								int pay_pnt = vo.getInt("pay_pnt", 0);
								// The broadcast and onInstallPayed happen only when points were
								// actually paid, that is pay_pnt > 0.
								if (pay_pnt > 0) {
									Intent intent = new Intent("com.tnkfactory.ad.PPI_ACTION_COMPLETED");
									intent.putExtra("pay_pnt", pay_pnt);
									intent.putExtra("actn_id", vo.getInt("actn_id"));
									intent.putExtra("tr_id", vo.getLong("tr_id"));
									intent.putExtra("app_id", vo.getString("app_id"));
									sendBroadcast(intent);
				
									onInstallPayed();
								}
								adapter.updateList();
								break;
							case Constants.ErrorCodes.INVALID_STATE:
							case Constants.ErrorCodes.NO_HISTORY: // 정보 불일치
								Utils.showAlert(AdWallActivity.this, Resources.getResources().error_inconsistent);
								break;
							case Constants.ErrorCodes.NO_PUB:
							case Constants.ErrorCodes.NO_ADV:
							case Constants.ErrorCodes.NO_APP: // 지급할 광고 없음
								Utils.showAlert(AdWallActivity.this, Resources.getResources().error_no_adv);
								break;
							case Constants.ErrorCodes.ALREADY_PAYED: // 이미 지급됨
								Utils.showAlert(AdWallActivity.this, Resources.getResources().already_paid);
								Settings.addPayedApp(AdWallActivity.this, String.valueOf(app_id), 0, "__tnk_install_", app_pkg);
								adapter.updateList();
								break;
							default:
								break;
							}
						}
					}
				}.init(app_id, app_pkg));
			}
		} else {
			Utils.showAdOfferDialog(AdWallActivity.this, app_id);
		}
	}

	/**
	 * Empty hook that subclasses can override; called only after a paid install whose pay_pnt is
	 * above zero.
	 */
	protected void onInstallPayed() {
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> adapterView, View v, int position, long id) {
		if (position == 0) {
			return false;
		}
		ValueObject valueObject = (ValueObject) adapter.getItem(position - 1);
		if (valueObject == null || valueObject.size() == 0) {
			return false;
		}

		long app_id = valueObject.getLong("app_id");
		String name = valueObject.getString("app_nm");

		// The hide message is a MessageFormat pattern, filled with the app name as its only
		// argument.
		MessageFormat mf = new MessageFormat(Resources.getResources().hide_app_message);
		Object[] mo = {
			name
		};

		String message = mf.format(mo);
		AlertDialog.Builder adb = new AlertDialog.Builder(v.getContext());
		adb.setMessage(message);
		// Three choices: hide this app and update the list, clear every hidden app and fully
		// reload, or do nothing.
		adb.setPositiveButton(Resources.getResources().hide_app_confirm, new DialogInterface.OnClickListener() {
			private Context context = null;
			private long appId = 0;

			public DialogInterface.OnClickListener init(Context c, long app_id) {
				context = c;
				appId = app_id;
				return this;
			}

			public void onClick(DialogInterface dialog, int which) {
				Settings.addHiddenApp(context, appId);
				adapter.updateList();
			}
		}.init(v.getContext(), app_id));
		adb.setNeutralButton(Resources.getResources().hide_app_cancel, new DialogInterface.OnClickListener() {
			private Context context = null;

			public DialogInterface.OnClickListener init(Context c) {
				context = c;
				return this;
			}

			public void onClick(DialogInterface dialog, int which) {
				Settings.clearHiddenApp(context);
				adapter.reloadList();
			}
		}.init(v.getContext()));
		adb.setNegativeButton(Resources.getResources().cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		adb.show();

		// Returning true consumes the long press, so onItemClick does not also fire for it.
		return true;
	}

	@Override
	public boolean onLongClick(View v) {
		// A long press on the title offers to clear the whole hidden list, then fully reloads so
		// the hidden apps come back.
		String message = Resources.getResources().hide_cancel_message;
		AlertDialog.Builder adb = new AlertDialog.Builder(v.getContext());
		adb.setMessage(message);
		adb.setPositiveButton(Resources.getResources().confirm, new DialogInterface.OnClickListener() {
			private Context context = null;

			public DialogInterface.OnClickListener init(Context c) {
				context = c;
				return this;
			}

			public void onClick(DialogInterface dialog, int which) {
				Settings.clearHiddenApp(context);
				adapter.reloadList();
			}
		}.init(v.getContext()));
		adb.setNegativeButton(Resources.getResources().cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		adb.show();
		return true;
	}
}
