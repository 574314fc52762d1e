/*
 * Handles a tap on a push notification. When a message id is present, it starts FCMConnection to
 * POST {messageId, receiverAppId} to the push server's /pushAnalytics path, tagged with the
 * acknowledgement action. It then opens either the app's launch screen or the given link, and
 * finishes right away so it never stays on screen.
 */
package com.sylanix.apps.tamil.fcm;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.sylanix.apps.tamil.AppConstants;
import com.sylanix.apps.tamil.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FCMLocalMessageHandlerActivity extends Activity {
    /**
     * Tag that FCMConnection echoes in its broadcast, marking the response as the acknowledgement
     * for an opened message.
     */
    private final String pushAckAction = "receive-ack-message";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_fcm_push);
        String messageId = getIntent().getStringExtra("messageId");
        String googlePlayLink = getIntent().getStringExtra("googlePlayLink");
        if(messageId != null) {
            JSONObject postData = new JSONObject();
            try {
                postData.put("messageId",messageId);
                postData.put("receiverAppId",getApplicationContext().getPackageName());
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Intent intent = new Intent(this, FCMConnection.class);
            intent.putExtra("pushInformation", postData.toString());
            intent.putExtra("method", "POST");
            intent.putExtra("action", pushAckAction);
            intent.putExtra("url", AppConstants.getPushServer() + "/pushAnalytics");
            startService(intent);
        }
        // A missing or empty link opens the app's own launcher activity instead.
        if(googlePlayLink == null || googlePlayLink.length() == 0) {
            Intent launchIntent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            startActivity(launchIntent);
        } else {
            // A value starting with "http" in any letter case is opened as a full URL; anything
            // else is appended to the play_store_direct_url string, so a value "abc" opens that
            // string followed by "abc".
            if(googlePlayLink.toLowerCase().startsWith("http")) {
                Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(googlePlayLink));
                startActivity(googlePlayIntent);
            } else {
                Intent googlePlayIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(getString(R.string.play_store_direct_url)+googlePlayLink));
                startActivity(googlePlayIntent);
            }
        }
        finish();
    }
}
