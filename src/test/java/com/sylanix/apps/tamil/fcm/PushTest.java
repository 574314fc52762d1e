/*
 * Tests the push classes against an HTTP server on the loopback address that records each POST and
 * answers other requests with a small PNG. startPushServer points the push.server system property
 * at it and stopPushServer clears it, so each test talks to its own server. receive feeds a
 * message straight to the receiving service, handle opens the tap-handling activity, and the token
 * test calls onTokenRefresh directly.
 */
package com.sylanix.apps.tamil.fcm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.RemoteMessage;
import com.sun.net.httpserver.HttpServer;
import com.sylanix.apps.tamil.LaunchActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Push messages and token registration, against a local push server that the push.server setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application application = RuntimeEnvironment.getApplication();
    /**
     * Each POST is kept as its path, a space and its body; tests strip the path prefix to parse
     * the JSON.
     */
    private final List<String> posts = new ArrayList<String>();
    private HttpServer server;
    private String address;

    @Before
    public void startPushServer() throws Exception {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // This 4 by 4 PNG is what every GET returns, so a message image URL pointing here yields a
        // decodable picture.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // Port 0 lets the system pick a free port, which is read back afterwards into address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = png.toByteArray();
            if ("POST".equals(exchange.getRequestMethod())) {
                posts.add(exchange.getRequestURI().getPath() + " " + new String(exchange.getRequestBody().readAllBytes(), "UTF-8"));
                // POSTs get the body saved instead of the image.
                body = "saved".getBytes();
            }
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        address = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("push.server", address);
    }

    @After
    public void stopPushServer() {
        System.clearProperty("push.server");
        server.stop(0);
    }

    private List<Notification> receive(String... data) {
        Map<String, String> payload = new HashMap<String, String>();
        // Arguments come as key, value pairs; an odd count would index past the end and throw.
        for (int index = 0; index < data.length; index += 2) {
            payload.put(data[index], data[index + 1]);
        }
        // Calls onMessageReceived directly, so the notification is posted before this returns; the
        // list holds every notification posted so far in the test.
        Robolectric.buildService(FCMReceiverService.class).create().get().onMessageReceived(new RemoteMessage(payload));
        return shadowOf((NotificationManager) application.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    @Test
    public void aMessageWithTitleAndSummaryBecomesANotification() {
        // A title alone is not enough for a notification.
        assertTrue(receive("messageTitle", "t").isEmpty());
        Notification notification = receive("messageTitle", "புதிய புத்தகம்", "messageSummary", "இன்று வெளியானது",
                "messageImageUrl", address + "/picture.png", "messageGooglePlayLink", "com.x", "messageId", "42").get(0);
        assertEquals("புதிய புத்தகம்", notification.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(notification.extras.get(Notification.EXTRA_PICTURE));
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals("com.x", tap.getStringExtra("googlePlayLink"));
        assertEquals("42", tap.getStringExtra("messageId"));
    }

    private Intent handle(String link) {
        // Builds the handler activity with a message id and a link, and returns the activity it
        // starts.
        Intent intent = new Intent(application, FCMLocalMessageHandlerActivity.class).putExtra("messageId", "42").putExtra("googlePlayLink", link);
        FCMLocalMessageHandlerActivity activity = Robolectric.buildActivity(FCMLocalMessageHandlerActivity.class, intent).setup().get();
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void tapAcknowledgesAndOpensTheLinkOrTheApp() throws Exception {
        // A full URL is opened as is, a bare package name becomes a market URI, and no link falls
        // back to LaunchActivity.
        assertEquals("http://example.org/a", handle("http://example.org/a").getDataString());
        assertEquals("market://details?id=com.x", handle("com.x").getDataString());
        assertEquals(LaunchActivity.class.getName(), handle(null).getComponent().getClassName());

        // The handler also starts a service; the first one queued carries the analytics URL built
        // from push.server.
        Intent acknowledge = shadowOf(application).getNextStartedService();
        assertEquals(address + "/pushAnalytics", acknowledge.getStringExtra("url"));
        // onHandleIntent is run directly so the POST is made synchronously.
        Robolectric.buildService(FCMConnection.class, acknowledge).create().get().onHandleIntent(acknowledge);
        JSONObject posted = new JSONObject(posts.get(0).substring("/pushAnalytics ".length()));
        assertEquals("42", posted.getString("messageId"));
        assertEquals("com.sylanix.apps.tamil", posted.getString("receiverAppId"));
        // The service reports the server's answer as a pushServerResponse broadcast with its code
        // and body.
        Intent response = shadowOf(application).getBroadcastIntents().get(0);
        assertEquals("pushServerResponse", response.getAction());
        assertEquals(200, response.getIntExtra("responseCode", 0));
        assertEquals("saved", response.getStringExtra("response").trim());
    }

    @Test
    public void aNewTokenIsRegistered() throws Exception {
        // Sets the device id that the registration is expected to send as deviceId.
        Settings.Secure.putString(application.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        // create runs onCreate first; onTokenRefresh then posts the token to /savefcmtoken, which
        // the next line reads back.
        Robolectric.buildService(FCMRegisterService.class).create().get().onTokenRefresh();
        JSONObject posted = new JSONObject(posts.get(0).substring("/savefcmtoken ".length()));
        assertEquals("device-1", posted.getString("deviceId"));
        assertEquals(FirebaseInstanceId.getInstance().getToken(), posted.getString("token"));
        assertEquals("com.sylanix.apps.tamil", posted.getString("appId"));
        assertEquals(1, posted.getInt("appVersion"));
    }
}
