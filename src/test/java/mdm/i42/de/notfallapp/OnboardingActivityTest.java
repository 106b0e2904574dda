/*
 * Tests the onboarding pager and its code entry, each starting from a fresh activity built in
 * open(). enter walks the pager to its last page and taps the code field with real touch events.
 * It then commits text and Done through an InputConnection, so the field's own editor-action
 * handling runs as it would with a keyboard. Results are read from Preferences, from the field's
 * colour and animation, from an alert dialog or from the next started activity.
 */
package mdm.i42.de.notfallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;
import android.widget.TextView;

import de.i42.mdm.notfallapp.core.util.Preferences;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import mdm.i42.de.notfallapp.adapter.OnboardingView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

public class OnboardingActivityTest extends AppTestBase {

    private OnboardingActivity a;

    @Before
    public void open() {
        a = Robolectric.buildActivity(OnboardingActivity.class).setup().get();
    }

    /**
     * The empty default makes an unset key compare equal to "".
     */
    private String pref(String key) {
        return Preferences.get(key, "", a);
    }

    /** On the last page: taps the field, types the code on the keyboard and presses its Done. */
    private EditText enter(String code) {
        ViewPager pager = a.findViewById(R.id.onboardingPager);
        // Pages are selected one by one from 1 without smooth scrolling, each followed by 100 ms
        // of looper time, so every page is created and handled before the last one is reached.
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            pager.setCurrentItem(i, false);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        // The pager's last child is taken as the final page, the one that holds the code field.
        EditText field = pager.getChildAt(pager.getChildCount() - 1).findViewById(R.id.onboardingEditText);
        int[] at = new int[2];
        field.getLocationInWindow(at);
        // The touch lands at the field's centre: its window location plus half its width and half
        // its height.
        float x = at[0] + field.getWidth() / 2f, y = at[1] + field.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        a.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        assertTrue(field.isFocused());
        InputConnection keyboard = field.onCreateInputConnection(new EditorInfo());
        keyboard.commitText(code, 1);
        keyboard.performEditorAction(EditorInfo.IME_ACTION_DONE);
        return field;
    }

    @Test
    public void pagesFollowTheArraysAndSelectedPageGetsItsScreen() {
        String[] headlines = a.getResources().getStringArray(R.array.item_onboarding_headline);
        ViewPager pager = a.findViewById(R.id.onboardingPager);
        // There is one page per entry in the headline array.
        assertEquals(headlines.length, pager.getAdapter().getCount());
        assertEquals(headlines[3], ((TextView) pager.getChildAt(3).findViewById(R.id.onboardingHeader)).getText().toString());

        View indicator = a.findViewById(R.id.onboardingIndicator);
        indicator.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        float d = a.getResources().getDisplayMetrics().density;
        // One 8 dp dot per page plus 8 dp gaps between them, converted to pixels and rounded up;
        // for example 5 pages at density 1 give 5·8 + 4·8 = 72.
        assertEquals((int) Math.ceil(headlines.length * 8 * d + (headlines.length - 1) * 8 * d), indicator.getMeasuredWidth());

        // Selecting page 2, then 1, then 2 again checks that a revisited page still holds exactly
        // one image child, not one per selection.
        pager.setCurrentItem(2);
        pager.setCurrentItem(1);
        pager.setCurrentItem(2);
        ViewGroup image = pager.getChildAt(2).findViewById(R.id.onboardingImageView);
        assertEquals(1, image.getChildCount());
        assertNotNull(image.findViewById(R.id.imageMove).getAnimation());
    }

    @Test
    public void validCodeStoresCustomerAndReplyKeysAndOpensPermissions() {
        enter("123456");
        // The customer id is awaited because the code check finishes asynchronously; the other
        // keys are asserted once it has arrived.
        await(() -> "1001".equals(pref("pref_customer_id")));
        assertEquals("123456", pref("pref_pin_code"));
        assertEquals("1", pref("activePush"));
        assertEquals("https://webapp.example:3000/elearning/1001/security_de.html", pref("trisavo_elearning_link1_de"));
        assertEquals(PermissionActivity.class.getName(), nextStarted());
    }

    @Test
    public void wrongCodeMarksFieldAndOfflineOnlyAlerts() {
        EditText field = enter("000000");
        int red = a.getResources().getColor(R.color.colorEmerencyRed);
        await(() -> field.getCurrentTextColor() == red);
        Animation shake = shadowOf(field).getAnimations().get(0);
        // The shake is the first animation set on the field, repeated 5 times at 60 ms each.
        assertEquals(5, shake.getRepeatCount());
        assertEquals(60, shake.getDuration());
        assertNull(nextStarted());

        // With no active network, a valid code only brings an alert. The pin stays the earlier
        // 000000 and no customer id is stored.
        shadowOf(a.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        enter("123456");
        assertEquals(a.getString(R.string.error_no_internet), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertEquals("000000", pref("pref_pin_code"));
        assertEquals("", pref("pref_customer_id"));
    }

    @Test
    public void pageKindsFirstWithoutImageLastWithCodeField() {
        // Each row holds the page index, the expected image visibility and the expected code-field
        // visibility: page 0 shows neither, page 2 the image, page 4 both.
        int[][] expected = {{0, View.GONE, View.GONE}, {2, View.VISIBLE, View.GONE}, {4, View.VISIBLE, View.VISIBLE}};
        for (int[] e : expected) {
            Map<String, String> item = new HashMap<>();
            // The index is given as "index/5" text in the item map.
            item.put("item_onboarding_pageindex", e[0] + "/5");
            View page = OnboardingView.getView(RuntimeEnvironment.getApplication(), null, item);
            assertEquals("image " + e[0], e[1], page.findViewById(R.id.onboardingImageView).getVisibility());
            assertEquals("code " + e[0], e[2], page.findViewById(R.id.onboardingEditText).getVisibility());
            // The button stays gone on all three kinds of page.
            assertEquals(View.GONE, page.findViewById(R.id.onboardingButton).getVisibility());
        }
    }
}
