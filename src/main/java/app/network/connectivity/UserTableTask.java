package app.network.connectivity;

import android.content.Context;

import app.sdk.core.client.network.callback.UserTableCallback;

/**
 * Asks the user-tag service for the user-table entry of an old user; the answer also goes to the
 * callback.
 */
public class UserTableTask implements Runnable {

	private final NetworkConnectivityChecker checker;
	private final Context context;
	private final String productId;
	private final String deviceId;
	private final String oldUserId;
	private final UserTableCallback callback;

	public UserTableTask(NetworkConnectivityChecker checker, Context context, String productId, String deviceId,
			String oldUserId, UserTableCallback callback) {
		this.checker = checker;
		this.context = context;
		this.productId = productId;
		this.deviceId = deviceId;
		this.oldUserId = oldUserId;
		this.callback = callback;
	}

	@Override
	public void run() {
		// Each null among the three values is left out of the query; the answer is stored under
		// usertag_result_check_usertable_olduser before the callback gets it.
		UserTagRequest.send(checker, context, "check_usertable_olduser", callback,
				"product_id", productId, "device_id", deviceId, "old_user_id", oldUserId);
	}
}
