/*
 * Stand-in for Firebase's RemoteMessage (Firebase messaging is not served here in a form that has
 * these classes): a pushed message and the data map it brings.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data;
    }

    public Map<String, String> getData() {
        return data;
    }
}
