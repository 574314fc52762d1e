/*
 * Sends the device's Firebase token to the push server each time the token is refreshed.
 * onTokenRefresh builds JSON with the ANDROID_ID, the current token, the package name and
 * versionCode, and POSTs it to /savefcmtoken through httpConnection. httpConnection returns the
 * status, or 0 on failure, and the caller ignores it. Any exception in onTokenRefresh is
 * swallowed, and nothing in this class retries.
 */
package com.sylanix.apps.tamil.fcm;

import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.sylanix.apps.tamil.AppConstants;

import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class FCMRegisterService extends FirebaseInstanceIdService {
    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onTokenRefresh() {
        super.onTokenRefresh();
        try {
            // getPackageInfo declares NameNotFoundException, which is caught by the broad catch
            // along with JSON errors.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(),0);
            JSONObject fcmPushToken = new JSONObject();
            String deviceId = Settings.Secure.getString(getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            fcmPushToken.put("deviceId",deviceId);
            // If getToken returns null, JSONObject.put removes the key, so the body then carries
            // no "token" field.
            String token = FirebaseInstanceId.getInstance().getToken();
            fcmPushToken.put("token",token);
            fcmPushToken.put("appId",packageInfo.packageName);
            fcmPushToken.put("appVersion",packageInfo.versionCode);
            httpConnection(AppConstants.getPushServer() + "/savefcmtoken",fcmPushToken.toString());
        } catch (Exception e) {

        }

    }

    /**
     * Same request flow as FCMConnection, but always POST, and only the status is returned; the
     * response body is never read.
     */
    private int httpConnection(String downloadUrl, String pushInformation) {
        HttpURLConnection conn = null;
        int responseCode = 0;
        try {
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json");
            if(pushInformation!=null) {
                conn.setDoOutput(true);
            }
            conn.connect();
            if(pushInformation!=null) {
                OutputStream outputStream = conn.getOutputStream();
                OutputStreamWriter outputStreamWriter = new OutputStreamWriter(outputStream);
                outputStreamWriter.write(pushInformation);
                outputStreamWriter.flush();
                outputStreamWriter.close();
                outputStream.close();
            }
            responseCode = conn.getResponseCode();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return responseCode;
    }
}
