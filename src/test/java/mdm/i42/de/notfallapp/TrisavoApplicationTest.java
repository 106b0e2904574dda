/*
 * Tests the application against the Backend server: authentication with a stored pin, push
 * settings, registering and updating push tokens, and showing pushed messages as dialogs. The
 * application is built lazily. The @Before step first clears process-wide singletons, so listeners
 * left by earlier tests' applications don't react. Replies arrive on background threads, so the
 * tests either wait with await for their effects or call drainApi, which flushes AsyncTask's
 * serial executor and the main looper before asserting.
 */
package mdm.i42.de.notfallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.LifecycleObserver;
import android.arch.lifecycle.LifecycleRegistry;
import android.arch.lifecycle.ProcessLifecycleOwner;
import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.os.AsyncTask;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import backend.Backend;

import com.google.firebase.messaging.RemoteMessage;

import de.i42.mdm.notfallapp.core.util.Preferences;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import mdm.i42.de.notfallapp.application.TrisavoApplication;
import mdm.i42.de.notfallapp.fcm.PushNotificationService;
import mdm.i42.de.notfallapp.fcm.config.Module;
import mdm.i42.de.notfallapp.util.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * With lazy loading, the application is only created on the first getApplication call in
 * freshProcess, after the singletons were reset.
 */
@LazyApplication(LazyApplication.LazyLoad.ON)
public class TrisavoApplicationTest extends AppTestBase {

    private TrisavoApplication app;
    private AppConfig config;
    private String device;

    @Before
    public void freshProcess() throws Exception {
        // Process singletons keep earlier tests' applications as listeners; dropped before this (lazy) one starts.
        Field instance = LocalBroadcastManager.class.getDeclaredField("mInstance");
        // The field is private and static, so it is opened by reflection and set to null; the next
        // getInstance then builds a new manager.
        instance.setAccessible(true);
        instance.set(null, null);
        // The observer keys are copied to a list before removal, so the map is never changed while
        // it is being iterated.
        LifecycleRegistry process = (LifecycleRegistry) ProcessLifecycleOwner.get().getLifecycle();
        Field observers = LifecycleRegistry.class.getDeclaredField("mObserverMap");
        observers.setAccessible(true);
        List<LifecycleObserver> stale = new ArrayList<>();
        ((Iterable<Map.Entry<LifecycleObserver, ?>>) observers.get(process)).forEach(e -> stale.add(e.getKey()));
        stale.forEach(process::removeObserver);
        app = (TrisavoApplication) RuntimeEnvironment.getApplication();
        config = AppConfig.getInstance(app);
        // The device id is the key under which Backend keeps what this device sent.
        device = config.getDeviceId();
    }

    /** Lets every request already queued on the Api's serial executor finish and report back. */
    private static void drainApi() {
        // A marker task queued behind every pending request shows, once it has run, that their
        // background work is done; idling the main looper then runs their result callbacks.
        AtomicBoolean done = new AtomicBoolean();
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        await(done::get);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void processStartAuthenticatesSendsSettingsAndShowsPushedMessages() {
        Preferences.set("pref_customer_id", "1001", app);
        Preferences.set("pref_pin_code", "135790", app);
        // Robolectric does not install the manifest's provider; this is the one it names.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        // Starting an activity moves the process lifecycle to started, and the application then
        // authenticates and sends its settings.
        ActivityController<TestActivity> screen = Robolectric.buildActivity(TestActivity.class).setup();

        // The stored customer 1001 is replaced by 1002, which the server hands out for this pin.
        // The test waits for that and for the push modules to be kept under the device id.
        await(() -> "1002".equals(Preferences.get("pref_customer_id", "", app)) && Backend.pushModules(device) != null);
        assertEquals("1", config.getPushIt());
        // The quiz URL is built with the new customer id 1002 in its path.
        assertEquals("https://webapp.example:3000/elearning/1002/quiz_en.html", config.getElearningQuizEnUrl());
        assertTrue(Backend.pushModules(device).contains("\"name\":\"A3M\""));

        Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(new RemoteMessage("Storm", "Stay inside"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Storm", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
        assertEquals("Stay inside", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Resetting forgets the first dialog, so the null check below only sees a dialog the
        // data-only message might show.
        ShadowAlertDialog.reset();
        Robolectric.buildService(PushNotificationService.class).create().get().onMessageReceived(new RemoteMessage()); // data only
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // Leaves ProcessLifecycleOwner stopped (its stop is delayed) so a later start is a start again.
        screen.pause().stop().destroy();
        // One second covers ProcessLifecycleOwner's delayed stop of 700 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void pendingTokenIsRegisteredOrUpdatedAndKeptWhenTheServerRefuses() {
        config.setNewPushToken("tokA");
        // A pending new token with no current token is registered; after that it becomes the
        // current token and the pending one is emptied.
        app.checkPushToken();
        await(() -> "tokA".equals(config.getPushToken()) && config.getNewPushToken().isEmpty());
        assertEquals("tokA", Backend.pushToken(device));

        // A token refresh goes out as an update from tokA to tokB and ends the same way.
        Robolectric.buildService(PushNotificationService.class).create().get().onNewToken("tokB");
        await(() -> "tokB".equals(config.getPushToken()) && config.getNewPushToken().isEmpty());
        assertEquals("tokB", Backend.pushToken(device));

        config.setPushToken("unknown");
        // "unknown" was never registered, so Backend.pushUpdate finds no owner for it and answers
        // 404.
        config.setNewPushToken("tokC");
        app.checkPushToken();
        await(() -> Backend.last("/api/push/update").contains("tokC"));
        // The request is already seen; draining lets the failed reply be handled before checking
        // that the app kept both values and the server still has tokB.
        drainApi();
        assertEquals("unknown", config.getPushToken());
        assertEquals("tokC", config.getNewPushToken());
        assertEquals("tokB", Backend.pushToken(device));
    }

    @Test
    public void secondAuthenticationBeforeTheFirstReplyNotifiesTheLatestListenerOnce() {
        Preferences.set("pref_pin_code", "135790", app);
        int[] finished = {0};
        // A failure throws, so any failed authentication fails the test; the counter array lets
        // the callback count calls.
        TrisavoApplication.AuthenticatorCompletitionListener listener = new TrisavoApplication.AuthenticatorCompletitionListener() {
            @Override
            public void authenticationFinished() {
                finished[0]++;
            }

            @Override
            public void authenticationFail(Exception e) {
                throw new AssertionError(e);
            }
        };
        app.authenticate(listener);
        // The second call comes before the first reply has arrived.
        app.authenticate(listener);
        drainApi();
        assertEquals("1002", Preferences.get("pref_customer_id", "", app));
        // Two overlapping calls must give exactly one callback.
        assertEquals(1, finished[0]);
    }

    @Test
    public void modulePushItIsTheStoredNumberElseZero() {
        // The stored string "1" parses to 1, and the country goes into settings.countires.
        config.setPushIt("1");
        Module module = Module.create(app, "FR");
        assertEquals(1, module.settings.pushIt);
        assertEquals("FR", module.settings.countires[0]);
        config.setPushIt("yes");
        // "yes" is not a number, so pushIt falls back to 0.
        assertEquals(0, Module.create(app, "FR").settings.pushIt);
    }
}
