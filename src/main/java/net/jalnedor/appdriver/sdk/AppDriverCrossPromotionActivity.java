package net.jalnedor.appdriver.sdk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import net.jalnedor.appdriver.sdk.compress.AppDriverUtil;
import net.jalnedor.appdriver.sdk.compress.OverlayDialogFragment;
import net.jalnedor.appdriver.sdk.compress.StatusInfo;
import net.jalnedor.appdriver.sdk.compress.ValidateTask;

/**
 *
 * クロスプロモーションでの呼び出しのアプリリストのActivityクラス
 *
 */
public class AppDriverCrossPromotionActivity extends FragmentActivity {
    private String orientation = null;
    private int mediaId = 0;
    private int promotionMode = 0;
    private StatusInfo promotionParams = null;
    private OverlayDialogFragment dialogFragment = null;
    // The running validation task; null once its result has been handled.
    private ValidateTask checkTask = null;

    /**
     * Starts the validation task. The main thread does not wait for it: the result comes back
     * on it in onValidated.
     */
    private void runValidation() {
        checkTask = new ValidateTask(this);
        checkTask.execute();
    }

    /**
     * Activityが起動した時に呼び出されるメソッド
     */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    	// タイトルバーなし
	    	requestWindowFeature(Window.FEATURE_NO_TITLE);
        runValidation();
	}

    /**
     * A validation cancelled in onPause starts again.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (checkTask != null && checkTask.isCancelled()) {
            runValidation();
        }
    }

    /**
     * A result that came after the activity's state is saved could not show the overlay (its
     * fragment transaction would throw), so the validation is cancelled until onResume.
     */
    @Override
    protected void onPause() {
        if (checkTask != null) {
            checkTask.cancel(false);
        }
        super.onPause();
    }

    /**
     * The validation result, on the main thread.
     */
	public void onValidated(boolean valid) {
        checkTask = null;
        // When validation fails, the activity finishes without setting a result.
        if (!valid)
            finish();
        else {
	    	// 呼び出しの時に渡されたパラメータを取得
	        Bundle extras = getIntent().getExtras();
		    if(extras != null){
				orientation = extras.getString("ORIENTATION");
		    	mediaId = extras.getInt("CROSS_MEDIA_ID");
		    	promotionMode = extras.getInt("CROSSPROMOTION_MODE");

                StatusInfo param = new StatusInfo();
                if (orientation == null) {
                    // Falls back to the current screen orientation when the caller passes none.
                    orientation = AppDriverUtil.getScreenOrientation(this);
                }
                param.orientation = orientation;
                // mediaId and mode are set only when both extras are non-zero. Otherwise they keep
                // their defaults, and isValid decides.
                if (mediaId != 0 && promotionMode != 0) {
                    param.mediaId = mediaId;
                    param.mode = promotionMode;
                }
                promotionParams = param;

			    if(promotionParams != null && promotionParams.isValid()) {
                    AppDriverPromotionLayout promotionView = new AppDriverPromotionLayout(this, promotionParams);
				    // Color.alpha(0) is 0, so the background is fully transparent.
				    promotionView.setBackgroundColor(Color.alpha(0));
                    promotionView.checkCampaignIDList();
		    		promotionView.showPromotionView();

                    // Mode 1 makes the list the activity content and mode 2 shows it in an overlay
                    // dialog. Any other code shows nothing here.
                    if (1 == promotionParams.mode) {
                        setContentView(promotionView);
                    }
                    else if (2 == promotionParams.mode) {
                        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                        // Any earlier "dialog" fragment is removed, so only one overlay is shown.
                        Fragment prev = getSupportFragmentManager().findFragmentByTag("dialog");
                        if (prev != null) {
                            ft.remove(prev);
                        }
                        ft.addToBackStack(null);
                        dialogFragment = new OverlayDialogFragment();
                        Bundle args = new Bundle();
                        args.putInt("style", DialogFragment.STYLE_NO_TITLE);
                        dialogFragment.setOverlayView(promotionView);
                        dialogFragment.setArguments(args);
                        dialogFragment.show(ft, "dialog");
                    }

					AppDriverUtil.setScreenOrientation(this, promotionParams.orientation);
                }
                else {
                    finish();
                }
		    }

	        // This is reached whenever validation passed, even with missing extras or invalid
	        // parameters after finish(). The caller then always gets RESULT_OK with CP_RESULT_CODE
	        // 1.
	        Intent result = new Intent();
            result.putExtra("CP_RESULT_CODE", 1);
            setResult(RESULT_OK, result);
        }
	}
}
