package net.jalnedor.appdriver.sdk.compress;

import android.app.Activity;
import android.os.AsyncTask;

/**
 * Background task whose result is whether the SDK is available. The activity argument is not kept.
 */
public final class ValidateTask extends AsyncTask<Void, Void, Boolean> {
    public ValidateTask(Activity activity) {
    }

    @Override
    protected final Boolean doInBackground(Void... params) {
        return AppDriverUtil.isSdkAvailable();
    }
}
