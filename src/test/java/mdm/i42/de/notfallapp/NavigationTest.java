/*
 * Tests the e-learning screen, the shared header with its back button and burger menu, and the tab
 * bar on several screens. Each test builds an activity, clicks a view, and checks either the
 * started intent or a dialog text read through the TestViews helpers. The e-learning test changes
 * the default Locale, and restoreLocale puts it back after every test.
 */
package mdm.i42.de.notfallapp;

import static mdm.i42.de.notfallapp.TestViews.button;
import static mdm.i42.de.notfallapp.TestViews.dialogText;
import static mdm.i42.de.notfallapp.TestViews.drawableRes;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.PopupMenu;
import android.widget.TextView;

import de.i42.mdm.notfallapp.core.util.Preferences;

import java.util.Locale;

import mdm.i42.de.notfallapp.util.Helper;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowWebView;

/** E-learning, header and tab bar. */
public class NavigationTest extends AppTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Captured when the test instance is created, before any test switches the default, so
     * restoreLocale has the original to restore.
     */
    private final Locale locale = Locale.getDefault();

    /**
     * Without this, a test that calls Locale.setDefault would leak its language into later tests
     * running in the same JVM.
     */
    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    /** Clicks e-learning button 0 (security) or 1 (quiz); the URL opened, or null. */
    private static String open(Activity activity, int i) {
        button(activity, i).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // A started intent must be ACTION_VIEW. Null means the button showed a dialog instead, as
        // it does for a missing or malformed link.
        assertTrue(intent == null || Intent.ACTION_VIEW.equals(intent.getAction()));
        return intent == null ? null : intent.getDataString();
    }

    @Test
    public void eLearningLinkByLanguageOrAlert() {
        // Links are keyed by number and language suffix. link1_de is never set, and link1_en holds
        // text that is not a URL.
        Preferences.set("trisavo_elearning_link2_de", "https://e.example/quiz_de", ctx);
        Preferences.set("trisavo_elearning_link1_en", "not a url", ctx);
        Preferences.set("trisavo_elearning_link2_en", "https://e.example/quiz_en", ctx);
        Activity activity = Robolectric.buildActivity(ELearningActivity.class).setup().get();
        // The locale is switched after the activity is built, so the link is chosen at click time
        // from the current default language.
        Locale.setDefault(Locale.GERMAN);
        // The German security link is absent, so no intent is started and the not-available dialog
        // appears.
        assertNull(open(activity, 0));
        assertEquals(ctx.getString(R.string.elearning_not_available_title), dialogText(true));
        assertEquals("https://e.example/quiz_de", open(activity, 1));
        Locale.setDefault(Locale.ENGLISH);
        assertNull(open(activity, 0));
        // The English security link exists but is not a URL, which gives the malformed-URL dialog
        // instead.
        assertEquals(ctx.getString(R.string.elearning_malformed_url_title), dialogText(true));
        assertEquals("https://e.example/quiz_en", open(activity, 1));
    }

    @Test
    public void backWithTagOneGoesBackOtherwiseOpensMap() {
        // On the settings screen, back finishes the activity and starts nothing.
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.header_back).performClick();
        assertTrue(settings.isFinishing());
        assertNull(nextStarted());

        Activity archiv = Robolectric.buildActivity(ArchivActivity.class).setup().get();
        View back = archiv.findViewById(R.id.header_back);
        // On the archive screen, both the "map" tag and the string "1" start MapsActivity, and the
        // archive stays open.
        for (Object tag : new Object[]{"map", "1"}) {
            back.setTag(tag);
            back.performClick();
            assertEquals(MapsActivity.class.getName(), nextStarted());
        }
        assertFalse(archiv.isFinishing());
    }

    @Test
    public void burgerMenuOpensSettingsAndPages() {
        Activity host = Robolectric.buildActivity(ArchivActivity.class).setup().get();
        host.findViewById(R.id.header_burger).performClick();
        PopupMenu popup = ShadowPopupMenu.getLatestPopupMenu();
        // The menu listener is taken from the shadow and called directly with each item, as a tap
        // on the item would.
        PopupMenu.OnMenuItemClickListener listener = shadowOf(popup).getOnMenuItemClickListener();
        listener.onMenuItemClick(popup.getMenu().findItem(R.id.nav_settings));
        assertEquals(SettingsActivity.class.getName(), nextStarted());

        // Each row holds the menu item id, the expected title string id and the expected raw
        // content id.
        int[][] pages = {{R.id.nav_about, R.string.nav_about, R.raw.about_us}, {R.id.nav_legal, R.string.nav_legal, R.raw.legal},
                {R.id.nav_terms_of_use, R.string.nav_terms_of_use, R.raw.terms_of_use}, {R.id.nav_imprint, R.string.nav_imprint, R.raw.imprint}};
        // Declared outside the loop so the last intent, the imprint page, can be reused to build
        // WebViewActivity.
        Intent intent = null;
        for (int[] page : pages) {
            listener.onMenuItemClick(popup.getMenu().findItem(page[0]));
            intent = shadowOf(host).getNextStartedActivity();
            assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(page[1], intent.getIntExtra(WebViewActivity.EXTRA_TITLE_RESOURCE_ID, -1));
            assertEquals(page[2], intent.getIntExtra(WebViewActivity.EXTRA_CONTENT_RESOURCE_ID, -1));
        }

        Activity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals(ctx.getString(R.string.nav_imprint), ((TextView) web.findViewById(R.id.header_view)).getText().toString());
        ShadowWebView webView = shadowOf((WebView) web.findViewById(R.id.web_view));
        // The content is loaded asynchronously; once it is there, it must equal the raw imprint
        // text and the progress bar must be gone.
        await(() -> webView.getLastLoadDataWithBaseURL() != null);
        assertEquals(Helper.getStringFromRawRes(R.raw.imprint, ctx), webView.getLastLoadDataWithBaseURL().data);
        assertEquals(View.GONE, web.findViewById(R.id.progress_bar).getVisibility());
    }

    @Test
    public void tabsOpenTheirScreensAndHostTabIsHighlighted() {
        // The arrays line up by index: the tab view, the screen hosting it, the screen its click
        // opens, and its plain and selected drawable ids. E-learning has no hosted screen here, so
        // its selected id is 0.
        int[] tabs = {R.id.tabbar_archiv, R.id.tabbar_checkin, R.id.tabbar_call, R.id.tabbar_elearning, R.id.tabbar_news};
        Class<?>[] screens = {ArchivActivity.class, CheckinActivity.class, CallActivity.class, null, NewsActivity.class};
        Class<?>[] opens = {ArchivActivity.class, CheckInTrackingActivity.class, CallActivity.class, ELearningActivity.class, NewsActivity.class};
        int[] plain = {R.drawable.tabbar_archiv, R.drawable.tabbar_checkin, R.drawable.tabbar_call,
                R.drawable.tabbar_elearning, R.drawable.tabbar_news};
        int[] selected = {R.drawable.tabbar_archiv_selected, R.drawable.tabbar_checkin_selected,
                R.drawable.tabbar_call_selected, 0, R.drawable.tabbar_news_selected};
        for (int h = 0; h < tabs.length; h++) {
            // E-learning is skipped as a host, so its selected value 0 is never compared.
            if (screens[h] == null) {
                continue;
            }
            Activity host = Robolectric.buildActivity(screens[h].asSubclass(Activity.class)).setup().get();
            for (int i = 0; i < tabs.length; i++) {
                // Only the host's own tab shows its selected drawable. For example, on
                // CheckinActivity (h = 1) tab 1 expects tabbar_checkin_selected and every other
                // tab its plain icon.
                assertEquals(i == h ? selected[i] : plain[i], drawableRes(host.findViewById(tabs[i])));
            }
            // from the archive every other tab opens its screen; the host's own tab opens nothing
            if (h == 0) {
                for (int i = 0; i < tabs.length; i++) {
                    host.findViewById(tabs[i]).performClick();
                    // The check-in tab opens CheckInTrackingActivity rather than CheckinActivity,
                    // which is why opens differs from screens.
                    assertEquals(i == 0 ? null : opens[i].getName(), nextStarted());
                }
            }
        }
    }
}
