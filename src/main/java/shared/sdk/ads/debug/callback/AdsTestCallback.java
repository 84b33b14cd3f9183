package shared.sdk.ads.debug.callback;

/**
 * What the ad debug screen's switches and buttons ask of the game.
 */
public interface AdsTestCallback {
    /**
     * on is the switch's new position.
     */
    void onAdsSwitchChanged(boolean on);

    void onBuySwitchChanged(boolean on);

    void showMediationDebugger();

    void playRewardAds();

    void playSceneAds();
}
