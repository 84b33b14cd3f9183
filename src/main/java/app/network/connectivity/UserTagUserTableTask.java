package app.network.connectivity;

import android.content.Context;

/**
 * Asks the user-tag service for both the tag and the user-table entry of an old user.
 */
public class UserTagUserTableTask implements Runnable {

	private final NetworkConnectivityChecker checker;
	private final Context context;
	private final String oldUserId;

	public UserTagUserTableTask(NetworkConnectivityChecker checker, Context context, String oldUserId) {
		this.checker = checker;
		this.context = context;
		this.oldUserId = oldUserId;
	}

	@Override
	public void run() {
		// One request for both answers, stored under its own type key, apart from the tag-only and
		// table-only results.
		UserTagRequest.send(checker, context, "check_usertag_usertable_olduser", null, "old_user_id", oldUserId);
	}
}
