/*
 * Turns Firebase Cloud Messaging data messages into system notifications. onMessageReceived acts
 * only when the data holds both a title and a summary. sendNotification then downloads the
 * optional image and builds a PendingIntent to FCMLocalMessageHandlerActivity that carries the
 * link and the message id. It posts the notification with id 0, so each new message replaces the
 * one shown before. With an image on API 16 or later it uses the platform BigPictureStyle;
 * otherwise it builds a plain compat notification.
 */
package com.sylanix.apps.tamil.fcm;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.sylanix.apps.tamil.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Map;

public class FCMReceiverService extends FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        Map<String, String> payload = remoteMessage.getData();
        // Only the title and summary are required; the image URL, link and id may be missing, and
        // Map.get then passes null for them.
        if (payload.containsKey("messageTitle") && payload.containsKey("messageSummary")) {
            sendNotification(payload.get("messageTitle"), payload.get("messageSummary"), payload.get("messageImageUrl"), payload.get("messageGooglePlayLink"), payload.get("messageId"));
        }
    }

    private void sendNotification(String messageTitle, String messageSummary, String messageImageUrl, String googlePlayLink, String messageId) {
        Bitmap messageImage;
        Bitmap largeBitmap = BitmapFactory.decodeResource(
                getResources(),
                R.mipmap.ic_launcher);
        // The image is fetched inside this call before anything is posted; a null URL makes new
        // URL throw MalformedURLException, an IOException, so it falls back to no image, as does
        // data that decodeStream cannot decode into a bitmap.
        try {
            URL url = new URL(messageImageUrl);
            InputStream imageStream = url.openConnection().getInputStream();
            messageImage = BitmapFactory.decodeStream(imageStream);
            imageStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            messageImage = null;
        }
        Intent intent = new Intent(this, FCMLocalMessageHandlerActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("googlePlayLink", googlePlayLink);
        intent.putExtra("messageId", messageId);
        // Request code 0 with FLAG_UPDATE_CURRENT means all these notifications share one
        // PendingIntent, whose extras are overwritten with the latest message's link and id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // BigPictureStyle needs API 16 and a decoded bitmap; without either, the branch below
        // shows only the title and summary.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN && messageImage != null) {
            Notification.Builder mBuilder =
                    new Notification.Builder(getBaseContext())
                            .setContentTitle(messageTitle)
                            .setSubText(messageSummary)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(android.R.drawable.ic_input_add)
                            .setLargeIcon(largeBitmap)
                            .setStyle(new Notification.BigPictureStyle()
                                    .bigPicture(messageImage))
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notificationManager.notify(0, mBuilder.build());
        } else {
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(getBaseContext())
                            .setContentTitle(messageTitle)
                            .setSubText(messageSummary)
                            .setContentIntent(pendingIntent)
                            .setSmallIcon(android.R.drawable.ic_input_add)
                            .setLargeIcon(largeBitmap)
                            .setAutoCancel(true)
                            .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            notificationManager.notify(0, mBuilder.build());
        }


    }
}
