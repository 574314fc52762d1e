/*
 * Runs one HTTP request described by the intent's extras ("url", "method" and an optional JSON
 * body in "pushInformation") on the service's worker thread, then sends the status and body back
 * in a broadcast with the action "pushServerResponse". onHandleIntent reads the extras and calls
 * httpConnection. httpConnection sends the request and stores the HTTP status in the responseCode
 * field. convertStreamToString reads the success or error stream into text. The field is shared
 * between the two methods: httpConnection resets and sets it, and onHandleIntent reads it
 * afterwards, which works because IntentService handles one intent at a time on a single thread.
 */
package com.sylanix.apps.tamil.fcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * A {@link IntentService} subclass for handling asynchronous task requests in
 * a service on a separate handler thread.
 */
public class FCMConnection extends IntentService {
    /**
     * Status of the latest request; it stays 0 when the request fails before a status is read, so
     * receivers see 0 for a network error.
     */
    private int responseCode = 0;

    public FCMConnection() {
        super("FCMConnection");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String url = intent.getStringExtra("url");
        String pushInformation = intent.getStringExtra("pushInformation");
        String method = intent.getStringExtra("method");
        String response = httpConnection(url, pushInformation, method);

        Intent updateResults = new Intent("pushServerResponse");
        updateResults.putExtra("responseCode", responseCode);
        updateResults.putExtra("response", response);
        // The caller's "action" tag is passed back so receivers can tell apart responses to
        // different requests that share the same broadcast action.
        updateResults.putExtra("action", intent.getStringExtra("action"));
        sendBroadcast(updateResults);
        Log.d("WHILOGS", response);
    }

    private String httpConnection(String downloadUrl, String pushInformation, String method) {
        HttpURLConnection conn = null;
        String responseString = "";
        // Reset before each request so a failure does not report the status left over from the
        // previous intent.
        responseCode = 0;
        try {
            conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
            conn.setRequestMethod(method);
            conn.setRequestProperty("Content-Type", "application/json");
            // setDoOutput must be called before connect; when the body is null no output stream is
            // opened and no body is sent.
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
            // Only 200 counts as success; any other status, 201 included, is read from the error
            // stream, and if getErrorStream returns null the text is "".
            if(responseCode == HttpURLConnection.HTTP_OK) {
                responseString = convertStreamToString(conn.getInputStream());
            } else {
                responseString = convertStreamToString(conn.getErrorStream());
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (conn != null)
                conn.disconnect();
        }
        return responseString;
    }

    /**
     * Reads the stream line by line with the platform default charset and adds the system line
     * separator after each line, so "a\r\nb" becomes "a" + sep + "b" + sep; a null stream gives ""
     * and the stream is closed in every case.
     */
    private static String convertStreamToString(InputStream is) {

        BufferedReader reader = null;
        if (is != null) {
            StringBuilder sb = null;
            String line;

            try {
                reader = new BufferedReader(new InputStreamReader(is));
                sb = new StringBuilder();
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append(System.getProperty("line.separator"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    is.close();
                    if (reader != null) {
                        reader.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return sb.toString();
        } else {
            return "";
        }
    }

}
