/*
 * Shows a server-built promotion page in a WebView that fills this frame. The host first calls
 * checkCampaignIDList, which blocks on an availability check and, when that answers true, creates
 * the option and blocks while it loads. Then showPromotionView blocks on a page task and loads the
 * returned HTML. loadPromotion records pageUrl, and once it is set showPromotionView takes the
 * refresh task instead. The static helpers give outside code the layout's private activity, option
 * and page URL, and AppDriverPromotionOption uses fetch for its own request.
 */
package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.Locale;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ExecutionException;

import net.jalnedor.appdriver.sdk.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.compress.PromotionLayoutCheckTask;
import net.jalnedor.appdriver.sdk.compress.PromotionLoadTask;
import net.jalnedor.appdriver.sdk.compress.PromotionOptionLoadTask;
import net.jalnedor.appdriver.sdk.compress.PromotionRefreshTask;
import net.jalnedor.appdriver.sdk.compress.PromotionWebViewClient;
import net.jalnedor.appdriver.sdk.compress.SdkConfig;
import net.jalnedor.appdriver.sdk.compress.StatusInfo;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.util.EntityUtils;

/**
 * The promotion page in a web view. The page comes from the server, asked for with the media id
 * (info.mediaId), the mode (info.mode), the orientation (info.orientation) and the host intent's
 * IDENTIFIER, PROMOTION_ID and CLICK_PROMOTION. The web view stays hidden until
 * PromotionWebViewClient shows it.
 */
public class AppDriverPromotionLayout extends FrameLayout {
    private static final String TAG = "AppDriverPromotionLayout";
    private static final String[] PAGE_EXTRAS = {"IDENTIFIER", "PROMOTION_ID", "CLICK_PROMOTION"};

    private final Activity activity;
    private final StatusInfo info;
    private final WebView webView;
    private AppDriverPromotionOption option = null;
    /**
     * Null until loadPromotion builds the signed URL; showPromotionView's choice between first
     * load and refresh rests on it.
     */
    private String pageUrl = null;

    public AppDriverPromotionLayout(Activity activity, StatusInfo info) {
        super(activity);
        this.activity = activity;
        this.info = info;
        webView = new WebView(activity);
        webView.setVisibility(View.INVISIBLE);
        webView.setWebViewClient(new PromotionWebViewClient(this));
        addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Runs the task and waits for its result; null when it fails.
     */
    static Object await(AsyncTask task) {
        // An AsyncTask runs only once, so each caller passes a new task; get blocks the calling
        // thread until it finishes.
        task.execute();
        try {
            return task.get();
        } catch (InterruptedException e) {
            AppDriverUtil.logException(TAG, "await", e);
        } catch (ExecutionException e) {
            AppDriverUtil.logException(TAG, "await", e);
        }
        // An interrupted wait and a task that threw both end here, so null cannot be told apart
        // from a real null result.
        return null;
    }

    /**
     * GET with the SDK's 5-second limits. The body of a 200 answer, else null.
     */
    static String fetch(String url) {
        HttpClient client = new DefaultHttpClient();
        HttpConnectionParams.setConnectionTimeout(client.getParams(), 5000);
        HttpConnectionParams.setSoTimeout(client.getParams(), 5000);
        try {
            HttpResponse response = client.execute(new HttpGet(url));
            if (response.getStatusLine().getStatusCode() == 200) {
                return EntityUtils.toString(response.getEntity(), "UTF-8");
            }
            AppDriverUtil.logError(TAG, url + " answered " + response.getStatusLine().getStatusCode());
        } catch (IOException e) {
            AppDriverUtil.logException(TAG, "fetch", e);
        } finally {
            client.getConnectionManager().shutdown();
        }
        return null;
    }

    /**
     * When the SDK is available, loads the media's promotion option.
     */
    public void checkCampaignIDList() {
        // Boolean.TRUE.equals also covers a null from await, so a failed check leaves option null.
        if (Boolean.TRUE.equals(await(new PromotionLayoutCheckTask(this, (byte) 0)))) {
            option = new AppDriverPromotionOption(info.mediaId, info.mode);
            // The load's result is not checked: after a failed load the option exists with enabled
            // still false.
            await(new PromotionOptionLoadTask(option));
        }
    }

    /**
     * Loads the page into the web view; later calls load the same page again.
     */
    public void showPromotionView() {
        // While pageUrl is null the first-load task runs; after that the refresh task re-fetches
        // the stored URL.
        Object page = await(pageUrl == null ? new PromotionLoadTask(this, (byte) 0) : new PromotionRefreshTask(this));
        // A failed fetch gives null, and the web view keeps whatever it showed before.
        if (page != null) {
            webView.loadDataWithBaseURL(pageUrl, (String) page, "text/html", "UTF-8", null);
        }
    }

    public void closeReward() {
        activity.finish();
    }

    public static String loadPromotion(AppDriverPromotionLayout layout) {
        // A TreeMap iterates its keys sorted, e.g. app, click_promotion, identifier, media, mode,
        // orientation, promotion_id.
        SortedMap<String, String> query = new TreeMap<String, String>();
        query.put("app", SdkConfig.appId);
        query.put("media", String.valueOf(layout.info.mediaId));
        query.put("mode", String.valueOf(layout.info.mode));
        query.put("orientation", String.valueOf(layout.info.orientation));
        Bundle extras = layout.activity.getIntent().getExtras();
        for (String key : PAGE_EXTRAS) {
            // extras is null when the intent carries none; an absent PROMOTION_ID adds no
            // promotion_id key.
            if (extras != null && extras.get(key) != null) {
                // Locale.ROOT keeps the lowercasing independent of the device locale; an int 5
                // becomes "5", a boolean true "true".
                query.put(key.toLowerCase(Locale.ROOT), String.valueOf(extras.get(key)));
            }
        }
        // The URL is stored before the fetch, so a later refresh reuses this signed query even if
        // this fetch fails.
        layout.pageUrl = AppDriverUtil.getApiBaseUrl() + "promotion?" + AppDriverUtil.buildSignedQuery(query, SdkConfig.appKey);
        return fetch(layout.pageUrl);
    }

    public static String refreshPromotion(AppDriverPromotionLayout layout) {
        // Reuses the URL loadPromotion stored; it must have run first, or pageUrl is null.
        return fetch(layout.pageUrl);
    }

    public static AppDriverPromotionOption getOption(AppDriverPromotionLayout layout) {
        return layout.option;
    }

    public static Activity getHostActivity(AppDriverPromotionLayout layout) {
        return layout.activity;
    }
}
