package mdm.i42.de.notfallapp.web;

import android.app.Activity;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;

public class WebChromeClientEx extends WebChromeClient {
    Activity activity;

    public WebChromeClientEx(Activity activity) {
        this.activity = activity;
    }


    @Override
    public void onPermissionRequest(final PermissionRequest request) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.grant(request.getResources());
            }
        });

    }
}
