// Stand-in for the Unity engine's player view: a plain FrameLayout that logs the lifecycle calls and the messages sent to the game.
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.Log;
import android.view.InputEvent;
import android.widget.FrameLayout;

/**
 * No engine runs here: the view only records its lifecycle state and logs each call, so a run
 * shows what the activity forwarded and which messages the game would have received.
 */
public class UnityPlayer extends FrameLayout {
    private static final String TAG = "Unity";

    private boolean paused = true;
    private boolean destroyed;

    public UnityPlayer(Context context) {
        super(context);
        setFocusable(true);
        setFocusableInTouchMode(true);
        // The engine reads its command line from the "unity" extra of the launching intent.
        String cmdLine = null;
        if (context instanceof Activity && ((Activity) context).getIntent() != null) {
            cmdLine = ((Activity) context).getIntent().getStringExtra("unity");
        }
        // The real player starts the engine and adds its render view here; this one adds no child,
        // so it stays blank.
        Log.d(TAG, "UnityPlayer created, command line: \"" + (cmdLine == null ? "" : cmdLine) + "\"");
    }

    /** Logs the message as gameObject.method(arg); there is no game to deliver it to. */
    public static void UnitySendMessage(String gameObject, String method, String arg) {
        Log.i(TAG, gameObject + "." + method + "(" + arg + ")");
    }

    public void pause() {
        paused = true;
        Log.d(TAG, "pause");
    }

    public void resume() {
        if (destroyed) {
            Log.d(TAG, "resume ignored: player destroyed");
            return;
        }
        paused = false;
        Log.d(TAG, "resume");
    }

    public void configurationChanged(Configuration newConfig) {
        Log.d(TAG, "configurationChanged " + newConfig);
    }

    public void windowFocusChanged(boolean hasFocus) {
        Log.d(TAG, "windowFocusChanged " + hasFocus);
    }

    public void lowMemory() {
        Log.d(TAG, "lowMemory");
    }

    public void newIntent(Intent intent) {
        Log.d(TAG, "newIntent " + intent);
    }

    /**
     * Takes a key or motion event for the game. Without an engine nothing consumes it, so the
     * answer is always false (not handled) and the caller's default handling stays in force.
     */
    public boolean injectEvent(InputEvent event) {
        Log.d(TAG, "injectEvent " + event + (destroyed ? " (destroyed)" : paused ? " (paused)" : ""));
        return false;
    }

    public void destroy() {
        paused = true;
        destroyed = true;
        Log.d(TAG, "destroy");
    }
}
