/*
 * Starts Backend, creates the lifecycle content provider by hand, launches SplashActivity and
 * prints the short name of the screen it starts. It runs on RobolectricTestRunner directly rather
 * than through AppTestBase.
 */
package mdm.i42.de.notfallapp;

import static org.robolectric.Shadows.shadowOf;

import android.arch.lifecycle.ProcessLifecycleOwnerInitializer;
import android.content.Intent;

import backend.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The README's start command: the host's part only. It starts the backend stand-in, launches the
 * launcher activity as Android would and prints the screen the app lands on.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        Backend.start();
        // Android creates the manifest's providers at start; Robolectric leaves that to its host.
        Robolectric.setupContentProvider(ProcessLifecycleOwnerInitializer.class);
        Robolectric.buildActivity(SplashActivity.class).setup();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // getShortClassName drops the package prefix when the class lies in the app's own package.
        System.out.println("The app shows: " + next.getComponent().getShortClassName());
    }
}
