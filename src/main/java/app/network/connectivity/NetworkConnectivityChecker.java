/*
 * Listens for connectivity broadcasts and, once a mobile or Wi-Fi network is connected, starts a
 * background thread for one of four tasks chosen by a server-type string. A single shared instance
 * holds the application context, the preferences and the receiver, and registerNetworkReceiver
 * must be called before any broadcast reaches it. On each connected broadcast the server type is
 * read from preferences, and the field value is kept when nothing is stored. A "repeat_network"
 * timestamp drops broadcasts that come too soon after the previous one.
 */
package app.network.connectivity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.text.TextUtils;

import app.sdk.core.client.PreferenceStore;
import app.sdk.core.client.network.callback.UserTableCallback;
import app.sdk.core.util.helper.TextHelper;

public class NetworkConnectivityChecker {

	public static NetworkConnectivityChecker instance;

	public Context appContext;
	public boolean registered = false;
	public final ConnectivityReceiver receiver;
	public SharedPreferences prefs;
	public Runnable pendingTask;
	public PreferenceStore preferenceStore;
	public String serverType = null;

	public NetworkConnectivityChecker(Context context) {
		// The application context is held because the instance lives as long as the process; a
		// null context leaves appContext null, while the preferences lookup below still gets the
		// caller's context.
		appContext = context != null ? context.getApplicationContext() : null;
		receiver = new ConnectivityReceiver();
		prefs = PreferenceStore.getInstance(context).getPreferences(context);
	}


	public class ConnectivityReceiver extends BroadcastReceiver {
		/**
		 * Kept across broadcasts, so the user-table branches reuse whatever the last old-user
		 * branch left here, or null.
		 */
		public String oldUserId;
		@Override
		public void onReceive(Context context, Intent intent) {
			if (!(ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())))
				return;

			ConnectivityManager con = (ConnectivityManager)
					context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = con.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
			NetworkInfo wifi = con.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

			final long repeat_network_time = prefs.getLong("repeat_network", 0);

			// The stamp is rewritten even when a broadcast is dropped, so a stream of broadcasts
			// under five seconds apart keeps being dropped. Example: stored 7,000 ms and now
			// 10,000 ms gives 3,000, which is under 5000, so the broadcast is ignored. The default
			// of 0 lets the first broadcast through.
			if (System.currentTimeMillis() - repeat_network_time < 5000) {
				prefs.edit().putLong("repeat_network", System.currentTimeMillis()).commit();
				return;
			}

			prefs.edit().putLong("repeat_network", System.currentTimeMillis()).commit();

			if ((networkInfo != null && networkInfo.isConnected()) || (wifi != null && wifi.isConnected())) {
				String storedServerType = prefs.getString("check_server_type", null);
				// A stored value wins, and a value set directly on the field is used only while
				// nothing is stored.
				serverType = storedServerType == null ? serverType : storedServerType;

				String s;// old user id is the part before "%26"

				if (TextUtils.isEmpty(serverType))
					return;
				if (serverType.equals("check_usertag_olduser")){
					s = prefs.getString("old_user_msg", null);
					oldUserId = null;
					// An empty message starts no task. A message with only one "%26" part still
					// starts the task, with oldUserId left null.
					if (!TextUtils.isEmpty(s)){
						String[] stringsid = s.split("%26");
						if (stringsid.length > 1) {
							oldUserId = stringsid[0];
							s = stringsid[0];
						}
						new Thread(new OldUserTagTask(NetworkConnectivityChecker.this, context, oldUserId)).start();
					}
				}else if (serverType.equals("check_usertag_newuser")){

					new Thread(new NewUserTagTask(NetworkConnectivityChecker.this)).start();

				}else if (serverType.equals("check_usertable_olduser")){

					UserTableCallback callback = new UserTableCallback() {};
					String androidId = Settings.Secure.getString(appContext.getContentResolver(), Settings.Secure.ANDROID_ID);
					// A null or empty Android ID is replaced by a fixed placeholder before
					// encoding.
					String deviceId = TextHelper.encode(TextUtils.isEmpty(androidId) ? "UNABLE-TO-RETRIEVE" : androidId);
					String productId = prefs.getString("product_id", null);
					new Thread(new UserTableTask(NetworkConnectivityChecker.this, appContext, productId, deviceId, oldUserId, callback)).start();

				}else if (serverType.equals("check_usertag_usertable_olduser")){
					new Thread(new UserTagUserTableTask(NetworkConnectivityChecker.this, appContext, oldUserId)).start();
				}
			}
		}
	}

	public static NetworkConnectivityChecker getInstance(Context context) {
		// Only the first caller's context is used, and later contexts are ignored.
		if (instance == null) {
			synchronized (NetworkConnectivityChecker.class) {
				if (instance == null) {
					instance = new NetworkConnectivityChecker(context);
				}
			}
		}
		return instance;
	}

	/**
	 * Registers the connectivity receiver once.
	 */
	public final void registerNetworkReceiver() {
		try {
			if (!registered) {
				IntentFilter filter = new IntentFilter();
				// The flag is set before registering, so a registration that throws still leaves
				// it true and later calls skip it.
				registered = true;
				filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
				appContext.registerReceiver(receiver, filter);
			}
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	public static void unregisterNetworkReceiver(NetworkConnectivityChecker connectivityChecker) {
		// A checker that is not registered is left alone, so a second call does nothing.
		if (connectivityChecker.receiver != null && connectivityChecker.registered) {
			connectivityChecker.registered = false;
			connectivityChecker.appContext.unregisterReceiver(connectivityChecker.receiver);
		}

	}
}
