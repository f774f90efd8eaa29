// Stand-in for the SmartBeat crash-reporting service: it logs what it is given.
package com.smrtbeat;

import android.app.Activity;
import android.util.Log;

public class SmartBeat {

    public static void notifyOnPause(Activity activity) {
        Log.i("SmartBeat", "notifyOnPause " + activity.getLocalClassName());
    }

    public static void notifyOnResume(Activity activity) {
        Log.i("SmartBeat", "notifyOnResume " + activity.getLocalClassName());
    }
}
