// Stand-in for IGAWorks' session tracking: it logs what it is given.
package com.igaworks;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

public class IgawCommon {

    private static final String TAG = "IgawCommon";

    public static void startSession(Context context) {
        Log.i(TAG, "startSession " + context.getPackageName());
    }

    public static void endSession() {
        Log.i(TAG, "endSession");
    }

    public static void protectSessionTracking(Activity activity) {
        Log.i(TAG, "protectSessionTracking " + activity.getLocalClassName());
    }
}
