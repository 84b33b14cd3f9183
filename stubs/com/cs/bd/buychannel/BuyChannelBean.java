// Stand-in for the buy-channel SDK's channel record: what the app reads about how the user came.
package com.cs.bd.buychannel;

public class BuyChannelBean {
    private final String buyChannel;
    private final int userFrom;
    private final boolean userBuy;
    private final String userType;

    /** An organic user is one that is not a bought user: isOrganic() is !userBuy. */
    public BuyChannelBean(String buyChannel, int userFrom, boolean userBuy, String userType) {
        this.buyChannel = buyChannel;
        this.userFrom = userFrom;
        this.userBuy = userBuy;
        this.userType = userType;
    }

    public String getBuyChannel() {
        return buyChannel;
    }

    public int getUserFrom() {
        return userFrom;
    }

    public boolean isUserBuy() {
        return userBuy;
    }

    public boolean isOrganic() {
        return !userBuy;
    }

    public String getUserType() {
        return userType;
    }

    @Override
    public String toString() {
        return "BuyChannelBean{buyChannel=" + buyChannel + ", userFrom=" + userFrom
                + ", userBuy=" + userBuy + ", userType=" + userType + "}";
    }
}
