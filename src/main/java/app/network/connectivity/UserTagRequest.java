package app.network.connectivity;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.galvobex.beldafen.R;

import app.sdk.core.client.network.callback.UserTableCallback;
import app.sdk.core.util.helper.TextHelper;
import lib.sdk.net.volley.VolleyClient;

/**
 * The request the user-tag tasks share: asks the user-tag service for one check, keeps the answer
 * in the checker's prefs under "usertag_result_<type>", and unregisters the checker's receiver
 * once the answer or an error is in.
 */
final class UserTagRequest {

	/**
	 * One key per type, so a later answer of the same type overwrites the earlier one.
	 */
	static final String RESULT_KEY_PREFIX = "usertag_result_";

	private UserTagRequest() {
	}

	/**
	 * params are name/value pairs; a null value is left out of the query.
	 */
	static void send(final NetworkConnectivityChecker checker, Context context, final String type,
			final UserTableCallback callback, String... params) {
		try {
			StringBuilder url = new StringBuilder(context.getString(R.string.usertag_url));
			// Keeps a query already in the resource URL: '?' only when there is none yet.
			url.append(url.indexOf("?") < 0 ? '?' : '&').append("type=").append(TextHelper.encode(type));
			// A trailing name without a value is ignored.
			for (int i = 0; i + 1 < params.length; i += 2) {
				// Only values are encoded; names are appended as given.
				if (params[i + 1] != null)
					url.append('&').append(params[i]).append('=').append(TextHelper.encode(params[i + 1]));
			}
			StringRequest request = new StringRequest(Request.Method.GET, url.toString(),
					new Response.Listener<String>() {
						@Override
						public void onResponse(String response) {
							// commit writes before the callback runs, so the callback can read the
							// stored answer back.
							checker.prefs.edit().putString(RESULT_KEY_PREFIX + type, response).commit();
							if (callback != null)
								callback.onUserTableResult(response);
							// Unregistered after success as after an error, so every check ends
							// the checker's wait.
							NetworkConnectivityChecker.unregisterNetworkReceiver(checker);
						}
					}, new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							NetworkConnectivityChecker.unregisterNetworkReceiver(checker);
						}
					});
			VolleyClient.getInstance().getRequestQueue().add(request);
		} catch (Throwable t) {
			// A request that could not be sent ends the check as an error does.
			t.printStackTrace();
			NetworkConnectivityChecker.unregisterNetworkReceiver(checker);
		}
	}
}
