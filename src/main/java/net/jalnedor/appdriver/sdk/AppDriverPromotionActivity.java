package net.jalnedor.appdriver.sdk;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

import net.jalnedor.appdriver.sdk.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.compress.PromotionCheckTask;
import net.jalnedor.appdriver.sdk.compress.StatusInfo;

/**
 * The promotion page full screen, for the media in MEDIA_ID. The page itself reads IDENTIFIER,
 * PROMOTION_ID and CLICK_PROMOTION from this activity's intent. Finishes when the SDK is not
 * available.
 */
public class AppDriverPromotionActivity extends Activity {
    private AppDriverPromotionLayout promotionView = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The main thread does not wait for the check: its result comes back in onValidated.
        new PromotionCheckTask(this, (byte) 0).execute();
    }

    /**
     * The result of the availability check, on the main thread.
     */
    public void onValidated(boolean valid) {
        if (!valid) {
            finish();
            return;
        }
        StatusInfo info = new StatusInfo();
        info.mode = 1;
        info.mediaId = getIntent().getIntExtra("MEDIA_ID", 0);
        info.orientation = AppDriverUtil.getScreenOrientation(this);
        promotionView = new AppDriverPromotionLayout(this, info);
        promotionView.checkCampaignIDList();
        promotionView.showPromotionView();
        setContentView(promotionView);
    }

    // Back from the browser: the page is loaded again. Before the check's result there is no
    // page yet.
    @Override
    protected void onRestart() {
        super.onRestart();
        if (promotionView != null) {
            promotionView.showPromotionView();
        }
    }
}
