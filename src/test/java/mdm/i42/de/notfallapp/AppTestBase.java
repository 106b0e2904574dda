/*
 * Base for the Robolectric tests. Before each test it clears the static instance fields of
 * AppConfig and GlobalConfig and starts Backend. It also offers helpers for waiting on
 * asynchronous work and for reading which activity was started next.
 */
package mdm.i42.de.notfallapp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import backend.Backend;

import de.i42.mdm.notfallapp.core.util.GlobalConfig;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import mdm.i42.de.notfallapp.util.AppConfig;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each test gets a fresh application: the config singletons are dropped and the backend stand-in runs.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    @Before
    public void freshApp() throws Exception {
        // Nulling the static field through reflection drops whatever an earlier test cached there.
        for (Class<?> c : new Class<?>[]{AppConfig.class, GlobalConfig.class}) {
            Field instance = c.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        Backend.start();
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    static void await(BooleanSupplier condition) {
        // Gives up after 20 seconds with an AssertionError. Each round idles the main looper so
        // that posted callbacks run, then sleeps 20 ms so that other threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The class name of the next activity the app started, or null. */
    static String nextStarted() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Returns null also when the intent names no component, as with an implicit action intent.
        return intent == null || intent.getComponent() == null ? null : intent.getComponent().getClassName();
    }
}
