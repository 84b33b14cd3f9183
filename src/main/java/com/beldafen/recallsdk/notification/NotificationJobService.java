/*
 * Scheduled job that shows the recall notification through NotificationScheduler's receiver as
 * soon as the job starts.
 */
package com.beldafen.recallsdk.notification;

import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Intent;
import android.os.Build;

import androidx.annotation.RequiresApi;

import app.recall.notification.NotificationScheduler;

@RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
public class NotificationJobService extends JobService {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // START_STICKY asks the system to recreate the service if it is killed.
        return START_STICKY;
    }

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        NotificationScheduler.inst().receiver.showNotification();
        // The work is done here, so the job is not kept running.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // When the system stops the job early, it is marked finished and a reschedule is
        // requested, and returning true asks for the same.
        jobFinished(jobParameters, true);
        return true;
    }
}
