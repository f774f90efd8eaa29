/*
 * Runs AppDriverUtil.isSdkAvailable() on an AsyncTask worker thread and returns the answer as the
 * task's result. The public two-argument constructor only forwards to the private one.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverCrossPromotionActivity;

public final class CrossPromotionCheckTask extends AsyncTask {
    private CrossPromotionCheckTask(AppDriverCrossPromotionActivity activity) {
    }

    public CrossPromotionCheckTask(AppDriverCrossPromotionActivity activity, byte marker) {
        this(activity);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return AppDriverUtil.isSdkAvailable();
    }
}
