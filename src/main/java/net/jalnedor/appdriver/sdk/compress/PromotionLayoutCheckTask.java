/*
 * Answers on an AsyncTask worker thread whether the SDK is available, using
 * AppDriverUtil.isSdkAvailable(), and returns that as the task result for a promotion layout.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;

public final class PromotionLayoutCheckTask extends AsyncTask {
    private PromotionLayoutCheckTask(AppDriverPromotionLayout layout) {
    }

    public PromotionLayoutCheckTask(AppDriverPromotionLayout layout, byte marker) {
        this(layout);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return AppDriverUtil.isSdkAvailable();
    }
}
