package app.sdk.core.client.network.callback;

/**
 * Receives the user-table answer of the user-tag service; by default the answer is only stored.
 */
public abstract class UserTableCallback {

	/**
	 * Called only on success, after the answer is stored; errors never reach it.
	 */
	public void onUserTableResult(String response) {
	}
}
