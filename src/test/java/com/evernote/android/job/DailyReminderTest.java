/*
 * Checks the daily reminder from start to finish under Robolectric. Starting the app must leave a
 * periodic request under DailyNotificationJob.TAG. Running that job must post a notification whose
 * tap intent targets LaunchActivity. Launching LaunchActivity with that intent, once a last-read
 * book is on the shelf, must forward to ReaderActivity at that book's chapter and page.
 */
package com.evernote.android.job;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sylanix.apps.tamil.LaunchActivity;
import com.sylanix.apps.tamil.ReaderActivity;
import com.sylanix.apps.tamil.ReaderApplication;
import com.sylanix.apps.tamil.data.BookmarkData;
import com.sylanix.apps.tamil.notif.DailyNotificationJob;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The daily reminder, in android-job's package, to run the scheduled job as JobManager does.
 */
@RunWith(RobolectricTestRunner.class)
public class DailyReminderTest {

    @After
    public void leaveNoJobManager() {
        // The JobManager is a singleton, so it is cancelled and destroyed after each test;
        // otherwise the scheduled request and the instance would carry into the next test's
        // application.
        JobManager.instance().cancelAll();
        JobManager.instance().destroy();
    }

    @Test
    public void startSchedulesTheReminderWhoseTapOpensTheLastReadBook() {
        ReaderApplication application = (ReaderApplication) RuntimeEnvironment.getApplication();
        JobManager manager = JobManager.instance();
        // The test schedules nothing itself, so the request must come from the app's start;
        // iterator().next() throws if none exists.
        JobRequest request = manager.getAllJobRequestsForTag(DailyNotificationJob.TAG).iterator().next();
        assertTrue(request.isPeriodic());

        Job job = manager.getJobCreatorHolder().createJob(request.getTag());
        // The job is built through the same creator holder that JobManager uses and is run
        // directly, so no scheduler timing is involved.
        assertEquals(Job.Result.SUCCESS, job.setContext(application).setRequest(request, Bundle.EMPTY).runJob());
        NotificationManager notifications = (NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(LaunchActivity.class.getName(), tap.getComponent().getClassName());

        BookmarkData lastRead = new BookmarkData();
        // The assertions below expect this stored data to give book 2, chapter 3 and page 5.
        lastRead.setData("2~1~3~5~0~18~0~false");
        application.putShelfBook(lastRead);
        LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class, tap).setup().get();
        Intent reader = shadowOf(launch).getNextStartedActivity();
        assertEquals(ReaderActivity.class.getName(), reader.getComponent().getClassName());
        assertEquals(3, reader.getIntExtra("CHAPTER_ID", 0));
        assertEquals(5, reader.getIntExtra("PAGE_ID", 0));
        assertEquals(2, application.bookData.id);
    }
}
