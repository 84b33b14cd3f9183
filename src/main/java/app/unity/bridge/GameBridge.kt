package app.unity.bridge

/**
 * Calls the game makes into the host. An implementation may leave a method empty, as
 * UnityBridgeImpl does for quitting and banner state.
 */
interface GameBridge {
    /**
     * 通知游戏初始化加载完成
     */
    fun FinishLoadingBridge()

    /**
     * 进游戏，通知Java游戏的各种状态
     */
    fun EnterGameBridge()

    /**
     * 选择当前关卡，开始播放 Interstitial 广告
     * @param level
     * @param entrance 当前关卡入口
     */
    fun PlayAdsBridge(level: Int, entrance: String)

    /**
     * 开始播放 Rewarded 广告
     */
    fun WatchVideoBridge()

    /**
     * 设置 banner 广告是否激活
     * @param active 是否激活
     */
    fun SetBannerActiveBridge(active: Boolean)

    /**
     * 游戏发起支付，进行支付
     * @param productId
     * @param entrance 当前支付入口
     */
    fun PayBridge(productId: String, entrance: String, isSubPayment: Boolean)

    /**
     * 主动退出游戏
     */
    fun QuitGameBridge()
}
