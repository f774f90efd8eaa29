/*
 * Loads the promotion for one AppDriverPromotionLayout off the main thread. doInBackground passes
 * the layout given at construction to AppDriverPromotionLayout.loadPromotion and returns whatever
 * that yields.
 */
package net.jalnedor.appdriver.sdk.compress;

import android.os.AsyncTask;

import net.jalnedor.appdriver.sdk.AppDriverPromotionLayout;

public final class PromotionLoadTask extends AsyncTask {
    private AppDriverPromotionLayout layout;

    private PromotionLoadTask(AppDriverPromotionLayout layout) {
        super();
        this.layout = layout;
    }

    public PromotionLoadTask(AppDriverPromotionLayout layout, byte marker) {
        this(layout);
    }

    @Override
    protected final Object doInBackground(Object[] params) {
        return AppDriverPromotionLayout.loadPromotion(this.layout);
    }
}
