// Stand-in for the buy-channel SDK's init parameters: holds what the app passes to BuyChannelApi.init.
package com.cs.bd.buychannel;

public class BuySdkInitParams {

    /** Called once per install by BuyChannelApi after init, when the user's channel is known. */
    public interface IProtocal19Handler {
        void onProtocal19();
    }

    final String appName;
    final int productId;
    final String cid;
    final IProtocal19Handler protocal19Handler;
    final boolean flag;
    final String dap;
    final String dapv;
    final boolean apkUpLoad45;
    final boolean upLoad45Imediately;
    final boolean oldUserWithoutSdk;
    final String oldBuyChannel;

    private BuySdkInitParams(Builder b) {
        appName = b.appName;
        productId = b.productId;
        cid = b.cid;
        protocal19Handler = b.protocal19Handler;
        flag = b.flag;
        dap = b.dap;
        dapv = b.dapv;
        apkUpLoad45 = b.apkUpLoad45;
        upLoad45Imediately = b.upLoad45Imediately;
        oldUserWithoutSdk = b.oldUserWithoutSdk;
        oldBuyChannel = b.oldBuyChannel;
    }

    @Override
    public String toString() {
        return "BuySdkInitParams{appName=" + appName + ", productId=" + productId + ", cid=" + cid
                + ", flag=" + flag + ", dap=" + dap + ", dapv=" + dapv + ", apkUpLoad45=" + apkUpLoad45
                + ", upLoad45Imediately=" + upLoad45Imediately + ", oldUserWithoutSdk=" + oldUserWithoutSdk
                + ", oldBuyChannel=" + oldBuyChannel + "}";
    }

    public static class Builder {
        private final String appName;
        private final int productId;
        private final String cid;
        private final IProtocal19Handler protocal19Handler;
        private final boolean flag;
        private final String dap;
        private final String dapv;
        private boolean apkUpLoad45;
        private boolean upLoad45Imediately;
        private boolean oldUserWithoutSdk;
        private String oldBuyChannel;

        public Builder(String appName, int productId, String cid, IProtocal19Handler handler,
                       boolean flag, String dap, String dapv) {
            this.appName = appName;
            this.productId = productId;
            this.cid = cid;
            this.protocal19Handler = handler;
            this.flag = flag;
            this.dap = dap;
            this.dapv = dapv;
        }

        public Builder isApkUpLoad45(boolean value) {
            apkUpLoad45 = value;
            return this;
        }

        public Builder upLoad45Imediately(boolean value) {
            upLoad45Imediately = value;
            return this;
        }

        public Builder isOldUserWithoutSdk(boolean value) {
            oldUserWithoutSdk = value;
            return this;
        }

        public Builder oldBuyChannel(String value) {
            oldBuyChannel = value;
            return this;
        }

        public BuySdkInitParams build() {
            return new BuySdkInitParams(this);
        }
    }
}
