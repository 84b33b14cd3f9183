// Stand-in for the keep-alive service helper: logs the service's lifecycle calls; it shows no foreground notification.
package com.cs.bd.daemon.newway;

import android.app.Application;
import android.util.Log;

public class ForeServiceHelper {
    private static final String TAG = "ForeServiceHelper";

    private final Application application;

    public ForeServiceHelper(Application application) {
        this.application = application;
    }

    public void onCallCreate() {
        Log.d(TAG, "onCallCreate " + application.getPackageName());
    }

    public void onCallStartCommand() {
        Log.d(TAG, "onCallStartCommand " + application.getPackageName());
    }

    public void onCallDestroy() {
        Log.d(TAG, "onCallDestroy " + application.getPackageName());
    }
}
