// Stand-in for SafeDK's bridge: no object can be made here from a type descriptor, so the answer is null.
package com.safedk.android.internal;

import android.util.Log;

public final class DexBridge {
    private static final String TAG = "SafeDK";

    private DexBridge() {
    }

    /** Returns null for every type descriptor (e.g. "Landroid/content/ComponentName;"). */
    public static Object generateEmptyObject(String typeDescriptor) {
        Log.d(TAG, "generateEmptyObject " + typeDescriptor + " -> null");
        return null;
    }
}
