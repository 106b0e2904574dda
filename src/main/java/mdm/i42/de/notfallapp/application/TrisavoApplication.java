/*
 * Application class that sets up ActiveAndroid and watches both process and per-activity
 * lifecycles. Whenever the process comes to the foreground with a stored customer id, it starts
 * authentication and checks the pending push token. It also sends the push settings. Token changes
 * travel as local broadcasts: checkPushToken chooses register or update, the receivers call
 * NetworkManager, and the success callbacks promote the pending token to the stored one. While the
 * process is started, incoming push messages are shown as an alert on the currently resumed
 * activity, and every activity is locked to portrait.
 */
package mdm.i42.de.notfallapp.application;

import android.app.Activity;
import android.app.Application;
import android.arch.lifecycle.Lifecycle;
import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.OnLifecycleEvent;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.activeandroid.ActiveAndroid;

import de.i42.location.service.LocationService;
import de.i42.mdm.notfallapp.core.authenticator.DefaultAuthenticator;
import de.i42.mdm.notfallapp.core.authenticator.DefaultAuthenticatorConfiguration;
import de.i42.mdm.notfallapp.core.authenticator.definition.AuthenticatorListener;
import de.i42.mdm.notfallapp.core.authenticator.definition.AuthenticatorMetod;
import de.i42.mdm.notfallapp.core.util.Config;
import de.i42.mdm.notfallapp.core.util.DialogHelper;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;
import de.i42.mdm.notfallapp.core.util.Preferences;

import java.util.Iterator;
import java.util.Locale;

import mdm.i42.de.notfallapp.fcm.api.PushRegisterResponse;
import mdm.i42.de.notfallapp.fcm.api.PushSettingsResponse;
import mdm.i42.de.notfallapp.fcm.api.PushUpdateResponse;
import mdm.i42.de.notfallapp.fcm.config.Module;
import mdm.i42.de.notfallapp.fcm.network.NetworkManager;
import mdm.i42.de.notfallapp.util.AppConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class TrisavoApplication extends Application implements LifecycleObserver, Application.ActivityLifecycleCallbacks, AuthenticatorListener, NetworkManager.RegisterListner,
                                                               NetworkManager.UpdateTokenListener, NetworkManager.UpdateSettingsListener
{
    /**
     * Broadcast action used when no token is stored yet; handled by
     * registerPnTokenBroadcastReceiver.
     */
    public static final String REGISTER_PN_TOKEN_INTENT = "REGISTER_PN_TOKEN_INTENT";

    /**
     * Broadcast action used when a stored token exists and must be replaced; it carries both
     * tokens.
     */
    public static final String UPDATE_PN_TOKEN_INTENT = "UPDATE_PN_TOKEN_INTENT";

    public final static String EXTRA_NEW_PN_TOKEN = "EXTRA_NEW_PN_TOKEN";

    public final static String EXTRA_OLD_PN_TOKEN = "EXTRA_OLD_PN_TOKEN";
    /**
     * True between the process ON_RESUME and ON_PAUSE events; read through isRunning.
     */
    private boolean running;
    /**
     * The activity currently resumed, or null between a pause and the next resume; it hosts push
     * message dialogs.
     */
    private Activity activeActivity;
    /**
     * Pending caller of authenticate, cleared by whichever result callback arrives first.
     */
    private AuthenticatorCompletitionListener authenticatorCompletitionListener;

    @Override
    public void onCreate()
    {
        super.onCreate();
        // ActiveAndroid has to be initialised before any of its models are used, so this runs
        // first.
        ActiveAndroid.initialize(this);

        registerActivityLifecycleCallbacks(this);
        // Process-wide events drive onStarted and the other annotated methods below; the activity
        // callbacks registered above track single activities.
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);

        // The token receivers stay registered from process creation onward, unlike
        // pushNotificationReceiver, which is tied to start and stop.
        LocalBroadcastManager.getInstance(this).registerReceiver(registerPnTokenBroadcastReceiver, new IntentFilter(REGISTER_PN_TOKEN_INTENT));
        LocalBroadcastManager.getInstance(this).registerReceiver(updatePnTokenBroadcastReceiver, new IntentFilter(UPDATE_PN_TOKEN_INTENT));
    }

    private BroadcastReceiver registerPnTokenBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            Config config = AppConfig.getInstance(getApplicationContext());

            String newToken = intent.getStringExtra(EXTRA_NEW_PN_TOKEN);

            // Only a non-empty token is registered; checkPushToken sends a broadcast only when the
            // new token is non-empty.
            if (newToken.length() > 0)
            {
                String moduleId = config.getDeviceId();
                String deviceLanguage = Locale.getDefault().getLanguage();
                String country = LocationService.getCurrentCountryIso(getApplicationContext());
                // A single module is built for the country reported by LocationService.
                Module[] modules = new Module[]{Module.create(getApplicationContext(), country)};

                NetworkManager networkManager = new NetworkManager(getApplicationContext());
                // The outcome arrives in onRegisterSuccess or onRegisterFail on this application.
                networkManager.register(newToken, modules, "mdm.i42.de.notfallapp.trisavo", moduleId, deviceLanguage, TrisavoApplication.this);
            }
        }
    };

    private BroadcastReceiver updatePnTokenBroadcastReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            AppConfig.getInstance(getApplicationContext()).getUpdatePnUrl();

            String newToken = intent.getStringExtra(EXTRA_NEW_PN_TOKEN);
            String oldToken = intent.getStringExtra(EXTRA_OLD_PN_TOKEN);

            if (newToken.length() > 0)
            {
                NetworkManager networkManager = new NetworkManager(getApplicationContext());
                // The outcome arrives in onUpdateTokenSuccess or onUpdateTokenFail.
                networkManager.updateToken(oldToken, newToken, TrisavoApplication.this);
            }
        }
    };

    /**
     * Sends the device id, device language and country module as the push settings; success needs
     * no action, and failure is only logged.
     */
    private void updatePushSettings()
    {
        Config config = AppConfig.getInstance(getApplicationContext());
        String token = config.getDeviceId();
        String deviceLanguage = Locale.getDefault().getLanguage();
        String countryIso = LocationService.getCurrentCountryIso(getApplicationContext());
        Module[] modules = new Module[]{Module.create(getApplicationContext(), countryIso)};

        NetworkManager networkManager = new NetworkManager(getApplicationContext());
        networkManager.updateSettings(token, deviceLanguage, modules, TrisavoApplication.this);
    }

    /**
     * Chooses between register and update. With a pending new token and an empty stored token, it
     * broadcasts a register. With both tokens set, it broadcasts an update carrying both. With no
     * pending token, it sends nothing.
     */
    public void checkPushToken()
    {
        Config config = AppConfig.getInstance(getApplicationContext());

        String newToken = config.getNewPushToken();

        if (newToken.length() > 0)
        {
            String oldToken = config.getPushToken();

            Intent intent;

            if (oldToken.length() > 0)
            {
                intent = new Intent(UPDATE_PN_TOKEN_INTENT);
                intent.putExtra(EXTRA_OLD_PN_TOKEN, oldToken);
            }
            else
            {
                intent = new Intent(REGISTER_PN_TOKEN_INTENT);
            }

            intent.putExtra(EXTRA_NEW_PN_TOKEN, newToken);

            // The broadcast is delivered to the receivers registered in onCreate rather than
            // handled inline.
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStarted()
    {
        GlobalConfig globalConfig = GlobalConfig.getInstance(this);
        // An absent customer id reads as "", which skips authentication and all push setup.
        String customerId = Preferences.get(globalConfig.getPrefCustomerId(), "", this);

        if (!customerId.isEmpty())
        {
            // The listener ignores both outcomes; a successful result is still stored by
            // onAuthenticationSuccess.
            authenticate(new AuthenticatorCompletitionListener()
            {
                @Override
                public void authenticationFinished()
                {
                    // intentionally blank
                }

                @Override
                public void authenticationFail(Exception e)
                {
                    // intentionally blank

                }
            });

            // These run as soon as authenticate returns, not from its listener, so they do not
            // wait on its outcome.
            checkPushToken();
            updatePushSettings();
        }

        // Registered on every ON_START and removed on ON_STOP, so push alerts are only shown while
        // the process is started.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(pushNotificationReceiver,
                                                                                    new IntentFilter("intent_filter_message_received"));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_RESUME)
    public void onResumed()
    {
        running = true;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    public void onPaused()
    {
        running = false;
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void onStopped()
    {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(pushNotificationReceiver);
    }

    public boolean isRunning()
    {
        return running;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle)
    {
        // Every activity is locked to portrait when it is created.
        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onActivityStarted(Activity activity)
    {

    }

    @Override
    public void onActivityResumed(Activity activity)
    {
        activeActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity)
    {
        activeActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity)
    {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle)
    {

    }

    @Override
    public void onActivityDestroyed(Activity activity)
    {

    }

    /**
     * Only one listener is held. A second call before the first completes replaces it, and the
     * earlier listener is never called. The first reply notifies the listener; a later one finds
     * none left.
     */
    public void authenticate(AuthenticatorCompletitionListener authenticatorCompletitionListener)
    {
        this.authenticatorCompletitionListener = authenticatorCompletitionListener;

        // Each call builds a fresh authenticator through getAuthenticator.
        getAuthenticator().authenticate();
    }

    private DefaultAuthenticator getAuthenticator()
    {
        // Configured for the CUSTOMER_GROUP method using the shared GlobalConfig.
        GlobalConfig config = GlobalConfig.getInstance(TrisavoApplication.this);

        DefaultAuthenticatorConfiguration authenticatorConfiguration = new DefaultAuthenticatorConfiguration(TrisavoApplication.this, config,
                                                                                                             AuthenticatorMetod.CUSTOMER_GROUP);
        return new DefaultAuthenticator(authenticatorConfiguration, TrisavoApplication.this, TrisavoApplication.this);
    }

    public interface AuthenticatorCompletitionListener
    {
        void authenticationFinished();

        void authenticationFail(Exception e);
    }

    @Override
    public void onAuthenticationSuccess(JSONObject jsonObject)
    {
        // The settings are stored before the listener is notified, so the listener already sees
        // the saved preferences.
        saveAuthSettings(jsonObject);

        if (authenticatorCompletitionListener != null)
            authenticatorCompletitionListener.authenticationFinished();
        authenticatorCompletitionListener = null;
    }

    @Override
    public void onAuthenticationFail(Exception e)
    {
        if (authenticatorCompletitionListener != null)
            authenticatorCompletitionListener.authenticationFail(e);
        authenticatorCompletitionListener = null;
    }

    private void saveAuthSettings(JSONObject jsonObject)
    {
        // Each top-level key is stored as a preference under the same name. Every value must be a
        // JSON string: the cast is unchecked and only JSONException is caught. A JSONException for
        // one key is printed and the loop moves on.
        Iterator<String> keys = jsonObject.keys();

        while (keys.hasNext())
        {
            try
            {
                String key = keys.next();
                String value = (String) jsonObject.get(key);
                Preferences.set(key, value, this);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies up to four e-learning links into AppConfig; a key that is absent leaves the stored
     * value unchanged.
     */
    private void extractELearningUrls(JSONObject jsonObject)
    {
        AppConfig appConfig = AppConfig.getInstance(this);

        try
        {
            if (jsonObject.has("trisavo_elearning_link1_de"))
            {
                appConfig.setElearningSecurityDeUrl(jsonObject.getString("trisavo_elearning_link1_de"));
            }

            if (jsonObject.has("trisavo_elearning_link1_en"))
            {
                appConfig.setElearningSecurityEnUrl(jsonObject.getString("trisavo_elearning_link1_en"));
            }

            if (jsonObject.has("trisavo_elearning_link2_de"))
            {
                appConfig.setElearningQuizDeUrl(jsonObject.getString("trisavo_elearning_link2_de"));
            }

            if (jsonObject.has("trisavo_elearning_link2_en"))
            {
                appConfig.setElearningQuizEnUrl(jsonObject.getString("trisavo_elearning_link2_en"));
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }

    private void extractPushIt(JSONObject jsonObject)
    {
        AppConfig appConfig = AppConfig.getInstance(this);

        // The activePush value is stored only when present, as a string.
        if (jsonObject.has("activePush"))
        {
            try
            {
                appConfig.setPushIt(jsonObject.getString("activePush"));
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onRegisterSuccess(PushRegisterResponse pushRegisterResponse)
    {
        // Registration success promotes the pending token to the stored one.
        saveNewToken();
    }

    @Override
    public void onRegisterFail(Exception exception)
    {
        // Failures are only logged; the pending token is kept, so the next ON_START tries again.
        Log.d("MDM", exception.getLocalizedMessage());
    }

    @Override
    public void onUpdateTokenSuccess(PushUpdateResponse pushUpdateResponse)
    {
        saveNewToken();
    }

    @Override
    public void onUpdateTokenFail(Exception exception)
    {
        Log.d("MDM", exception.getLocalizedMessage());
    }

    @Override
    public void onUpdateSettingsSuccess(PushSettingsResponse pushSettingsResponse)
    {
    }

    @Override
    public void onUpdateSettingsFail(Exception exception)
    {
        Log.d("MDM", exception.getLocalizedMessage());
    }

    /**
     * Moves the pending token to the stored one and clears the pending token. The next
     * checkPushToken then sends nothing until a new token arrives, and the following change takes
     * the update path because a stored token now exists.
     */
    private void saveNewToken()
    {
        Config config = AppConfig.getInstance(this);
        config.setPushToken(config.getNewPushToken());
        config.setNewPushToken("");
    }

    private BroadcastReceiver pushNotificationReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // With no resumed activity, for example during a screen change, the message is dropped
            // without an alert.
            if (activeActivity != null)
            {
                String title = intent.getStringExtra("extra_title");
                String message = intent.getStringExtra("extra_message");

                DialogHelper.showAlertWithTitleAndMessage(title, message, activeActivity);
            }
        }
    };
}
