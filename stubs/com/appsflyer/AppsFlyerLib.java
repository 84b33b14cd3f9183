// Stand-in for the AppsFlyer attribution SDK: logs each in-app event instead of sending it.
package com.appsflyer;

import android.content.Context;
import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class AppsFlyerLib {
    private static final String TAG = "AppsFlyer";
    private static final AppsFlyerLib INSTANCE = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return INSTANCE;
    }

    /** Logs the event name and its values (sorted by key, "{}" when there are none). */
    public void logEvent(Context context, String eventName, Map<String, Object> values) {
        Map<String, Object> sorted = values == null ? new TreeMap<>() : new TreeMap<>(values);
        Log.i(TAG, "logEvent " + eventName + " " + sorted);
    }
}
