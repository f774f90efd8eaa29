package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionActivity;

/**
 * Background task whose result is whether the SDK is available. The activity argument is not kept.
 */
public final class PromotionCheckTask extends AsyncTask {
    private PromotionCheckTask(AppDriverPromotionActivity activity) {
    }

    public PromotionCheckTask(AppDriverPromotionActivity activity, byte marker) {
        this(activity);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return AppDriverUtil.isSdkAvailable();
    }
}
