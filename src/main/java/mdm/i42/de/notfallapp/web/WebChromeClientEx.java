/*
 * Answers web page permission requests for the video chat activity, whose intent carries the
 * expected link; the decision is posted to that activity's UI thread.
 */
package mdm.i42.de.notfallapp.web;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

import java.util.ArrayList;
import java.util.List;

import mdm.i42.de.notfallapp.VideoChatWebViewActivity;

public class WebChromeClientEx extends WebChromeClient {
    Activity activity;

    public WebChromeClientEx(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        // The request is answered later on the UI thread, after this callback has already
        // returned.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the camera and microphone are granted, and only to the host of the video
                // chat link; any other request is denied.
                String link = activity.getIntent().getStringExtra(VideoChatWebViewActivity.EXTRA_LINK_KEY);
                List<String> granted = new ArrayList<>();
                for (String resource : request.getResources()) {
                    if (resource.equals(PermissionRequest.RESOURCE_AUDIO_CAPTURE) || resource.equals(PermissionRequest.RESOURCE_VIDEO_CAPTURE))
                        granted.add(resource);
                }
                // For example, a request for audio capture and protected media from the link's
                // host is granted audio alone; TextUtils.equals also counts two null hosts as
                // equal.
                if (granted.isEmpty() || !TextUtils.equals(request.getOrigin().getHost(), Uri.parse(link).getHost()))
                    request.deny();
                else
                    request.grant(granted.toArray(new String[0]));
            }
        });

    }
}
