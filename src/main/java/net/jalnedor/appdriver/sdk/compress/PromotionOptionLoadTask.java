/*
 * Calls AppDriverPromotionOption.loadOption on an AsyncTask worker thread, using the option given
 * at construction, and returns that call's result.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionOption;

public final class PromotionOptionLoadTask extends AsyncTask {
    private AppDriverPromotionOption option;

    public PromotionOptionLoadTask(AppDriverPromotionOption option) {
        super();
        this.option = option;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return AppDriverPromotionOption.loadOption(this.option);
    }
}
