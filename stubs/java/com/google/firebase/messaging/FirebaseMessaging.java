/*
 * Stand-in for Firebase Cloud Messaging's topic subscriptions (push messaging is a service that is
 * not rebuilt): subscribeToTopic records the topic on this device.
 */
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();
    private final Set<String> topics = Collections.synchronizedSet(new LinkedHashSet<String>());

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    /**
     * This only records the topic on this device, and no server is told.
     */
    public void subscribeToTopic(String topic) {
        topics.add(topic);
    }

    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
