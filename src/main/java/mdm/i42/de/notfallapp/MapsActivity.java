/*
 * Shows the main map screen: a map with colored circles for each stored news item, markers for
 * notes loaded per country and language, and a box with the last sync time and current
 * connectivity. Play services connect first, and onConnected then asks for the map. onMapReady
 * draws the circles, starts a note load and a last-location request, and positions the camera.
 * Note loads finish in onLoadSuccess, which redraws markers on the UI thread. A local broadcast
 * with a new country code, and each resume once the map exists, also trigger a reload.
 */
package mdm.i42.de.notfallapp;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.places.Places;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import de.i42.location.geocoder.GeoCoderIsoResolver;
import de.i42.location.service.LastLocationRequest;
import de.i42.location.service.LocationService;
import de.i42.mdm.notfallapp.core.util.GlobalConfig;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mdm.i42.de.notfallapp.model.News;
import mdm.i42.de.notfallapp.notes.NoteRepository;
import mdm.i42.de.notfallapp.notes.model.Note;
import mdm.i42.de.notfallapp.notes.model.dao.NoteDao;
import mdm.i42.de.notfallapp.notes.viewmodel.NoteViewModel;
import mdm.i42.de.notfallapp.util.Api;
import mdm.i42.de.notfallapp.util.Global;
import mdm.i42.de.notfallapp.util.Helper;
import mdm.i42.de.notfallapp.view.MapInfoWindowAdapter;

public class MapsActivity extends FragmentActivity implements OnMapReadyCallback, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, NoteRepository.NoteRepositoryLoadListener, LastLocationRequest.LastLocationRequestListener {

    /**
     * Both static fields are set in onCreate and read by the static updateConnectionBox, so that
     * method only works after an instance has been created.
     */
    private static View mView;
    private static Context mContext;

    /**
     * Null until onMapReady; updateLocationUI returns early and onSaveInstanceState skips saving
     * while it is null.
     */
    private GoogleMap mMap;
    /**
     * Camera restored from a saved state; when it is set, getDeviceLocation prefers it over the
     * device location.
     */
    private CameraPosition mCameraPosition;

    private GoogleApiClient mGoogleApiClient;

    /**
     * Fallback point for the camera, and for distances to news items, when no device location is
     * known.
     */
    private final LatLng mDefaultLocation = new LatLng(49.486655, 8.418642);
    /**
     * Zoom level used both for the device location and for the fallback point.
     */
    private static final int DEFAULT_ZOOM = 12;
    /**
     * Cached permission state, set true by a granted runtime check or request;
     * onRequestPermissionsResult resets it before reading the answer.
     */
    private boolean mLocationPermissionGranted;
    private Location mLastKnownLocation;

    /**
     * Guards onResume so notes are only reloaded once mMap exists, since showNotes draws on it.
     */
    private boolean mMapDidLoad = false;

    /**
     * The markers of the notes shown, removed before each reload draws the notes again.
     */
    private List<Marker> mNoteMarkers = new ArrayList<>();

    /**
     * Bundle keys shared by onSaveInstanceState and onCreate.
     */
    private static final String KEY_CAMERA_POSITION = "camera_position";
    private static final String KEY_LOCATION = "location";

    /**
     * Request code matched in onRequestPermissionsResult to recognise the answer to the location
     * permission request.
     */
    private static final int PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION = 1;

    /**
     * Registered in onStart and unregistered in onStop, so country changes are only handled
     * between those two calls.
     */
    private BroadcastReceiver currentCountryChangedReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The code is only logged; loadNotes looks the country up again itself through
            // getCountryIso.
            String countryCode = intent.getStringExtra("country_code_retrieved_extra_key");

            Log.d("TRISAVO", ">>> New country code: " + countryCode);

            // Load notes for current country
            loadNotes();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new Api().getDataJson(this);
        mContext = this;
        // The window's root view is captured before setContentView; the lookups in
        // updateConnectionBox run later, once the layout has been attached below it.
        mView = findViewById(android.R.id.content).getRootView();

        // Retrieve location and camera position from saved instance state.
        if (savedInstanceState != null) {
            mLastKnownLocation = savedInstanceState.getParcelable(KEY_LOCATION);
            mCameraPosition = savedInstanceState.getParcelable(KEY_CAMERA_POSITION);
        }

        setContentView(R.layout.activity_maps);

        // Build the Play services client for use by the Fused Location Provider and the Places API.
        // Use the addApi() method to request the Google Places API	and the Fused Location Provider.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .enableAutoManage(this, this)
                .addConnectionCallbacks(this)
                .addApi(LocationServices.API)
                .addApi(Places.GEO_DATA_API)
                .addApi(Places.PLACE_DETECTION_API)
                .build();

        // A successful connection calls onConnected, the only place that requests the map, so
        // onMapReady follows only after a connection.
        mGoogleApiClient.connect();

        Button headerBack = findViewById(R.id.header_back);
        headerBack.setVisibility(View.GONE);

        // move GoogleMaps locate button in lower right position
        View mapView = getSupportFragmentManager().findFragmentById(R.id.map).getView();
        // The button is found by its tag; if the map view or the button is missing, the default
        // placement stays. Otherwise the top rule is cleared, a bottom rule is added, and the
        // resource margin lifts the button off the bottom edge.
        if (mapView != null && mapView.findViewWithTag("GoogleMapMyLocationButton") != null) {
            RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mapView.findViewWithTag("GoogleMapMyLocationButton").getLayoutParams();

            rlp.addRule(RelativeLayout.ALIGN_PARENT_TOP, 0);
            rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
            rlp.setMargins(0, 0, 0, (int) getResources().getDimension(R.dimen.mapLocationButtonPosition));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        LocalBroadcastManager.getInstance(this)
                .registerReceiver(currentCountryChangedReceiver, new IntentFilter("country_code_retrieved"));
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Refreshes the sync and connectivity box each time the screen returns.
        updateConnectionBox();
        Helper.changeTabbar(this, 0);

        // Before onMapReady there is no map to draw markers on; the first load happens in
        // onMapReady instead.
        if (mMapDidLoad) {
            loadNotes();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        LocalBroadcastManager.getInstance(this)
                .unregisterReceiver(currentCountryChangedReceiver);
    }

    // Set the last connect informations (time, timezone)
    public static void updateConnectionBox() {
        // The timestamp is stored as a string of seconds; the default "0" means no sync has
        // happened yet and is shown as "-".
        SharedPreferences sp = mContext.getSharedPreferences("MDM", Context.MODE_PRIVATE);
        String apiTimeStamp = sp.getString("pref_api_timestamp", "0");

        DateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy HH:mm");
        DateFormat tzFormat = new SimpleDateFormat("z");
        // Seconds are multiplied by 1000 to get milliseconds, e.g. "1500000000" becomes
        // 1500000000000 ms.
        Date date = new Date(Long.parseLong(apiTimeStamp)*1000L);

        TextView mapLastConnectText2 = mView.findViewById(R.id.mapLastConnectText2);
        TextView mapLastConnectText3 = mView.findViewById(R.id.mapLastConnectText3);

        if(apiTimeStamp.equals("0")) {
            mapLastConnectText2.setText("-");
            mapLastConnectText3.setText("");
        } else {
            mapLastConnectText2.setText(dateFormat.format(date)+" "+mContext.getResources().getString(R.string.clock));
            mapLastConnectText3.setText(tzFormat.format(date));
        }

        TextView mapConnectText1 = mView.findViewById(R.id.mapConnectText1);
        TextView mapConnectText2 = mView.findViewById(R.id.mapConnectText2);
        TextView mapConnectText3 = mView.findViewById(R.id.mapConnectText3);
        ImageView mapConnectionImage = mView.findViewById(R.id.mapConnectionImage);
        // When online, the current time is shown as the connection time; when offline, the time
        // fields are blanked and the disconnected image is shown.
        if(Helper.isOnline(mContext)) {
            date = new Date(System.currentTimeMillis());
            mapConnectText1.setText(mContext.getResources().getString(R.string.map_connection));
            mapConnectText2.setText(dateFormat.format(date)+" "+mContext.getResources().getString(R.string.clock));
            mapConnectText3.setText(tzFormat.format(date));
            mapConnectionImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.map_connected));
        } else {
            mapConnectText1.setText(mContext.getResources().getString(R.string.map_no_connection));
            mapConnectText2.setText("");
            mapConnectText3.setText("");
            mapConnectionImage.setImageDrawable(mContext.getResources().getDrawable(R.drawable.map_disconnected));
        }
    }

    // Save the state of the map when it's paused.
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Nothing is saved before the map exists, so a later restore falls back to the device
        // location or the default point.
        if (mMap != null) {
            outState.putParcelable(KEY_CAMERA_POSITION, mMap.getCameraPosition());
            outState.putParcelable(KEY_LOCATION, mLastKnownLocation);
        }
        super.onSaveInstanceState(outState);
    }

    /**
     * The map is requested only after Play services connect; the fragment then calls onMapReady.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        Log.d("MDM", "Play services connection failed: ConnectionResult.getErrorCode() = " + connectionResult.getErrorCode());
    }

    @Override
    public void onConnectionSuspended(int cause) {
        Log.d("MDM", "Play services connection suspended");
    }

    // Manipulate the map once available. This callback is triggered when the map is ready to be used.
    @Override
    public void onMapReady(GoogleMap map) {
        // Marks the map as loaded so that onResume may reload notes from now on.
        mMap = map;
        mMapDidLoad = true;

        // Do a first load directly, when map did load
        loadNotes();

        // Change position to actual location
        new LastLocationRequest().requestLastLocation(this, this);

        // Here we add some features about map like marker and location
        mMap.clear();
        // mMap.clear() above removes earlier circles and markers before the redraw;
        // updateLocationUI then enables the my-location layer if permission is granted.
        updateLocationUI();
        getDeviceLocation();

        // Running minimum over all news items: distance starts at 0, which the first item always
        // replaces, and each closer item then replaces the title and the opaque color.
        Double latitude, longitude;
        String color;
        String[] colorArray;
        float distance = 0;
        int colorInt, minColor = 0;
        String minTitle = "";

        // Set all circles
        for (News news : News.getAll()) {
            // Define circle with center, radius and color.
            latitude = Double.valueOf(String.valueOf(news.latitude));
            longitude = Double.valueOf(String.valueOf(news.longitude));

            LatLng circleCenter = new LatLng(latitude, longitude);
            color = news.color;
            // The color is a comma-separated RGB string, e.g. "255,0,0" gives red, drawn with
            // alpha 70 out of 255 so the circle is translucent.
            colorArray = color.split(",");
            int red = Integer.parseInt(colorArray[0]);
            int green = Integer.parseInt(colorArray[1]);
            int blue = Integer.parseInt(colorArray[2]);
            colorInt = Color.argb(70, red, green, blue);

            // The radius is truncated to whole meters, e.g. 150.7 becomes 150.
            map.addCircle(new CircleOptions().center(circleCenter).radius(news.radius.intValue()).strokeColor(colorInt).fillColor(colorInt));

            // Find the closest notification
            Location newsLocation = new Location("newsLocation");
            newsLocation.setLongitude(longitude);
            newsLocation.setLatitude(latitude);
            Location curLoc = new Location("currentLocation");
            // Without a device location, distances are measured from the default point.
            if(mLastKnownLocation == null) {
                curLoc.setLatitude(mDefaultLocation.latitude);
                curLoc.setLongitude(mDefaultLocation.longitude);
            } else {
                curLoc = mLastKnownLocation;
            }

            // With items at 500 m, 200 m and 800 m, the first sets 500, the second replaces it
            // with 200 and the third is ignored, leaving the 200 m title.
            if(distance == 0 || distance > curLoc.distanceTo(newsLocation)) {
                distance = curLoc.distanceTo(newsLocation);
                minTitle = news.title;
                minColor = Color.rgb(red, green, blue);
            }
        }

        // Update status textview
        final TextView warningText = findViewById(R.id.mapWarningText);
        // With no news there is no title, so the line is hidden; the config flag below still
        // forces it visible.
        if(minTitle.equals("")) {
            warningText.setVisibility(View.GONE);
        } else {
            warningText.setText(minTitle);
            warningText.setBackgroundColor(minColor);
        }
        if(Global.CONFIG_MAP_SHOW_STATUS_LINE)
            warningText.setVisibility(View.VISIBLE);
    }

    // Get the best and most recent location of the device, which may be null in rare
    // cases when a location is not available.
    private void getDeviceLocation() {
        // Request location permission, so that we can get the location of the device.
        // The result of the permission request is handled by a callback, onRequestPermissionsResult.
        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            // Requesting returns at once and the answer arrives in onRequestPermissionsResult, so
            // the code below proceeds with the previous flag value.
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }

        if (mLocationPermissionGranted) {
            // May return null when no fix is known yet; the camera choice below handles that case.
            mLastKnownLocation = LocationServices.FusedLocationApi
                    .getLastLocation(mGoogleApiClient);
        }

        // Set the map's camera position to the current location of the device.
        if (mCameraPosition != null) {
            // Camera order: the saved position first, then the device location at DEFAULT_ZOOM,
            // else the default point with the my-location button disabled.
            mMap.moveCamera(CameraUpdateFactory.newCameraPosition(mCameraPosition));
        } else if (mLastKnownLocation != null) {
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                    new LatLng(mLastKnownLocation.getLatitude(),
                            mLastKnownLocation.getLongitude()), DEFAULT_ZOOM));
        } else {
            Log.d("MDM", "Current location is null. Using defaults.");
            mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(mDefaultLocation, DEFAULT_ZOOM));
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
        }
    }

    // Handles the result of the request for location permissions.
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // The flag is reset first, so any other request code, or an empty or refused result,
        // leaves permission false.
        mLocationPermissionGranted = false;
        if (requestCode == PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                mLocationPermissionGranted = true;
            }
        }
        // A refusal leaves the UI as it is; asking again from here would repeat the request
        // endlessly.
        if (mLocationPermissionGranted)
            updateLocationUI();
    }

    // Updates the map's UI settings based on whether the user has granted location permission.
    private void updateLocationUI() {
        if (mMap == null) {
            return;
        }

        if (ContextCompat.checkSelfPermission(this.getApplicationContext(),
                Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mLocationPermissionGranted = true;
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    PERMISSIONS_REQUEST_ACCESS_FINE_LOCATION);
        }

        // Without permission the my-location layer is turned off and the stored location is
        // dropped, so distances in onMapReady use the default point.
        if (mLocationPermissionGranted) {
            mMap.setMyLocationEnabled(true);
            mMap.getUiSettings().setMyLocationButtonEnabled(true);
        } else {
            mMap.setMyLocationEnabled(false);
            mMap.getUiSettings().setMyLocationButtonEnabled(false);
            mLastKnownLocation = null;
        }
    }

    /**
     * Asks the repository for notes of the current country and language; results come back through
     * the onLoadSuccess and onLoadFail callbacks.
     */
    private void loadNotes() {
        NoteRepository noteRepository = new NoteRepository();

        String language = getLanguage();

        String countryIso = getCountryIso();

        noteRepository.loadNotes(GlobalConfig.getInstance(this), countryIso, language, this);
    }

    /**
     * Uses the country from LocationService; when that is null or empty, the default locale's
     * language code is used instead, e.g. "de" for a German locale.
     */
    private String getCountryIso() {
        String countryCode = LocationService.getCurrentCountryIso(this);

        // No country code was retrieved, use easy solution,
        // retrieve from default locale with strong assumption
        if (countryCode == null || countryCode.length() == 0) {
            countryCode = Locale.getDefault().getLanguage();
        }

        return countryCode;
    }

    /**
     * Only German is kept; any other language, e.g. "fr", becomes "en".
     */
    private String getLanguage() {
        String language = Locale.getDefault().getLanguage();

        if (!language.equals("de")) {
            language = "en"; // fall back to english
        }

        return language;
    }

    /**
     * The last known location is handed to the geocoder resolver; this method does not reload
     * notes itself.
     */
    @Override
    public void onSuccess(Location location) {
        GeoCoderIsoResolver resolver = new GeoCoderIsoResolver(this);
        resolver.resolve(location);
    }

    /**
     * The notes argument is not used; showNotes reads all stored notes from NoteDao. The work is
     * posted to the UI thread because map markers may only be changed there.
     */
    @Override
    public void onLoadSuccess(List<Note> notes) {
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showNotes();
            }
        });
    }

    @Override
    public void onLoadFail(Exception exception) {

    }

    private void showNotes() {
        NoteDao noteDao = new NoteDao();
        List<NoteViewModel> viewModels = this.prepareNoteViewModel(noteDao.findAll());
        final Map<String, NoteViewModel> tagViewModelMap = new HashMap<>();

        // Old markers are removed first so that a reload does not stack duplicate markers on the
        // map.
        for (Marker marker : mNoteMarkers)
            marker.remove();
        mNoteMarkers.clear();

        for (NoteViewModel viewModel: viewModels) {
            Log.d("MDM", "%%%%%%%%%%%  " + viewModel.getTag() + ": " + viewModel.getPosition().latitude + ", " + viewModel.getPosition().longitude);

            Marker noteMarker = mMap.addMarker(new MarkerOptions().position(viewModel.getPosition()));
            // The tag is the note id as text; the info window adapter and the click listener both
            // look notes up by it.
            noteMarker.setTag(viewModel.getTag());
            mNoteMarkers.add(noteMarker);

            tagViewModelMap.put(viewModel.getTag(), viewModel);
        }

        // The adapter gets the tag-to-view-model map built in this pass, replacing the previous
        // adapter.
        mMap.setInfoWindowAdapter(new MapInfoWindowAdapter(this, tagViewModelMap));
        mMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {

            @Override
            public void onInfoWindowClick(Marker marker) {
                // A tag such as "17" is parsed to id 17 and the note is read again; a missing or
                // non-numeric tag ends the click silently.
                String tag = (String) marker.getTag();
                if (tag == null) {
                    return;
                }

                try {
                    int id = Integer.parseInt(tag);

                    NoteDao nDao = new NoteDao();
                    Note note = nDao.findById(id);

                    if (note != null && note.source != null && note.source.length() > 0) {
                        // Url handling
                        if (URLUtil.isValidUrl(note.source)) {
                            // Only a source that passes URLUtil.isValidUrl opens in an external
                            // viewer; any other text is ignored.
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(note.source));
                            startActivity(intent);
                        }
                    }
                } catch (NumberFormatException ex) {
                    // note marker's tag cannot be parsed as int id
                    return;
                }
            }
        });
    }

    /**
     * Maps each note to one view model; the tag is the id as a string, and the source label is the
     * same fixed literal for every note.
     */
    private List<NoteViewModel> prepareNoteViewModel(List<Note> notes) {
        List<NoteViewModel> viewModels = new ArrayList<>();

        for (Note note : notes) {
            String tag = "" + note.id;
            String source = "A3M";
            String title = note.headline;
            String text = note.text;
            String urlString = note.source;
            double latitude = note.latitude;
            double longitude = note.longitude;
            viewModels.add(new NoteViewModel(tag, source, title, text, urlString, latitude, longitude));
        }

        return viewModels;
    }
}
