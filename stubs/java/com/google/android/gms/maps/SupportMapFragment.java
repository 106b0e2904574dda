// Stand-in for Google Maps: the map fragment, an empty view that hands out one GoogleMap.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {

    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        postCallbacks();
    }

    /** The callback gets the map on the main looper once this fragment has its view. */
    public void getMapAsync(OnMapReadyCallback callback) {
        // No main-thread check here, unlike the Maps SDK fragment, which throws
        // IllegalStateException when this is called off the main thread.
        pendingCallbacks.add(callback);
        if (getView() != null) {
            postCallbacks();
        }
    }

    private void postCallbacks() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (getView() == null || pendingCallbacks.isEmpty()) {
                    return;
                }
                if (map == null) {
                    map = new GoogleMap();
                }
                List<OnMapReadyCallback> callbacks = new ArrayList<>(pendingCallbacks);
                pendingCallbacks.clear();
                for (OnMapReadyCallback callback : callbacks) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
