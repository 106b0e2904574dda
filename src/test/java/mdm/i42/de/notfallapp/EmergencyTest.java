/*
 * Tests the emergency screen and the video chat flow. CallActivity's buttons store an emergency
 * id, report it to Backend and open info dialogs. After confirmation the call button dials the
 * number held in preferences, and it asks for CALL_PHONE first when that permission is missing.
 * The lobby checks microphone permission and connectivity before starting
 * VideoChatWebViewActivity. That activity's WebView clients load the link, swap in a local error
 * page on main-frame failures, and grant camera and microphone only to the chat host.
 */
package mdm.i42.de.notfallapp;

import static mdm.i42.de.notfallapp.TestViews.button;
import static mdm.i42.de.notfallapp.TestViews.dialogText;
import static mdm.i42.de.notfallapp.TestViews.sibling;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.PermissionRequest;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import backend.Backend;

import de.i42.mdm.notfallapp.core.util.Preferences;

import java.util.Map;

import mdm.i42.de.notfallapp.util.AppConfig;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/** Emergency screen and video chat. */
public class EmergencyTest extends AppTestBase {

    private final Context ctx = RuntimeEnvironment.getApplication();

    /**
     * Taps the call button, confirms the dialog, and idles so the dial or the permission request
     * runs; returns the started activity's intent, or null if none started.
     */
    private static Intent confirmCall(Activity call) {
        call.findViewById(R.id.call_doc_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(call).getNextStartedActivity();
    }

    @Test
    public void emergencyButtonsStoreSyncDialAndInform() {
        Preferences.set("pref_customer_id", "1001", ctx);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        Activity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        String device = AppConfig.getInstance(ctx).getDeviceId();

        call.findViewById(R.id.call_doc_button).performClick();
        // Calling stores emergency id 1 and shows its text dialog right away.
        assertEquals(1, Preferences.get("pref_emergency_id", 0, ctx));
        assertEquals(ctx.getString(R.string.call_doc_text), dialogText(false));
        await(() -> Integer.valueOf(1).equals(Backend.emergencyState(device)));
        // the sync's reply stores the backend's emergency number, which is then dialled
        await(() -> !Preferences.get("pref_config_phone", "", ctx).isEmpty());
        Intent dial = confirmCall(call);
        // ACTION_CALL dials directly, which is why CALL_PHONE was granted above.
        assertEquals(Intent.ACTION_CALL, dial.getAction());
        assertEquals("tel:" + Preferences.get("pref_config_phone", "", ctx), dial.getDataString());

        call.findViewById(R.id.silent_alarm_button).performClick();
        // The silent alarm stores and sends 2, replacing the earlier 1.
        assertEquals(2, Preferences.get("pref_emergency_id", 0, ctx));
        await(() -> Integer.valueOf(2).equals(Backend.emergencyState(device)));
        call.findViewById(R.id.video_chat_button).performClick();
        assertEquals(VideoChatLobbyActivity.class.getName(), nextStarted());

        // Pairs of a button id and the info text that the view next to it shows.
        int[][] infos = {{R.id.call_doc_button, R.string.call_doc_info_text},
                {R.id.silent_alarm_button, R.string.silent_alarm_info_text}, {R.id.video_chat_button, R.string.video_chat_info_text}};
        for (int[] info : infos) {
            sibling(call.findViewById(info[0]), 1).performClick();
            assertEquals(ctx.getString(info[1]), dialogText(false));
        }
    }

    @Test
    public void callWithoutPermissionAsksForItThenDialsFallback() {
        Activity call = Robolectric.buildActivity(CallActivity.class).setup().get();
        confirmCall(call); // starts only the permission request
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(call).getLastRequestedPermission().requestedPermissions[0]);
        assertNull(shadowOf(call).getNextStartedActivity());

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        // With no pref_config_phone stored, the app's fallback number is dialled.
        assertEquals("tel:004900000000000", confirmCall(call).getDataString());
    }

    @Test
    public void lobbyNeedsMicrophoneAndConnection() {
        String missing = ctx.getString(R.string.video_chat_missing_audio_permissions_title);
        ActivityController<VideoChatLobbyActivity> controller = Robolectric.buildActivity(VideoChatLobbyActivity.class).setup();
        Activity lobby = controller.get();
        // Without RECORD_AUDIO the lobby shows a missing-permission dialog at once; resetting
        // forgets it, so the next assertion sees only a dialog raised by the button.
        assertEquals(missing, dialogText(true));
        ShadowAlertDialog.reset();
        button(lobby, 0).performClick();
        assertEquals(missing, dialogText(true));
        // No activity starts while the permission is missing.
        assertNull(shadowOf(lobby).getNextStartedActivity());

        // granted in the settings while the lobby waits in the background
        controller.pause().stop();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Stopping and restarting brings the lobby back to the foreground, where it sees the newly
        // granted permission.
        controller.restart().resume();
        // Button 0 opens the appointment link and button 1 the start link, each passed as the
        // EXTRA_LINK_KEY extra.
        int[] links = {R.string.video_chat_make_appointment_link, R.string.video_chat_start_link};
        for (int i = 0; i < 2; i++) {
            button(lobby, i).performClick();
            Intent intent = shadowOf(lobby).getNextStartedActivity();
            assertEquals(VideoChatWebViewActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(ctx.getString(links[i]), intent.getStringExtra(VideoChatWebViewActivity.EXTRA_LINK_KEY));
        }
        // A null active network means offline, so the start button shows the no-connection dialog
        // instead of starting the chat.
        shadowOf((ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        button(lobby, 1).performClick();
        assertEquals(ctx.getString(R.string.no_internet_connection_title), dialogText(true));
        assertNull(shadowOf(lobby).getNextStartedActivity());
    }

    @Test
    public void webViewLoadsLinkHidesProgressAndShowsErrorPage() {
        String link = ctx.getString(R.string.video_chat_start_link);
        Intent intent = new Intent(ctx, VideoChatWebViewActivity.class).putExtra(VideoChatWebViewActivity.EXTRA_LINK_KEY, link);
        Activity activity = Robolectric.buildActivity(VideoChatWebViewActivity.class, intent).setup().get();
        WebView webView = activity.findViewById(R.id.video_chat_web_view);
        // The link from the intent is loaded when the activity is created.
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Finishing the page load hides the progress bar.
        client.onPageFinished(webView, link);
        assertEquals(View.GONE, activity.findViewById(R.id.video_chat_progress_bar).getVisibility());
        client.onReceivedError(webView, request(false), null); // a missing image leaves the page
        assertEquals(link, shadowOf(webView).getLastLoadedUrl());
        client.onReceivedError(webView, request(true), null);
        // A main-frame error replaces the page with the bundled raw load_error page.
        assertEquals("file:///android_res/raw/load_error.html", shadowOf(webView).getLastLoadedUrl());
    }

    /**
     * A minimal request in which only isForMainFrame varies; everything else returns fixed values.
     */
    private static WebResourceRequest request(final boolean mainFrame) {
        return new WebResourceRequest() {
            public Uri getUrl() { return null; }
            public boolean isForMainFrame() { return mainFrame; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return null; }
        };
    }

    /** What the web view's chrome client answers a page of the origin asking for the resources. */
    private static String[] answer(WebView webView, String origin, String... resources) {
        // A one-element array lets the anonymous request record its answer. It stays null if the
        // client neither grants nor denies, and a deny is recorded as an empty array.
        String[][] answer = {null};
        shadowOf(webView).getWebChromeClient().onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(origin); }
            public String[] getResources() { return resources; }
            public void grant(String[] granted) { answer[0] = granted; }
            public void deny() { answer[0] = new String[0]; }
        });
        return answer[0];
    }

    @Test
    public void webViewGrantsCameraAndMicrophoneToTheChatHostOnly() {
        String link = ctx.getString(R.string.video_chat_start_link);
        Intent intent = new Intent(ctx, VideoChatWebViewActivity.class).putExtra(VideoChatWebViewActivity.EXTRA_LINK_KEY, link);
        WebView webView = Robolectric.buildActivity(VideoChatWebViewActivity.class, intent).setup().get().findViewById(R.id.video_chat_web_view);
        String video = PermissionRequest.RESOURCE_VIDEO_CAPTURE, audio = PermissionRequest.RESOURCE_AUDIO_CAPTURE;
        // Both capture resources are granted to the chat host.
        assertArrayEquals(new String[]{video, audio}, answer(webView, "https://webapp.example:3000/", video, audio));
        // Resources other than camera and microphone are dropped from the grant.
        assertArrayEquals(new String[]{audio}, answer(webView, "https://webapp.example:3000/", PermissionRequest.RESOURCE_MIDI_SYSEX, audio));
        // Any other origin gets nothing, whether through a deny or an empty grant.
        assertArrayEquals(new String[0], answer(webView, "https://other.example/", video, audio));
    }
}
