// Stand-in for Firebase Cloud Messaging: a received push message with its notification part.
package com.google.firebase.messaging;

public final class RemoteMessage {

    private final Notification notification;

    public RemoteMessage(String title, String body) {
        notification = new Notification(title, body);
    }

    /** A message that carries a data payload only: it has no notification part. */
    public RemoteMessage() {
        notification = null;
    }

    public Notification getNotification() {
        return notification;
    }

    public static class Notification {

        private final String title;
        private final String body;

        Notification(String title, String body) {
            this.title = title;
            this.body = body;
        }

        public String getTitle() {
            return title;
        }

        public String getBody() {
            return body;
        }
    }
}
