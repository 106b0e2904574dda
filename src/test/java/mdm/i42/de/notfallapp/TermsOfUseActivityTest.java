/*
 * Tests the terms of use screen. Its WebView shows the terms HTML, and declining only shows an
 * alert, leaving the preference empty and the activity open. Accepting stores "1" in
 * pref_terms_of_use, starts onboarding and finishes. Both buttons are clicked on the same
 * activity, which shows that a decline does not block a later accept.
 */
package mdm.i42.de.notfallapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import de.i42.mdm.notfallapp.core.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class TermsOfUseActivityTest extends AppTestBase {

    @Test
    public void declineOnlyWarnsAcceptStoresOneAndOpensOnboarding() {
        TermsOfUseActivity a = Robolectric.buildActivity(TermsOfUseActivity.class).setup().get();
        WebView web = a.findViewById(R.id.termsOfUseWebView);
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.contains("<h1>Terms of use</h1>"));

        a.findViewById(R.id.termsOfUseButtonDisclaim).performClick();
        assertEquals(a.getString(R.string.terms_of_use_error_text),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // The empty default shows the key is still unset after declining.
        assertEquals("", Preferences.get("pref_terms_of_use", "", a));
        assertNull(nextStarted());
        assertFalse(a.isFinishing());

        a.findViewById(R.id.termsOfUseButtonAccept).performClick();
        assertEquals("1", Preferences.get("pref_terms_of_use", "", a));
        assertEquals(OnboardingActivity.class.getName(), nextStarted());
        assertTrue(a.isFinishing());
    }
}
