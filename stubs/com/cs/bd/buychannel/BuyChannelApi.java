// Stand-in for the buy-channel (install attribution) SDK: every user is organic unless a test sets another channel.
package com.cs.bd.buychannel;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * No attribution service is reached: the channel is the organic default below. Listeners hear
 * the channel (on the main looper) when they register and whenever a test changes it; the init
 * params' IProtocal19Handler is called once per install, as soon as the channel is known.
 */
public final class BuyChannelApi {
    private static final String TAG = "BuyChannel";

    /** Told the buy channel, on the main looper. */
    public interface IBuyChannelUpdateListener {
        void onBuyChannelUpdate(String buyChannel);
    }

    private static BuyChannelBean bean = organic();
    private static BuySdkInitParams params;
    /** Where the SDK keeps, across starts, that it has called the protocol-19 handler. */
    private static SharedPreferences state;
    private static final List<IBuyChannelUpdateListener> listeners = new CopyOnWriteArrayList<>();
    private static Handler mainHandler;

    private BuyChannelApi() {
    }

    private static BuyChannelBean organic() {
        return new BuyChannelBean("organic", 0, false, "organic");
    }

    public static synchronized void init(Application application, BuySdkInitParams initParams) {
        params = initParams;
        state = application.getSharedPreferences("buy_channel_sdk", Context.MODE_PRIVATE);
        Log.d(TAG, "init " + initParams + ", channel " + bean);
        callProtocal19IfKnown();
    }

    public static void registerBuyChannelListener(Context context, IBuyChannelUpdateListener listener) {
        listeners.add(listener);
        String channel;
        synchronized (BuyChannelApi.class) {
            channel = bean.getBuyChannel();
        }
        if (isKnown(channel)) {
            post(() -> listener.onBuyChannelUpdate(channel));
        }
    }

    public static synchronized BuyChannelBean getBuyChannelBean(Context context) {
        return bean;
    }

    /**
     * Test only: nothing in the app calls this. Sets the channel record (null restores the organic
     * default), tells every registered listener the new channel and, if init has run and its
     * handler was not called yet, calls it.
     */
    public static void setBuyChannelBeanForTest(BuyChannelBean newBean) {
        String channel;
        synchronized (BuyChannelApi.class) {
            bean = newBean == null ? organic() : newBean;
            channel = bean.getBuyChannel();
            Log.d(TAG, "channel set by test: " + bean);
            callProtocal19IfKnown();
        }
        if (isKnown(channel)) {
            for (IBuyChannelUpdateListener listener : listeners) {
                post(() -> listener.onBuyChannelUpdate(channel));
            }
        }
    }

    private static boolean isKnown(String channel) {
        return !TextUtils.isEmpty(channel);
    }

    // Called with the class lock held.
    private static void callProtocal19IfKnown() {
        if (params == null || state.getBoolean("protocal19_called", false) || !isKnown(bean.getBuyChannel())) {
            return;
        }
        state.edit().putBoolean("protocal19_called", true).commit();
        BuySdkInitParams.IProtocal19Handler handler = params.protocal19Handler;
        if (handler != null) {
            post(handler::onProtocal19);
        }
    }

    private static synchronized void post(Runnable r) {
        if (mainHandler == null) {
            mainHandler = new Handler(Looper.getMainLooper());
        }
        mainHandler.post(r);
    }
}
