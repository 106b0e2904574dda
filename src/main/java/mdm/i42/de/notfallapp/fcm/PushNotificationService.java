/*
 * Receives Firebase Cloud Messaging callbacks and passes them on as in-process local broadcasts
 * instead of acting on them itself. An incoming message's notification title and body go out under
 * the PushNotification action and extras. A refreshed token is first stored through the app
 * config. It is then broadcast either as a register request, when the config holds no current push
 * token, or as an update carrying the old and new token. Only receivers registered with
 * LocalBroadcastManager for these exact action strings react to them.
 */
package mdm.i42.de.notfallapp.fcm;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import de.i42.mdm.notfallapp.core.util.Config;

import java.util.Locale;

import mdm.i42.de.notfallapp.util.AppConfig;

public class PushNotificationService extends FirebaseMessagingService {


    @Override
    public void onMessageReceived(RemoteMessage message) {

        RemoteMessage.Notification pushNotification = message.getNotification();
        // Only the notification title and body are forwarded; any data payload of the message is
        // not read here, and a message with no notification part shows nothing.
        if (pushNotification == null)
            return;
        sendBroadcast(pushNotification.getTitle(), pushNotification.getBody());
    }


    private void sendBroadcast(String title, String message) {
        Intent intent = new Intent(PushNotification.INTENT_FILTER);
        intent.putExtra(PushNotification.EXTRA_TITLE, title);
        intent.putExtra(PushNotification.EXTRA_MESSAGE, message);
        // LocalBroadcastManager delivers only within this app's process; with no registered
        // receiver the intent is simply dropped.
        LocalBroadcastManager.getInstance(PushNotificationService.this).sendBroadcast(intent);
    }


    @Override
    public void onNewToken(String newToken) {
        Log.d("TRISAVO", "Refreshed token");

        Config config = AppConfig.getInstance(this);
        config.setNewPushToken(newToken);
        // getPushToken must not return null, because isEmpty is called on it directly.
        String currentPushToken = config.getPushToken();

        if (currentPushToken.isEmpty()) {
            registerToken(newToken);
        } else {
            updateToken(currentPushToken, newToken);
        }

    }

    private void updateToken(String currentPushToken, String newToken) {
        // The action and extra names are plain literals, so receivers must use exactly the same
        // strings.
        Intent intent = new Intent("UPDATE_PN_TOKEN_INTENT");
        intent.putExtra("EXTRA_NEW_PN_TOKEN", newToken);
        intent.putExtra("EXTRA_OLD_PN_TOKEN", currentPushToken);
        LocalBroadcastManager.getInstance(PushNotificationService.this).sendBroadcast(intent);
    }

    private void registerToken(String newToken) {
        Intent intent = new Intent("REGISTER_PN_TOKEN_INTENT");
        intent.putExtra("EXTRA_NEW_PN_TOKEN", newToken);
        LocalBroadcastManager.getInstance(PushNotificationService.this).sendBroadcast(intent);
    }

    /**
     * When the network country is null or empty, the default locale's language code is returned
     * instead, so the result may be a language such as "en" rather than a country code.
     */
    private String getCountryIso() {
        TelephonyManager tm =(TelephonyManager)  getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountry = tm.getNetworkCountryIso();

        if (networkCountry == null || networkCountry.length() == 0) {
            return Locale.getDefault().getLanguage();
        } else {
            return networkCountry;
        }
    }

}
