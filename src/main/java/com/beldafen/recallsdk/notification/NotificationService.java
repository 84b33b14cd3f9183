/*
 * Keeps the notification receiver registered while the service runs. Each start command asks
 * NotificationScheduler to register it, and START_STICKY asks the system to restart the service if
 * it is killed. On destroy, the service unregisters the receiver if it is registered, then asks
 * the scheduler to schedule a wake job.
 */
package com.beldafen.recallsdk.notification;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import androidx.annotation.Nullable;

import app.recall.notification.NotificationScheduler;

public class NotificationService extends Service {

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        NotificationScheduler scheduler = NotificationScheduler.inst();
        if (scheduler.registered) {
            scheduler.context.unregisterReceiver(scheduler.receiver);
            scheduler.registered = false;
        }
        super.onDestroy();

        NotificationScheduler.inst().scheduleWakeJob();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        NotificationScheduler.inst().registerReceiver();
        return START_STICKY;
    }

    @Nullable
    @Override
    public IBinder onBind(final Intent arg0) {
        return null;
    }
}
