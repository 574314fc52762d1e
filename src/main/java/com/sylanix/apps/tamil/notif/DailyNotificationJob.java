/*
 * Posts a reminder notification from a periodic job run by the Evernote android-job library.
 * scheduleJob registers a request under TAG that repeats every 720 minutes (12 hours) with a
 * 60-minute flex, and setUpdateCurrent replaces an existing request with the same tag, so repeated
 * calls do not stack. When the job fires, DailyNotificationJobCreator maps the tag to a new
 * instance and onRunJob posts the notification.
 */
package com.sylanix.apps.tamil.notif;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;
import com.sylanix.apps.tamil.LaunchActivity;
import com.sylanix.apps.tamil.R;

import java.util.Date;
import java.util.concurrent.TimeUnit;

public class DailyNotificationJob extends Job {

    /**
     * Must match the case in DailyNotificationJobCreator, or the scheduled job gets no instance to
     * run.
     */
    public static final String TAG = "DAILY_NOTIF_JOB_TAG";

    public static void scheduleJob() {
        new JobRequest.Builder(DailyNotificationJob.TAG)
                .setPeriodic(TimeUnit.MINUTES.toMillis(720),
                        TimeUnit.MINUTES.toMillis(60))
                .setUpdateCurrent(true)
                .build().schedule();
    }

    @NonNull
    @Override
    protected Result onRunJob(@NonNull Params params) {
        notifyUser();
        // Reports success even when no notification could be shown.
        return Result.SUCCESS;
    }

    private void notifyUser() {

        Intent intent = new Intent(getContext(), LaunchActivity.class);
        // Extra read by LaunchActivity; this value marks the launch as coming from the reminder.
        intent.putExtra("last_read","open_now");
        PendingIntent pendingIntent = PendingIntent.getActivity(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder;
        NotificationManager mNotificationManager = (NotificationManager) getContext().getSystemService(Context.NOTIFICATION_SERVICE);


        // API 26 and later need a channel; creating an existing channel id again does not add a
        // second channel, so each run can make this call.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //Code Changes for Oreo
            int importance = NotificationManager.IMPORTANCE_HIGH;
            NotificationChannel notificationChannel = new NotificationChannel("ID_TC_LAST_READ", "TC_LAST_READ", importance);
            mNotificationManager.createNotificationChannel(notificationChannel);
            mBuilder = new NotificationCompat.Builder(getContext(),notificationChannel.getId());
        } else {
            mBuilder = new NotificationCompat.Builder(getContext());
        }

        mBuilder.setContentIntent(pendingIntent)
                .setSmallIcon(R.mipmap.ic_notif)
                .setColor(ContextCompat.getColor(getContext(),R.color.colorPrimaryDark))
                .setLargeIcon(BitmapFactory.decodeResource(getContext().getResources(),
                        R.drawable.ic_square))
                .setTicker(getContext().getResources().getString(R.string.notif_ticker))
                .setContentTitle(getContext().getResources().getString(R.string.notif_title))
                .setDefaults(Notification.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentText(getContext().getResources().getString(R.string.notif_message))
                .setWhen(System.currentTimeMillis());
        // The id is the current time in milliseconds cast to int, keeping only the low 32 bits
        // (0x100000005 becomes 5), so ids differ between runs and each reminder is posted as a
        // separate notification.
        mNotificationManager.notify((int) new Date().getTime(), mBuilder.build());
    }
}
