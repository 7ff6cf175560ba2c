/*
 * Stand-in for Firebase Cloud Messaging's entry point. The subscriptions are recorded in order, as the server would hold them.
 */
package com.google.firebase.messaging;

import java.util.ArrayList;
import java.util.List;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;

    private final List<String> topics = new ArrayList<>();

    public static FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void subscribeToTopic(String topic) {
        // A repeated topic is added again, unlike the server, where subscribing twice keeps one
        // subscription.
        topics.add(topic);
    }

    /** Every subscription made so far, oldest first. */
    public List<String> getTopics() {
        return topics;
    }
}
