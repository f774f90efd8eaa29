/*
 * Refreshes one promotion layout off the main thread by passing it to
 * AppDriverPromotionLayout.refreshPromotion and returning that call's result.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;

public final class PromotionRefreshTask extends AsyncTask {
    private AppDriverPromotionLayout layout;

    public PromotionRefreshTask(AppDriverPromotionLayout layout) {
        super();
        this.layout = layout;
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return AppDriverPromotionLayout.refreshPromotion(this.layout);
    }
}
