package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverCrossPromotionActivity;

/**
 * Background task whose result is whether the SDK is available. The result is handed to the
 * activity on the main thread.
 */
public final class ValidateTask extends AsyncTask<Void, Void, Boolean> {
    private final AppDriverCrossPromotionActivity activity;

    public ValidateTask(AppDriverCrossPromotionActivity activity) {
        this.activity = activity;
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return AppDriverUtil.isSdkAvailable();
    }

    @Override
    protected final void onPostExecute(Boolean result) {
        activity.onValidated(result);
    }
}
