/*
 * Keeps one AlarmHelper per application context and, inside it, one AlarmScheduler per name,
 * created on first request; UserTagAlarmHost asks it for the "usertag_alarm" scheduler.
 */
package app.sdk.core.util.helper;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out one AlarmScheduler per name, so each name has one broadcast action and one receiver.
 */
public class AlarmHelper {

	private static AlarmHelper instance;

	private final Context appContext;
	private final Map<String, AlarmScheduler> schedulers = new HashMap<>();

	private AlarmHelper(Context appContext) {
		this.appContext = appContext;
	}

	public static synchronized AlarmHelper getInstance(Context context) {
		Context appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A different application context replaces the helper, dropping the schedulers made for
		// the old one.
		if (instance == null || instance.appContext != appContext) {
			instance = new AlarmHelper(appContext);
		}
		return instance;
	}

	/**
	 * Synchronized, so two callers asking for a new name get the same scheduler.
	 */
	public synchronized AlarmScheduler forName(String name) {
		AlarmScheduler scheduler = schedulers.get(name);
		if (scheduler == null) {
			scheduler = new AlarmScheduler(appContext, name);
			schedulers.put(name, scheduler);
		}
		return scheduler;
	}
}
