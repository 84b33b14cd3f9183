package shared.sdk.ads.manager;

import shared.sdk.ads.debug.callback.AdsTestCallback;

/**
 * Holds what the ad debug screen talks to: the callback the game hands in, and whether the screen
 * is up.
 */
public class AdsManager {
    private static final AdsManager instance = new AdsManager();

    /**
     * This is null until the game sets it.
     */
    public AdsTestCallback testCallback;
    /**
     * AdInputListener sets this to true before opening the screen and refuses to open another
     * while it is true.
     */
    public boolean testViewShowing;

    public static AdsManager getInstance() {
        return instance;
    }
}
