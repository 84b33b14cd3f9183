package app.network.connectivity;

import android.content.Context;
import android.content.SharedPreferences;

import app.sdk.core.client.PreferenceStore;
import app.sdk.core.util.helper.AlarmHelper;

/**
 * Starts the repeating user-tag alarm that UserTagAlarmHandler answers.
 */
public class UserTagAlarmHost {

	/**
	 * Also the request code of the alarm's PendingIntent, so it must stay distinct from other keys
	 * under the usertag_alarm name.
	 */
	static final int ALARM_KEY = 26768;
	/**
	 * Two hours, 7,200,000 ms.
	 */
	private static final long ALARM_INTERVAL = 2 * 60 * 60 * 1000L;

	public Context context;

	public UserTagAlarmHost(Context context) {
		this.context = context;
	}

	public void start() {
		SharedPreferences preferences = PreferenceStore.getInstance(context).preferences;
		// The first start is kept, so the handler's two-day limit counts from it.
		if (preferences.getLong("usertag_first_checktime", 0) == 0)
			preferences.edit().putLong("usertag_first_checktime", System.currentTimeMillis()).commit();
		// Calling start again replaces the alarm, so the first firing moves to two hours from that
		// call.
		AlarmHelper.getInstance(context).forName("usertag_alarm")
				.scheduleRepeating(ALARM_KEY, ALARM_INTERVAL, new UserTagAlarmHandler(this));
	}
}
