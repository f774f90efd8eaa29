/*
 * Robolectric tests that open the promotion list and cross-promotion screens with the extras the
 * launcher passes. Each test waits for the view the screen adds, then drives the page's web view
 * through its WebViewClient. It checks what the server was asked, which intent was started and
 * whether the screen finishes. Most tests call started() first so the install report has gone out;
 * the last two point the SDK at a stopped or silent server instead.
 */
package net.jalnedor.appdriver.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.jalnedor.appdriver.sdk.compress.SdkConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The screens, started with the intents that AppDriverLaunch builds.
 */
@RunWith(RobolectricTestRunner.class)
public class AppDriverPromotionTest extends AppDriverTestBase {
    // AppDriverLaunch's media id and promotion id
    static final int MEDIA_ID = 0;
    static final int PROMOTION_ID = 5;

    /**
     * The identifier extra comes back as the identifier query parameter of the screen's
     * /production/promotion request, as the list test checks.
     */
    Intent promotion(String identifier) {
        Intent intent = new Intent(app, AppDriverFactory.getPromotionClass(app));
        intent.putExtra("MEDIA_ID", MEDIA_ID);
        intent.putExtra("IDENTIFIER", identifier);
        return intent;
    }

    /**
     * Mode 1 puts the page in the screen's own layout and mode 2 in a dialog, as the two
     * cross-promotion tests check; the media id is sent as the media query parameter.
     */
    Intent crossPromotion(int mediaId, int mode) {
        Intent intent = new Intent(app, AppDriverFactory.getCrossPromotionClass(app));
        intent.putExtra("CROSS_MEDIA_ID", mediaId);
        intent.putExtra("CROSSPROMOTION_MODE", mode);
        return intent;
    }

    /** The screen's content, once the result of its availability check has set it. */
    static View content(Activity activity) throws InterruptedException {
        ViewGroup root = activity.findViewById(android.R.id.content);
        // Polls the main looper until the screen has added its view; await fails the test after
        // ten seconds if it never does.
        await(() -> root.getChildCount() > 0);
        return root.getChildAt(0);
    }

    static WebView webViewIn(View view) {
        // Assumes the web view is the layout's first child; the dialog test searches with
        // findWebView instead because the dialog's view tree is laid out differently.
        return (WebView) ((ViewGroup) view).getChildAt(0);
    }

    /** The page's links, after the web view has finished loading it. */
    static List<String> links(WebView page) {
        ShadowWebView shadow = Shadows.shadowOf(page);
        // The shadow web view loads nothing and calls no client callbacks, so onPageFinished is
        // invoked by hand with the base URL of the last loadDataWithBaseURL call.
        shadow.getWebViewClient().onPageFinished(page, shadow.getLastLoadDataWithBaseURL().baseUrl);
        List<String> links = new ArrayList<String>();
        // Links are taken from the HTML source in document order, so the indexes the tests use
        // depend on the order of links in the server's page.
        Matcher href = Pattern.compile("href=\"([^\"]+)\"").matcher(shadow.getLastLoadDataWithBaseURL().data);
        while (href.find()) {
            links.add(href.group(1));
        }
        return links;
    }

    static boolean follow(WebView page, String link) {
        WebViewClient client = Shadows.shadowOf(page).getWebViewClient();
        return client.shouldOverrideUrlLoading(page, link);
    }

    @Test
    public void openPromotionListShowsThePageWhoseExitLinkClosesIt() throws Exception {
        started();
        Activity activity = Robolectric.buildActivity(AppDriverPromotionActivity.class, promotion("player1")).setup().get();

        WebView page = webViewIn(content(activity));
        List<String> links = links(page);
        assertEquals(View.VISIBLE, page.getVisibility());
        assertTrue(Shadows.shadowOf(page).getLastLoadDataWithBaseURL().data.contains("Promotion list"));
        assertEquals("player1", server.requests("/production/promotion").get(0).query.get("identifier"));
        // The page's second link is treated as the exit link; following it must finish the
        // activity.
        assertTrue(follow(page, links.get(1)));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void openPromotionStoreAsksForTheStoreAndItsLinkOpensTheBrowser() throws Exception {
        started();
        Intent intent = promotion("player1");
        // These two extras turn the list into a store request, sent as promotion_id=5 and
        // click_promotion=true.
        intent.putExtra("PROMOTION_ID", PROMOTION_ID);
        intent.putExtra("CLICK_PROMOTION", true);
        Activity activity = Robolectric.buildActivity(AppDriverPromotionActivity.class, intent).setup().get();
        WebView page = webViewIn(content(activity));

        Map<String, String> asked = server.requests("/production/promotion").get(0).query;
        assertEquals("5", asked.get("promotion_id"));
        assertEquals("true", asked.get("click_promotion"));
        String install = links(page).get(0);
        assertTrue(install.startsWith("appdriver://"));
        assertTrue(follow(page, install));
        Intent browser = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(install.replace("appdriver://", "http://"), browser.getDataString());
        assertTrue(!activity.isFinishing());
    }

    @Test
    public void crossPromotionMode1ShowsThePageFullScreen() throws Exception {
        started();
        Activity activity = Robolectric.buildActivity(AppDriverCrossPromotionActivity.class, crossPromotion(7, 1)).setup().get();

        View content = content(activity);
        assertTrue(content instanceof AppDriverPromotionLayout);
        assertTrue(Shadows.shadowOf(webViewIn(content)).getLastLoadDataWithBaseURL().data.contains("Promotion cross promotion"));
        assertEquals("7", server.requests("/production/promotion").get(0).query.get("media"));
    }

    @Test
    public void crossPromotionMode2ShowsAnOverlayThatClosesAfterTheOutsideLink() throws Exception {
        started();
        Activity activity = Robolectric.buildActivity(AppDriverCrossPromotionActivity.class, crossPromotion(7, 2)).setup().get();
        await(() -> ShadowDialog.getLatestDialog() != null);

        Dialog overlay = ShadowDialog.getLatestDialog();
        assertTrue(overlay.isShowing());
        View layout = overlay.getWindow().getDecorView().findViewById(android.R.id.content);
        WebView page = (WebView) findWebView(layout);
        assertTrue(follow(page, links(page).get(0)));
        assertEquals(Intent.ACTION_VIEW, Shadows.shadowOf(activity).getNextStartedActivity().getAction());
        assertTrue(activity.isFinishing());
    }

    /**
     * Depth-first search in child order; returns the first WebView found, or null if the tree has
     * none.
     */
    static View findWebView(View view) {
        if (view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void crossPromotionFinishesWhenThePingFails() throws Exception {
        // Stopping the server before SdkConfig.init makes the ping fail to connect, and without
        // started() no install report is sent; the screen must still finish on its own.
        server.stop();
        SdkConfig.init(SITE_ID, SITE_KEY, app, null);
        Activity activity = Robolectric.buildActivity(AppDriverCrossPromotionActivity.class, crossPromotion(7, 1)).setup().get();
        await(activity::isFinishing);
    }

    /** Creates the screen while the server takes the ping's connection and does not answer. */
    Activity createdWhileTheServerIsSilent(Class<? extends Activity> screen, Intent intent) throws Exception {
        // The socket is bound to an ephemeral loopback port with a backlog of one and never
        // accepts, so the ping's connection can be queued but gets no answer; try-with-resources
        // closes it when the method returns.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            System.setProperty("appdriver.production.api", "http://127.0.0.1:" + silent.getLocalPort() + "/production/");
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // setup() must return with the screen still open, showing that creation neither waited
            // for the ping nor failed at once.
            assertFalse(activity.isFinishing());
            return activity;
        }
    }

    @Test
    public void screensAreCreatedWithoutWaitingForThePingThenFinishWhenItFails() throws Exception {
        SdkConfig.init(SITE_ID, SITE_KEY, app, null);
        Activity cross = createdWhileTheServerIsSilent(AppDriverCrossPromotionActivity.class, crossPromotion(7, 1));
        // Once the silent socket has been closed the screen is expected to finish; the list screen
        // then gets its own fresh silent socket.
        await(cross::isFinishing);
        Activity list = createdWhileTheServerIsSilent(AppDriverPromotionActivity.class, promotion("player1"));
        await(list::isFinishing);
    }
}
