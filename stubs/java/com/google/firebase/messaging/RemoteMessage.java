/*
 * Stand-in for Firebase Cloud Messaging's RemoteMessage: the data map of the message, made from
 * the string values of the bundle that whoever delivers it hands over.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Every String entry is kept, even reserved keys that Firebase's getData leaves out.
            if (value instanceof String) {
                data.put(key, (String) value);
            }
        }
    }

    public Map<String, String> getData() {
        return data;
    }
}
