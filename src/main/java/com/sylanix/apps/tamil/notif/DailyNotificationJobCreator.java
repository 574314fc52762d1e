/*
 * Gives the job library a job for each tag: TAG yields a new DailyNotificationJob, and any other
 * tag returns null.
 */
package com.sylanix.apps.tamil.notif;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

public class DailyNotificationJobCreator implements JobCreator {

    @Nullable
    @Override
    public Job create(@NonNull String tag) {
        Log.d("WHILOGS","DailyNotificationJobCreator create called");
        switch (tag) {
            case DailyNotificationJob.TAG:
                Log.d("WHILOGS","DailyNotificationJobCreator returning daily notification..");
                return new DailyNotificationJob();
            // Null tells the library this creator has no job for the tag.
            default:
                return null;
        }
    }

}
