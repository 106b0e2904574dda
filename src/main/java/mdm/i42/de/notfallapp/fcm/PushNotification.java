/*
 * Action name and extra keys shared by the sender and the receivers of the local push-message
 * broadcast.
 */
package mdm.i42.de.notfallapp.fcm;

public class PushNotification {

    public static final String INTENT_FILTER = "intent_filter_message_received";
    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_MESSAGE = "extra_message";

}
