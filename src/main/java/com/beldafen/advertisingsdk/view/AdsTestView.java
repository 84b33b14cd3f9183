/*
 * Debug screen for ad testing: two switches start from the launching intent's "Ad_Switch" and
 * "Buy_Switch" extras, and each toggle or button press is passed to the AdsManager singleton's
 * testCallback when one is set. Stopping the screen clears the singleton's testViewShowing flag.
 */
package com.beldafen.advertisingsdk.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.beldafen.advertisingsdk.R;

import shared.sdk.ads.debug.callback.AdsTestCallback;
import shared.sdk.ads.manager.AdsManager;

public class AdsTestView extends Activity {
    public Switch adsSwitch;
    public Switch buySwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ads_test_view);
        // A missing extra reads as false, so the switch is set off unless the launcher passes
        // true.
        boolean adsStatus = getIntent().getBooleanExtra("Ad_Switch", false);
        adsSwitch = findViewById(R.id.ads_switch);
        // The listener is attached before setChecked below, so applying the initial value reaches
        // the callback whenever it changes the switch's current state.
        adsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // The callback is read from the singleton on each toggle, so one set or cleared
                // later is used; while it is null, toggles are ignored.
                AdsTestCallback callback = AdsManager.getInstance().testCallback;
                if (callback != null) {
                    callback.onAdsSwitchChanged(b);
                }
            }
        });
        adsSwitch.setChecked(adsStatus);

        boolean buyStatus = getIntent().getBooleanExtra("Buy_Switch", false);
        buySwitch = findViewById(R.id.buy_switch);
        buySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                AdsTestCallback callback = AdsManager.getInstance().testCallback;
                if (callback != null) {
                    callback.onBuySwitchChanged(b);
                }
            }
        });
        buySwitch.setChecked(buyStatus);
    }

    @Override
    public void onStop() {
        // This runs on every stop, including when the screen only goes to the background, not just
        // when it finishes.
        AdsManager.getInstance().testViewShowing = false;
        super.onStop();
    }

    /**
     * The View argument is not used; like the other button methods, this does nothing while no
     * callback is set.
     */
    public void ShowMediationDebugger(View view) {
        AdsTestCallback callback = AdsManager.getInstance().testCallback;
        if (callback != null) {
            callback.showMediationDebugger();
        }
    }

    public void PlayRewardAds(View view) {
        AdsTestCallback callback = AdsManager.getInstance().testCallback;
        if (callback != null) {
            callback.playRewardAds();
        }
    }

    public void PlaySceneAds(View view) {
        AdsTestCallback callback = AdsManager.getInstance().testCallback;
        if (callback != null) {
            callback.playSceneAds();
        }
    }

    public void BackMainView(View view) {
        finish();
    }
}
