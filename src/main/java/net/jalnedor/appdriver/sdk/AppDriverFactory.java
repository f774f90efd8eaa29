package net.jalnedor.appdriver.sdk;

import android.content.Context;

/**
 * The activity classes that the app starts for the promotion screens.
 */
public final class AppDriverFactory {
    private AppDriverFactory() {
    }

    public static Class getPromotionClass(Context context) {
        return AppDriverPromotionActivity.class;
    }

    public static Class getCrossPromotionClass(Context context) {
        return AppDriverCrossPromotionActivity.class;
    }
}
