package app.network.connectivity;

/**
 * Asks the user-tag service for the tag of a new user.
 */
public class NewUserTagTask implements Runnable {

	private final NetworkConnectivityChecker checker;

	public NewUserTagTask(NetworkConnectivityChecker checker) {
		this.checker = checker;
	}

	@Override
	public void run() {
		// Uses the checker's own context, sends no extra parameters and has no callback.
		UserTagRequest.send(checker, checker.appContext, "check_usertag_newuser", null);
	}
}
