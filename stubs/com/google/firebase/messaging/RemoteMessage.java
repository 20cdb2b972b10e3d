/*
 * Stand-in for Firebase Messaging's RemoteMessage (its push server can't be reached from here):
 * a data message from a sender; data messages carry no notification part.
 */
package com.google.firebase.messaging;

import java.util.Map;

public class RemoteMessage {

    public static class Notification {

        private String body;

        public String getBody() {
            return body;
        }
    }

    private final String from;
    private final Map<String, String> data;

    public RemoteMessage(String from, Map<String, String> data) {
        this.from = from;
        this.data = data;
    }

    public String getFrom() {
        return from;
    }

    public Map<String, String> getData() {
        return data;
    }

    public Notification getNotification() {
        // Always null, even where Firebase would return the message's notification part.
        return null;
    }
}
