/*
 * Runs the install-conversion flow and keeps all of its state in shared preferences through
 * PrefsHelper. sendConversion applies its gates in order: an optional advertising-ID check, then
 * checkAfterLaunchConversion for the stored ended, disabled, offline and already-launched states,
 * then checkExecuteConversion for the cached duplicate and natural-inflow answers from the server,
 * and finally conversion, which chooses one of three modes. Server queries pass their result back
 * through callbacks that write into one-element arrays, which are read right after run() returns.
 * The synchronized static methods share the class lock, so sendConversion,
 * checkAfterLaunchConversion and getUID never overlap across threads.
 */
package jp.ralravex.smaad.advertiser.conversion;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.UUID;

import jp.ralravex.smaad.advertiser.SPSmaad;
import jp.ralravex.smaad.advertiser.conversion.model.ConversionParameter;
import jp.ralravex.smaad.advertiser.conversion.receiver.SPConversionInstallReceiver;
import jp.ralravex.smaad.advertiser.ltv.SPLTVManager;
import jp.ralravex.smaad.api.ServerType;
import jp.ralravex.smaad.api.UrlBuilder;
import jp.ralravex.smaad.reflect.advertising.AdvertisingIdProvider;
import jp.ralravex.smaad.util.DeviceUtil;
import jp.ralravex.smaad.util.LogUtil;
import jp.ralravex.smaad.util.SAINoProguard;
import jp.ralravex.smaad.util.StringUtil;
import jp.ralravex.smaad.util.http.HttpRequestTask;
import jp.ralravex.smaad.util.intent.IntentLauncher;
import jp.ralravex.smaad.util.preference.PrefsHelper;
import jp.ralravex.smaad.util.date.DateFormatter;

public final class SPConversionManager implements SAINoProguard
{
	/**
	 * These strings are the stored preference keys; changing one makes values already saved on
	 * installed devices unreachable.
	 */
	private final static String PREFS_CONVERSION_LAUNCHED = "smaad_lanched_conversion";
	private final static String PREFS_CONVERSION_LAUNCHED_TIME = "smaad_lanched_conversion_time";
	private final static String PREFS_CONVERSION_LAUNCHED_COUNT = "smaad_lanched_conversion_count";
	private final static String PREFS_CONVERSION_LAUNCHED_DATE = "smaad_lanched_conversion_date";
	private final static String PREFS_CONVERSION_ENDED_INIT_CONVERSION = "smaad_ended_init_conversion";
	private final static String PREFS_CONVERSION_ENDED_INIT_CONVERSION_DATE = "smaad_ended_init_conversion_date";
	private final static String PREFS_DISABLE_CONVERSION = "smaad_disable_conversion";
	private final static String PREFS_REFERRER_SENDING = "smaad_referrer_sending";
	private final static String PREFS_DUPLICATE_CONVERSION_STATUS = "smaad_dupulicate_conversion_status";
	private final static String PREFS_NATURALIN_FLOW_STATUS = "smaad_natural_inflow_status";
	private final static String PREFS_UUID = "smaad_uuid";
	
	/**
     * 計測を実行します。
     * @param conversionParameter コンバージョンパラメータ
     */
    public synchronized static void sendConversion(final ConversionParameter conversionParameter)
    {
		// When the advertising ID is required, an empty ID or any exception ends this call before
		// any flag is stored, so the next sendConversion tries again.
		if(conversionParameter.isUseAdvertisingId())
		{
			try
			{
				// Throwing here routes the empty-ID case into the same catch block as a failed
				// lookup.
				if(StringUtil.isEmpty(AdvertisingIdProvider.getAdvertisingId(conversionParameter.getContext())))
					throw(new Exception());
			}
			catch(Exception e)
			{
				LogUtil.logDebug("failed to get advertising id");
				Log.e("SmaAD", "failed to get advertising id");
				return;
			}
			
			LogUtil.logDebug("success to get advertising id");
		}
		
		//コンバージョン後の実行チェック
    	if(!checkAfterLaunchConversion(conversionParameter))
			return;
    	
    	//コンバージョン実行チェック
    	if(!SPConversionManager.checkExecuteConversion(conversionParameter))
    		return;
    	
    	//コンバージョンの実行
    	conversion(conversionParameter);
    }
    
    /**
     * コンバージョン後の実行チェックを行います
     * @param conversionParameter コンバージョンパラメータ
     * @return trueの場合は計測を続行します。
     */
	public synchronized static boolean checkAfterLaunchConversion(final ConversionParameter conversionParameter)
	{
		// Returns true only when none of the stored states applies, and the checks run in the
		// order ended, disabled, network, launched, so an ended conversion wins over a disabled
		// one. On the launched path it may poll the server and store the outcome, but it still
		// returns false, so no new request is sent once launched is stored.
		if(SPConversionManager.isEndedInitConversion(conversionParameter.getContext()))
		{
			LogUtil.logDebug("already conversion.");
			// Even after conversion, each check refreshes the LTV WebView cookie with the local
			// UID.
			SPLTVManager.setInWebViewCookie(conversionParameter.getContext(), SPConversionManager.getUID(conversionParameter.getContext()));
			return false;
		}
		
		if(SPConversionManager.isDisableConversion(conversionParameter.getContext()))
		{
			LogUtil.logDebug("invalid conversion.");
			return false;
		}

		//ネットワークに接続されているか
		if(!DeviceUtil.isNetworkAvailable(conversionParameter.getContext()))
		{
			LogUtil.logDebug("not connected to the network.");
			return false;
		}

		// Launched means a request already went out on an earlier run, but neither ended nor
		// disabled has been stored yet.
		if(SPConversionManager.isLaunchedConversion(conversionParameter))
		{
			LogUtil.logDebug("already launch conversion.");
			
			//すでにコンバージョンが起動済みの場合
			if(SPConversionManager.isEnableConversionWhenLaunchedConversion(conversionParameter.getContext()))
			{
				try
				{
					// Waits 3 seconds before querying; an interrupt just cuts the wait short.
					Thread.sleep(1000 * 3);
				}
				catch(Exception e)
				{
					
				}
				
				//サーバにコンバージョン済みかを問い合わせる
				final int result = SPConversionManager.isAlreadyConversion(conversionParameter);
				// 1 marks ended and 0 marks disabled, while 2 (unknown, which is also the result
				// of any failed request) stores nothing, so a later launch asks again.
				if(result == 1)
				{
					LogUtil.logDebug("set conversioned.");
					SPConversionManager.setEndedInitConversion(conversionParameter.getContext(), true);
				}
				else if(result == 0)
				{
					LogUtil.logDebug("set invalid conversion.");
					SPConversionManager.setDisableConversion(conversionParameter.getContext(), true);
				}
			}
			return false;
		}

		return true;
	}
	
	/**
     * コンバージョン実行のチェックを行います
     * @param conversionParameter コンバージョンパラメータ
     * @return trueの場合はコンバージョン計測を実行します。
     */
	private static boolean checkExecuteConversion(final ConversionParameter conversionParameter)
	{
		//チェック結果が未保存の場合
		if(PrefsHelper.getInt(conversionParameter.getContext(), PREFS_DUPLICATE_CONVERSION_STATUS, -1) == -1)
		{
			// -1 means no answer is cached yet; once a value is stored here the server is not
			// asked again.
			final int result = SPConversionManager.isAlreadyConversion(conversionParameter);
			
			LogUtil.logDebug("get duplicate status." + String.valueOf(result));
			
			// An unknown answer on a device that has already launched a conversion returns without
			// caching, so the query is repeated next time; otherwise 2 is cached and, since only 1
			// blocks below, acts like 0.
			if(result == 2)
			{
				if(SPConversionManager.isLaunchedConversion(conversionParameter))
					return false;
			}
			
			//キャッシュ
			PrefsHelper.putInt(conversionParameter.getContext(), PREFS_DUPLICATE_CONVERSION_STATUS, result);
		}
		
		if(PrefsHelper.getInt(conversionParameter.getContext(), PREFS_NATURALIN_FLOW_STATUS, -1) == -1)
		{
			// Cached as 1 or 0 unconditionally, so if the callback leaves the array at false, for
			// example on a failed request, 0 is stored and this class never queries it again.
			final boolean result = SPConversionManager.isNaturalInFlow(conversionParameter);
			
			LogUtil.logDebug("get inflow status." + String.valueOf(result ? 1 : 0));
			
			//キャッシュ
			PrefsHelper.putInt(conversionParameter.getContext(), PREFS_NATURALIN_FLOW_STATUS, result ? 1 : 0);
		}
		
		//重複チェック
		if(conversionParameter.isDuplicateConversion())
		{
			// Both statuses are cached even when their flag is off, so turning a flag on later
			// uses the stored answer without a new request.
			if(PrefsHelper.getInt(conversionParameter.getContext(), PREFS_DUPLICATE_CONVERSION_STATUS, -1) == 1)
			{
				LogUtil.logDebug("already conversion.");
				// A duplicate is recorded as ended, not disabled, so the constructor's unsent-log
				// flush and the LTV cookie step run for this device.
				SPConversionManager. setEndedInitConversion(conversionParameter.getContext(), true);
				return false;
			}
		}
		
		//通常流入チェック
		if(conversionParameter.isCheckNaturalInFlow())
		{
			if(PrefsHelper.getInt(conversionParameter.getContext(), PREFS_NATURALIN_FLOW_STATUS, -1) == 1)
			{
				LogUtil.logDebug("already natural in flow.");
				// Natural inflow disables conversion rather than marking it ended, so SPSmaad's
				// constructor does not flush unsent logs.
				SPConversionManager.setDisableConversion(conversionParameter.getContext(), true);
				return false;
			}
		}
		
		return true;
	}
	
	private static void conversion(ConversionParameter conversionParameter)
	{
		// Mode priority is URL, then scheme, then install referrer; for example, a manifest that
		// sets both SMAAD_URL and SMAAD_SCHEME uses URL mode unless setSiteOpenScheme has cleared
		// the URL.
		if(conversionParameter.getSiteOpenUrl() != null)
		{
			LogUtil.logDebug("launch site open.");
			conversionSiteOpen(conversionParameter);
		}
		else if(conversionParameter.getScheme() != null)
		{
			LogUtil.logDebug("launch site open redirect.");
			conversionSiteOpenRedirect(conversionParameter);
		}
		else
		{
			LogUtil.logDebug("launch referrer.");
			conversionReferrer(conversionParameter);
		}
	}
	
	//PlayStoreからのリファラを利用する
	public static void conversionReferrer(ConversionParameter conversionParameter)
	{
		//リファラ送信中を設定
		PrefsHelper.putBoolean(conversionParameter.getContext(), PREFS_REFERRER_SENDING, true);
		
		// The referrer-sending flag is stored before this lookup, so it is true even when no
		// referrer is found.
		String affid = SPConversionInstallReceiver.getInstallReferrer(conversionParameter.getContext());
		// A missing referrer stores neither launched nor disabled, so the whole flow runs again on
		// the next sendConversion.
		if(StringUtil.isEmpty(affid))
		{
			LogUtil.logDebug("not found referrer.");
			return;
		}
		
		// A referrer without the smaad__ prefix disables conversion, which stops every later call
		// at checkAfterLaunchConversion.
		if(!affid.startsWith("smaad__"))
		{
			LogUtil.logDebug("referer is not smaad referer.");
			setDisableConversion(conversionParameter.getContext(), true);
			return;
		}
		
		//すでに呼び出し済み
		setLaunchedConversion(conversionParameter.getContext(), true);
		
		// Launched is stored before the request, so if the process ends before the callback runs,
		// the next check takes the polling path. The query carries affid, the SDK version v and
		// the local UID uu, plus the device ID mi only when duplicate checking is on.
		Uri.Builder ub = Uri.parse(UrlBuilder.getConversionUrl()).buildUpon();
		ub.appendQueryParameter("affid", affid);
		ub.appendQueryParameter("v", ServerType.Advertiser.getVersion());
		ub.appendQueryParameter("uu", getUID(conversionParameter.getContext()));
		if(conversionParameter.isDuplicateConversion())
		{
			final String mi = DeviceUtil.getUuid(conversionParameter.getContext(), conversionParameter.isUseAdvertisingId());
			ub.appendQueryParameter("mi", mi);
		}

		final Uri uri = UrlBuilder.buildUri(conversionParameter.getContext(), ServerType.Advertiser, ub.build().toString());
		// run() is called directly, and its outcome is stored by ReferrerConversionCallback.
		new HttpRequestTask(uri.toString(), UrlBuilder.getUserAgent(conversionParameter.getContext()), new ReferrerConversionCallback(conversionParameter)).run();
	}
	
	private static void conversionSiteOpen(final ConversionParameter conversionParameter)
	{
		// As in referrer mode, launched is stored before the browser is opened, so a later
		// checkAfterLaunchConversion goes to the polling path instead of sending again.
		setLaunchedConversion(conversionParameter.getContext(), true);
		
		String uascheme = "http";
		String uahost = "";
		int idx = conversionParameter.getSiteOpenUrl().indexOf("://");
		if(idx == -1)
		{
			uascheme = "http";
			uahost = conversionParameter.getSiteOpenUrl();
		}
		else
		{
			uascheme = conversionParameter.getSiteOpenUrl().substring(0, idx);
			uahost = conversionParameter.getSiteOpenUrl().substring(idx + "://".length());
		}

		Uri.Builder ub = Uri.parse(UrlBuilder.getSiteOpenUrl()).buildUpon();
		ub.appendQueryParameter("appid", conversionParameter.getAppId());
		ub.appendQueryParameter("s", "1");
		ub.appendQueryParameter("pkid", conversionParameter.getPackageName());
		ub.appendQueryParameter("cus", uascheme);
		ub.appendQueryParameter("cuh", uahost);
		ub.appendQueryParameter("uu", getUID(conversionParameter.getContext()));
		if(conversionParameter.isDuplicateConversion())
		{
			ub.appendQueryParameter("mi", DeviceUtil.getUuid(conversionParameter.getContext(), conversionParameter.isUseAdvertisingId()));
		}
		// di is always sent and uses the same DeviceUtil.getUuid call as mi, which is added only
		// when duplicate checking is on.
		ub.appendQueryParameter("di", DeviceUtil.getUuid(conversionParameter.getContext(), conversionParameter.isUseAdvertisingId()));

		final Uri uri = UrlBuilder.buildUri(conversionParameter.getContext(), ServerType.Advertiser, ub.build().toString());
		IntentLauncher.openUrl(conversionParameter.getContext(), uri.toString());
		// A fresh SPSmaad has isOnCreate false, so this onResume is not skipped and starts a
		// resume thread; its constructor rereads the manifest, so values set through the setters
		// are not carried into that instance.
		new SPSmaad(conversionParameter.getContext()).onResume();
	}
	
	private static void conversionSiteOpenRedirect(ConversionParameter conversionParameter)
	{
		setLaunchedConversion(conversionParameter.getContext(), true);
		
		LogUtil.logDebug(UrlBuilder.getSiteOpenUrl());
		
		Uri.Builder ub = Uri.parse(UrlBuilder.getSiteOpenUrl()).buildUpon();
		ub.appendQueryParameter("appid", conversionParameter.getAppId());
		ub.appendQueryParameter("s", "1");
		ub.appendQueryParameter("pkid", conversionParameter.getPackageName());
		// Same request as URL mode, except that cus and cuh come straight from the stored scheme
		// and host.
		ub.appendQueryParameter("cus", conversionParameter.getScheme());
		ub.appendQueryParameter("cuh", conversionParameter.getHost());
		ub.appendQueryParameter("uu", getUID(conversionParameter.getContext()));
		if(conversionParameter.isDuplicateConversion())
		{
			ub.appendQueryParameter("mi", DeviceUtil.getUuid(conversionParameter.getContext(), conversionParameter.isUseAdvertisingId()));
		}
		ub.appendQueryParameter("di", DeviceUtil.getUuid(conversionParameter.getContext(), conversionParameter.isUseAdvertisingId()));

		final Uri uri = UrlBuilder.buildUri(conversionParameter.getContext(), ServerType.Advertiser, ub.build().toString());
		LogUtil.logDebug(uri.toString());
		IntentLauncher.openUrl(conversionParameter.getContext(), uri.toString());
		new SPSmaad(conversionParameter.getContext()).onResume();
	}

	//コンバージョンが無効か
	public static boolean isDisableConversion(Context context)
	{
		return PrefsHelper.getBoolean(context, PREFS_DISABLE_CONVERSION, false);
	}
	
	//コンバージョンが起動済みか
	public static boolean isLaunchedConversion(ConversionParameter conversionParameter)
	{
		return PrefsHelper.getBoolean(conversionParameter.getContext(), PREFS_CONVERSION_LAUNCHED, false);
	}
	
	//コンバージョンの起動済みを設定
	private static void setLaunchedConversion(Context context, boolean isLaunch)
	{
		PrefsHelper.putBoolean(context, PREFS_CONVERSION_LAUNCHED, isLaunch);
		// The time is stamped on every call, whatever isLaunch is.
		PrefsHelper.putLong(context, PREFS_CONVERSION_LAUNCHED_TIME, System.currentTimeMillis());
	}

	private static boolean isEnableConversionWhenLaunchedConversion(Context context)
	{
		// Counts polling attempts after a launch. Calls made with a stored count of 0 to 14 (the
		// first 15) always return true and stamp the time, calls with a count of 15 to 25 return
		// true only 15 minutes or more after the last allowed call, and a count above 25 disables
		// conversion.
		final int launchedCount = PrefsHelper.getInt(context, PREFS_CONVERSION_LAUNCHED_COUNT, 0);
		if(launchedCount < 15)
		{
			//15回までは毎回起動して通信を実行
			PrefsHelper.putInt(context, PREFS_CONVERSION_LAUNCHED_COUNT, launchedCount + 1);
			PrefsHelper.putLong(context, PREFS_CONVERSION_LAUNCHED_DATE, System.currentTimeMillis());
			return true;
		}
		else
		{
			//時間をリセットするか
			boolean resetTime = true;
			try
			{
				//25回を超えて起動された場合
				if(launchedCount > 25)
				{
					//無効にする
					setDisableConversion(context, true);
					resetTime = false;
					return false;
				}
				
				//16回目から25回起動されている場合は15分以降に起動されたら通信を実行
				final long beforeLaunchedTime = PrefsHelper.getLong(context, PREFS_CONVERSION_LAUNCHED_DATE, 0);
				final long nowLaunchedTime = System.currentTimeMillis();
				
				//前回の実行から15分以上経過しているかチェック
				if(nowLaunchedTime - beforeLaunchedTime < 15 * 60 * 1000)
				{
					resetTime = false;
					return false;
				}
			}
			catch(Exception e)
			{
				LogUtil.logDebug(e);
			}
			finally
			{
				// The finally block runs on every exit, including the returns above, so the count
				// grows by one per call, while the time is reset only when the call is allowed;
				// for example, a count of 26 disables conversion, returns false and stores 27.
				PrefsHelper.putInt(context, PREFS_CONVERSION_LAUNCHED_COUNT, launchedCount + 1);
				if(resetTime)
					PrefsHelper.putLong(context, PREFS_CONVERSION_LAUNCHED_DATE, System.currentTimeMillis());
			}
		}
		
		return true;
	}
	
	//コンバージョン計測が終了したか
	public static boolean isEndedInitConversion(Context context)
	{
		return PrefsHelper.getBoolean(context, PREFS_CONVERSION_ENDED_INIT_CONVERSION, false);
	}
	
	//コンバージョンが終了したときに呼び出される
	public static void setEndedInitConversion(Context context, boolean isEnded)
	{
		PrefsHelper.putBoolean(context, PREFS_CONVERSION_ENDED_INIT_CONVERSION, isEnded);
		// The end date is DateFormatter.now() when ended and 0 when cleared, the same 0 that
		// getInitConversionEndedDate returns when nothing is stored.
		PrefsHelper.putLong(context, PREFS_CONVERSION_ENDED_INIT_CONVERSION_DATE, isEnded ? DateFormatter.now() : 0);
	}
	
	//すでにコンバージョンしているかのチェック用メソッド
	private static int isAlreadyConversion(final ConversionParameter conversionParameter)
	{
		// 2 is the unknown value and is returned whenever AlreadyConversionCallback leaves the
		// slot unset.
		final int ret[] = new int[]{2};
		
		// Queries by device ID (mi) and package name (pk).
		final Uri uri = UrlBuilder.buildUri(conversionParameter.getContext(), ServerType.Advertiser,
				UrlBuilder.getAlreadyConversionUrl(),
				new String[]{ "mi", DeviceUtil.getUuid(conversionParameter.getContext(), conversionParameter.isUseAdvertisingId()) },
				new String[]{ "pk", conversionParameter.getPackageName() });
		new HttpRequestTask(uri.toString(), UrlBuilder.getUserAgent(conversionParameter.getContext()), new AlreadyConversionCallback(ret)).run();
		return ret[0];
	}
	
	//通常流入からのアプリ起動かどうかのチェック
	private static boolean isNaturalInFlow(final ConversionParameter conversionParameter)
	{
		final boolean[] result = new boolean[]{ false };
		
		final Uri uri = UrlBuilder.buildUri(conversionParameter.getContext(), ServerType.Advertiser,
				UrlBuilder.getNaturalInFlowUrl(),
				new String[]{ "uid", DeviceUtil.getUuid(conversionParameter.getContext(), conversionParameter.isUseAdvertisingId()) },
				new String[]{ "pid", conversionParameter.getPackageName() });
		new HttpRequestTask(uri.toString(), UrlBuilder.getUserAgent(conversionParameter.getContext()), new NaturalInFlowCallback(result)).run();
		return result[0];
	}

	public static long getInitConversionEndedDate(Context context)
	{
		return PrefsHelper.getLong(context, PREFS_CONVERSION_ENDED_INIT_CONVERSION_DATE, 0);
	}

	//コンバージョン起動時刻を取得
	public static long getLaunchedConversionDate(Context context)
	{
		return PrefsHelper.getLong(context, PREFS_CONVERSION_LAUNCHED_TIME, 0);
	}

	//コンバージョンを無効にするかを設定
	public static void setDisableConversion(Context context, boolean isDisable)
	{
		PrefsHelper.putBoolean(context, PREFS_DISABLE_CONVERSION, isDisable);
	}
	
	/**
	 * Creates a random UUID on first use and persists it, and an empty stored value counts as
	 * missing; because the method is synchronized on the class, two first calls cannot store
	 * different IDs.
	 */
	public static synchronized String getUID(Context context)
	{
		String uid = PrefsHelper.getString(context, PREFS_UUID, "");
		if(StringUtil.isEmpty(uid))
		{
			uid = UUID.randomUUID().toString();
			PrefsHelper.putString(context, PREFS_UUID, uid);
		}
		
		return uid;
	}
}
