/*
 * Shows a small recall prompt window placed at the configured gravity, which closes itself after a
 * delay chosen by that gravity. The window uses one of two styles, chosen from RecallConfig's
 * style and bitmap. Button and background images come from app resources looked up by name, first
 * as drawable and then as mipmap. A tap on an image or button opens the host app's configured
 * activity and reports a click. A close tap reports a close, and every tap ends the window. finish
 * removes the pending auto-close so the timer cannot fire after the window is gone.
 */
package com.beldafen.recallsdk.mini;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.beldafen.recallsdk.R;
import com.safedk.android.utils.Logger;

import app.game.sdk.util.AppContext;
import app.recall.config.DebugFlags;
import app.statistics.Analytics;
import shared.sdk.recall.config.RecallConfig;
import shared.sdk.recall.util.RecallCounter;

public class MiniActivity extends Activity implements View.OnClickListener {

    /**
     * Main-looper handler that runs finishRunnable on the UI thread after the delay posted in
     * onCreate.
     */
    public Handler handler = new Handler(Looper.getMainLooper());
    public Runnable finishRunnable = new Runnable() {
        @Override
        public void run() {
            MiniActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mini_view);
        Window window = getWindow();
        //设置自动关闭时间
        int gravity = RecallConfig.getInstance().miniGravity;
        if (gravity == Gravity.CENTER_VERTICAL || gravity == Gravity.CENTER) {
            // The attributes object is changed in place; the setLayout call below passes the
            // updated attributes, gravity included, to the window.
            window.getAttributes().gravity = gravity;
            handler.postDelayed(finishRunnable, 12 * 1000);
        } else if (gravity == Gravity.BOTTOM) {
            window.getAttributes().gravity = gravity;
            handler.postDelayed(finishRunnable, 15 * 1000);
        } else {
            window.getAttributes().gravity = Gravity.TOP;
            handler.postDelayed(finishRunnable, 7 * 1000);
        }
        // Full width and content height, so the window shows as a strip at the chosen edge.
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        RelativeLayout layout1 = findViewById(R.id.style_one);
        ImageView bg1 = findViewById(R.id.style_one_bg);
        FrameLayout close1 = findViewById(R.id.style_one_close);
        Button button1 = findViewById(R.id.style_one_btn);
        RelativeLayout layout2 = findViewById(R.id.style_two);
        ImageView bg2 = findViewById(R.id.style_two_bg);
        FrameLayout close2 = findViewById(R.id.style_two_close);
        Button button2 = findViewById(R.id.style_two_btn);

        // All six views share this activity as listener; onClick tells them apart by id.
        bg1.setOnClickListener(this);
        close1.setOnClickListener(this);
        button1.setOnClickListener(this);
        bg2.setOnClickListener(this);
        close2.setOnClickListener(this);
        button2.setOnClickListener(this);

        // Style two needs both style 2 and a bitmap; if the bitmap is null, style one is shown
        // instead.
        if (RecallConfig.getInstance().miniStyle == 2 && RecallConfig.getInstance().miniBitmap != null) {
            layout1.setVisibility(View.GONE);
            layout2.setVisibility(View.VISIBLE);
            bg2.setImageBitmap(RecallConfig.getInstance().miniBitmap);
            // getIdentifier returns 0 when a name is not found, hence the mipmap retry. If both
            // lookups give 0, the button keeps its layout background.
            Resources localResources = AppContext.context.getResources();
            int localButton = localResources.getIdentifier("mini_btn2", "drawable", AppContext.context.getPackageName());
            if (localButton == 0) {
                localButton = localResources.getIdentifier("mini_btn2", "mipmap", AppContext.context.getPackageName());
            }
            if (localButton != 0) {
                button2.setBackgroundResource(localButton);
            } else if (DebugFlags.isDebugEnabled) {
            }
        } else {
            layout1.setVisibility(View.VISIBLE);
            layout2.setVisibility(View.GONE);
            Resources localResources = AppContext.context.getResources();
            int localButton = localResources.getIdentifier("mini_btn1", "drawable", AppContext.context.getPackageName());
            if (localButton == 0) {
                localButton = localResources.getIdentifier("mini_btn1", "mipmap", AppContext.context.getPackageName());
            }
            if (localButton != 0) {
                button1.setBackgroundResource(localButton);
            } else if (DebugFlags.isDebugEnabled) {
            }
            // Same two-step lookup for the style-one background; if it is not found, the layout's
            // own image stays.
            int localImage = localResources.getIdentifier("mini_bg1", "drawable", AppContext.context.getPackageName());
            if (localImage == 0) {
                localImage = localResources.getIdentifier("mini_bg1", "mipmap", AppContext.context.getPackageName());
            }
            if (localImage != 0) {
                bg1.setBackgroundResource(localImage);
            } else if (DebugFlags.isDebugEnabled ) {
            }
        }
    }

    @Override
    public void finish() {
        super.finish();
        // The exit animation is set after super.finish; 0 means no enter animation for the screen
        // beneath.
        overridePendingTransition(0, R.anim.activity_translate_out_up_to_top);
        if (finishRunnable != null) {
            // This stops the delayed finish from running again when a tap has already closed the
            // window.
            handler.removeCallbacks(finishRunnable);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // The background image and the action button of either style both open the host activity.
        if (id == R.id.style_two_btn || id == R.id.style_one_btn || id == R.id.style_one_bg
                || id == R.id.style_two_bg) {
            Intent intentt = new Intent();
            // The target class name comes from AppContext.config; FLAG_ACTIVITY_NEW_TASK starts it
            // in a new task.
            intentt.setClassName(this, AppContext.config.activityClassName);
            intentt.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(this,intentt);
            // The reported index is the show count minus one, so a count of 3 is sent as "2",
            // along with the current style.
            Analytics.INSTANCE.report("recall_mini_click", "", String.valueOf(RecallCounter.getInstance().getShowCount() - 1), String.valueOf(RecallConfig.getInstance().miniStyle), "");
        } else if (id == R.id.style_one_close || id == R.id.style_two_close) {
            Analytics.INSTANCE.report("recall_mini_close", "", String.valueOf(RecallCounter.getInstance().getShowCount() - 1), String.valueOf(RecallConfig.getInstance().miniStyle), "");
        }
        // Every tap ends the window, including taps on views that match none of the ids above.
        finish();
    }

    /**
     * Logs the call and then starts the activity; a null intent returns without starting anything.
     */
    public static void safedk_Activity_startActivity_9d898b58165fa4ba0e12c3900a2b8533(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        if (intent == null)
        return;
        activity.startActivity(intent);
    }
}
