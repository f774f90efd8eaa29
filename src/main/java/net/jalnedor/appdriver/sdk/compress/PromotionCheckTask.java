package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionActivity;

/**
 * Background task whose result is whether the SDK is available. The result is handed to the
 * activity on the main thread.
 */
public final class PromotionCheckTask extends AsyncTask {
    private final AppDriverPromotionActivity activity;

    private PromotionCheckTask(AppDriverPromotionActivity activity) {
        this.activity = activity;
    }

    public PromotionCheckTask(AppDriverPromotionActivity activity, byte marker) {
        this(activity);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return AppDriverUtil.isSdkAvailable();
    }

    @Override
    protected final void onPostExecute(Object result) {
        activity.onValidated(Boolean.TRUE.equals(result));
    }
}
