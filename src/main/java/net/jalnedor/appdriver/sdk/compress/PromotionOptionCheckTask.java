/*
 * Runs AppDriverUtil.isSdkAvailable() on an AsyncTask worker thread for a promotion option and
 * returns its answer as the task result.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionOption;

public final class PromotionOptionCheckTask extends AsyncTask {
    private PromotionOptionCheckTask(AppDriverPromotionOption option) {
    }

    public PromotionOptionCheckTask(AppDriverPromotionOption option, byte marker) {
        this(option);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return AppDriverUtil.isSdkAvailable();
    }
}
