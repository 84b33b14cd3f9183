package app.sdk.core.util.helper;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.SystemClock;
import android.util.SparseArray;

/**
 * Repeating alarms of one name over AlarmManager: each alarm is a broadcast PendingIntent with the
 * name's action, answered by a receiver registered on the app context that calls the key's listener.
 */
public class AlarmScheduler {

	public interface AlarmListener {
		void onAlarm(int alarmKey);
	}

	private static final String EXTRA_ALARM_KEY = "alarm_key";

	private final Context appContext;
	private final String action;
	private final AlarmManager alarmManager;
	/**
	 * Read and written under this object's lock; the receiver takes the same lock.
	 */
	private final SparseArray<AlarmListener> listeners = new SparseArray<>();
	private boolean registered = false;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits the action; this also drops any other intent delivered
			// here.
			if (!action.equals(intent.getAction()))
				return;
			// An intent without the extra gives -1, which finds a listener only if -1 was
			// scheduled.
			int alarmKey = intent.getIntExtra(EXTRA_ALARM_KEY, -1);
			AlarmListener listener;
			synchronized (AlarmScheduler.this) {
				listener = listeners.get(alarmKey);
			}
			// Called outside the lock, so a listener may schedule or cancel alarms itself.
			if (listener != null)
				listener.onAlarm(alarmKey);
		}
	};

	AlarmScheduler(Context appContext, String name) {
		this.appContext = appContext;
		// E.g. "<package>.alarm.usertag_alarm"; one action per name.
		action = appContext.getPackageName() + ".alarm." + name;
		alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE);
	}

	/**
	 * Schedules the key's alarm to fire every intervalMillis, the first time one interval from now;
	 * scheduling the same key again replaces the alarm and its listener.
	 */
	public synchronized void scheduleRepeating(int alarmKey, long intervalMillis, AlarmListener listener) {
		// A second listener for the same key replaces the first.
		listeners.put(alarmKey, listener);
		if (!registered) {
			registered = true;
			IntentFilter filter = new IntentFilter(action);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
				// The alarm's PendingIntent is sent as this app, so the receiver need not be exported.
				appContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
			} else {
				appContext.registerReceiver(receiver, filter);
			}
		}
		// Elapsed time keeps firing through wall-clock changes and wakes the device; since API 19
		// repeating alarms are inexact.
		alarmManager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				SystemClock.elapsedRealtime() + intervalMillis, intervalMillis, pendingIntent(alarmKey));
	}

	public synchronized void cancel(int alarmKey) {
		PendingIntent pendingIntent = pendingIntent(alarmKey);
		alarmManager.cancel(pendingIntent);
		// Cancelling the PendingIntent as well removes it from the system, so a later schedule
		// builds a fresh one.
		pendingIntent.cancel();
		listeners.remove(alarmKey);
		// The receiver is dropped only once no key is left.
		if (registered && listeners.size() == 0) {
			registered = false;
			appContext.unregisterReceiver(receiver);
		}
	}

	private PendingIntent pendingIntent(int alarmKey) {
		Intent intent = new Intent(action);
		// An explicit package, so only this app gets the broadcast.
		intent.setPackage(appContext.getPackageName());
		intent.putExtra(EXTRA_ALARM_KEY, alarmKey);
		int flags = PendingIntent.FLAG_UPDATE_CURRENT;
		// FLAG_IMMUTABLE exists from API 23 and is required from API 31; the intent is never
		// changed after creation.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			flags |= PendingIntent.FLAG_IMMUTABLE;
		// The key is the request code, so each key has its own PendingIntent.
		return PendingIntent.getBroadcast(appContext, alarmKey, intent, flags);
	}
}
