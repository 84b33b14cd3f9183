/*
 * Runs on each alarm until two days after a stored first check time, and on each run switches the
 * shared connectivity checker to the combined user-tag and user-table check and registers its
 * receiver. Once that time has passed, it cancels its own alarm instead.
 */
package app.network.connectivity;

import app.sdk.core.client.PreferenceStore;
import app.sdk.core.util.helper.AlarmHelper;
import app.sdk.core.util.helper.AlarmScheduler;

public class UserTagAlarmHandler implements AlarmScheduler.AlarmListener {

	public final UserTagAlarmHost owner;

	public UserTagAlarmHandler(UserTagAlarmHost owner) {
		this.owner = owner;
	}

	@Override
	public void onAlarm(int alarmKey) {

		long time = PreferenceStore.getInstance(owner.context).preferences.getLong("usertag_first_checktime", 0);
		// A stored 0 means no first check time, so the cutoff is skipped and the alarm keeps
		// working.
		if (time != 0) {
			// 172800000 ms is 48 × 3,600,000, so a first check at T and an alarm at T plus 49
			// hours gives a positive result.
			long timeFirstCheckPlusTwoDays = time + 172800000L;
			long result = System.currentTimeMillis() - timeFirstCheckPlusTwoDays;
			if (result > 0) {
				AlarmHelper.getInstance(owner.context).forName("usertag_alarm").cancel(UserTagAlarmHost.ALARM_KEY);
				return;
			}
		}

		NetworkConnectivityChecker networkConnectivityChecker = NetworkConnectivityChecker.getInstance(owner.context);
		String serverType = "check_usertag_usertable_olduser";
		networkConnectivityChecker.serverType = serverType;
		// Stored because the receiver prefers the stored type over the field.
		networkConnectivityChecker.prefs.edit().putString("check_server_type", serverType).commit();
		networkConnectivityChecker.registerNetworkReceiver();

	}

}
