/*
 * Clicking the test button with a known ANDROID_ID registers that device, after which Backend must
 * hold key "1234" for it.
 */
package mdm.i42.de.notfallapp;

import static org.junit.Assert.assertEquals;

import android.provider.Settings;

import backend.Backend;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class TestActivityTest extends AppTestBase {

    @Test
    public void registerButtonPostsDeviceAndKey() {
        // ANDROID_ID is set before the activity is built, so the registration uses a known device
        // id.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-23");
        Robolectric.buildActivity(TestActivity.class).setup().get().findViewById(R.id.buttonTest).performClick();
        // Registration happens asynchronously, so the key is awaited before it is compared.
        await(() -> Backend.registerKey("android-23") != null);
        assertEquals("1234", Backend.registerKey("android-23"));
    }
}
