/*
 * Shows the user's position on a map next to known locations, and sends an in, out or event check
 * for that position to a server. Lifecycle callbacks start and stop tracking: startGpsTracking
 * subscribes a LocationTracker to the GPS or network provider. Each good fix flows through
 * onLocationFound into setCameraPosition, which centers the camera and draws markers, and also
 * updates the distance to the nearest location. LocationDataLoader fetches the location and type
 * lists, copies them into the fragment and redraws markers once they arrive. The shared flags
 * hidden, paused and findingPosition make tracker callbacks and retry timers do nothing while the
 * fragment is off screen.
 */
package app.location;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import model.LocationItem;
import model.LocationType;
import com.android.volley.Request;

import app.network.VolleySingleton;
import app.server.AppSettings;
import app.server.DataRequest;
import app.server.LocationTypeAdapter;
import app.server.NetworkUtil;
import app.server.PositionRequest;
import app.server.PostErrorListener;
import app.server.PostResponseListener;
import app.server.RootChecker;

import com.jalnomex.simpegbatam.GPSTrack;
import com.jalnomex.simpegbatam.MainActivity;
import com.jalnomex.simpegbatam.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Implements OnMapReadyCallback so that getMapAsync in onCreateView hands the map to onMapReady;
 * until then mapReady stays false and setCameraPosition returns early.
 */
public class PositionFragment extends Fragment implements OnMapReadyCallback {
    public static final int DEFAULT_MODE = 0;
    public String title;
    public double latitude, longitude;
    /**
     * currentLocation is the latest accepted fix, or null when none is usable; previousLocation is
     * where the camera was last centered, and onLocationFound uses it to measure drift.
     */
    public LatLng currentLocation, previousLocation;
    /**
     * Fix time in epoch milliseconds; 0 means unknown, and submitCheck then sends nothing.
     */
    public long locationTime;
    public SharedPreferences prefs;
    public ArrayList<LocationItem> locations;
    public ArrayList<LocationType> locationTypes;
    /**
     * Markers for locations, in the same order as locations; an empty list tells setCameraPosition
     * to draw them.
     */
    public ArrayList<Marker> markers;
    public LocationTracker gpsTrack;
    public LocationDataLoader dataLoader;

    /**
     * hidden and paused follow onHiddenChanged and onPause/onResume and make tracker callbacks and
     * retries do nothing. findingPosition is true from startGpsTracking until a good fix or
     * stopLocationUpdates. forceNetwork makes the next start skip GPS.
     */
    public boolean hidden, paused, findingPosition, buttonsEnabled, cameraPositioned, highlightEvent, forceNetwork;
    public Marker userMarker;
    /**
     * 0- idle; 1- loading
     */
    public int loadState;
    /**
     * Bundle keys for the MapView state and the last location, used by onSaveInstanceState and
     * onCreateView.
     */
    private static final String MAP_VIEW_BUNDLE_KEY = "MapViewBundleKey";
    private static final String LOCATION_LAT_KEY = "LocationLatKey";
    private static final String LOCATION_LON_KEY = "LocationLonKey";
    private static final String LOCATION_TIME_KEY = "LocationTimeKey";
    public Context context;
    public TextView distanceText, positionText, typeText, dateText, eventText;
    public MapView mapView;
    public Button checkButton, sendInButton, sendOutButton, eventButton;
    public ProgressBar progressBar;
    public PositionViewModel viewModel;
    public GoogleMap mapController;
    public MainActivity activity;
    /**
     * warningCount mirrors the stored count of acknowledged usage warnings; retryCount counts
     * forced-network retries and is reset on resume, unhide and manual refresh.
     */
    public int warningCount = 0, retryCount = 0;
    /**
     * refreshRequested makes the next found location recenter the camera even if it moved only a
     * little.
     */
    public boolean mapReady = false, refreshRequested = false;
    /**
     * Handler bound to the looper of the thread that constructs the fragment; it runs the delayed
     * restarts scheduled in startGpsTracking.
     */
    public Handler retryHandler = new Handler();

    public static void setProgressVisible(PositionFragment posisi, boolean visible) {
        posisi.progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Sets the camera on a map
     *
     * @param force is false when GPS refreshes coordinates, so it doesn't jump
     *              around with each GPS change, only when coordinates change significantly.
     *              When it is true it sets camera to the center of a map overriding
     *              any manual position changes that a user made
     */
    public void setCameraPosition(boolean force) {
        Log.d("PosisiFragment", "--setCameraPosition(" + force + ")");
        if (!mapReady)
            return; // map controller isn't ready here yet, will be called again in onMapReady

        if (currentLocation == null) {
            return;
        }
        // The camera moves only when forced or when it has not been placed since the last resume,
        // unhide or map-ready. Zoom is 16 on API 21 and 22 and 18 elsewhere.
        if (force || !cameraPositioned) {
            //camera position

            mapController.moveCamera(CameraUpdateFactory.newLatLngZoom(currentLocation, (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP || Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) ? 16 : 18));
            // Remember the camera center so onLocationFound can measure how far later fixes drift
            // from it.
            previousLocation = currentLocation;
            cameraPositioned = true;
        }
        // add location markers
        if (locations != null && !locations.isEmpty()) {
            // Markers are drawn once per loaded list. zIndex 100 + i stacks them in list order
            // below the user marker at 200.
            if (markers == null || markers.isEmpty()) {
                Log.d("PosisiFragment", "draw markers");
                for (int i = 0; i < locations.size(); i++) {
                    LocationItem l = locations.get(i);
                    //markers
                    MarkerOptions marker = new MarkerOptions()
                            .position(l.getPosition())
                            .title(l.getName())
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icons8_marker_48))
                            .zIndex(100 + i);
                    markers.add(mapController.addMarker(marker));
                }
            }
        } else if (dataLoader.state != 1) {
            // load location coordinates
            Log.d("PosisiFragment", "fetchLocations");
            // With no locations loaded yet, a fetch starts; an empty list that was loaded is not
            // fetched again. LocationDataLoader calls back here once the lists arrive.
            dataLoader.fetchLocations();
        }

        // add user marker
        if (userMarker == null) {
            // The user marker is created once and then only moved, so repeated fixes don't pile up
            // markers.
            userMarker = mapController.addMarker(new MarkerOptions()
                            .position(currentLocation)
                            .icon(BitmapDescriptorFactory.fromResource(R.drawable.icons8_user_location_48))
                            .title(getString(R.string.posisi_text_posisi))
                            .zIndex(200)
            );
        } else {
            userMarker.setPosition(currentLocation);
        }

    }

    /**
     * Sends a check of the given type (0 from send-in, 1 from send-out) and location id (0 unless
     * an event type is chosen). It sends only when a fix exists and is under five minutes old. A
     * fix taken 4 minutes earlier gives 240000 < 300000 and passes; one 6 minutes old gives 360000
     * and nothing happens. The coordinates sent come from the view model position.
     */
    public final void submitCheck(int type, int locationId) {
        // Marks the fragment idle before a submission starts.
        loadState = 0;
        if (currentLocation == null)
            distanceText.setText(R.string.loc_fail);
        else if (locationTime != 0 && (Calendar.getInstance().getTime().getTime() - locationTime) < 300000L) {
            progressBar.setVisibility(View.VISIBLE);
            // A fresh callback object for each check; its state carries the outcome of this
            // submission.
            viewModel.callback = viewModel.new PositionCallback(context);

            if (viewModel.getPosition().getValue() != null) {
                // Result 0 makes the observer show the progress bar and disable the buttons until
                // a nonzero result is set.
                viewModel.getResultValue().setValue(0);
                DataRequest request = viewModel.callback;
                double lat = viewModel.getPosition().getValue().latitude;
                double lon = viewModel.getPosition().getValue().longitude;
                if (request.state != 0) {
                    request.setState(0);
                    // Each outcome lands in the request state. An empty token or a rooted device
                    // ends in -1, with rooted also setting message. No connection ends in 3,
                    // and 0 stays while the position request is queued.
                    if ((request.authKey = AppSettings.getAuthKey(request.context)).length() != 0) {
                        if (!RootChecker.isRooted()) {
                            if (!NetworkUtil.isNetworkAvailable(request.context)) {
                                request.setState(3);
                                return;
                            }
                            Log.d("DataRequest", "checktype=" + type + ";latitude=" + lat + ";longitude=" + lon);
                            // The endpoint is the configured server URL followed by the position
                            // path resource.
                            String url = AppSettings.getServerUrl(request.context)
                                    + request.context.getString(R.string.server_position);
                            PositionRequest positionRequest = new PositionRequest(request, Request.Method.POST, url,
                                    new PostResponseListener(request), new PostErrorListener(request),
                                    lat, lon, type, locationId);
                            // Volley runs the POST asynchronously; both listeners are given the
                            // request object.
                            VolleySingleton.getInstance(request.context).addToRequestQueue(positionRequest);
                            return;
                        }
                        request.message = request.context.getString(R.string.this_device_is_rooted);
                    }
                    request.setState(-1);
                }
            }
        }
    }

    /**
     * Subscribes a tracker to a provider and tries the last known fix at once. GPS is used when it
     * is enabled and not forced off. Network is requested only when GPS is off, skipped, or has no
     * last known fix. Returns false after showing the settings alert when permission is missing or
     * both providers are off; otherwise it returns true. With both providers on, it also schedules
     * a restart.
     */
    public boolean startGpsTracking() {
        findingPosition = true;
        //Create class object
        if (gpsTrack == null || gpsTrack.updatesStarted) {
            gpsTrack = new LocationTracker(context);
        }

        gpsTrack.forceNetwork = forceNetwork;
        // Both flags are reset to describe only this start: isLocationChanged becomes true once
        // any provider is requested, and canGetLocation once network is.
        gpsTrack.isLocationChanged = false;
        gpsTrack.canGetLocation = false;
        Log.d("GPSTrack", "mContext: " + (gpsTrack.mContext == null ? "null" : "set"));
        LatLng latLng = null;
        // On API 23 and above, denying both fine and coarse permission leaves location null and
        // isLocationChanged false, which leads to the settings alert below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && ContextCompat.checkSelfPermission(gpsTrack.mContext, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(gpsTrack.mContext, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
            Log.w("GPSTrack", "Permission DENIED!");
            gpsTrack.location = null;
        } else {
            try {
                gpsTrack.locationManager = (LocationManager) gpsTrack.mContext.getSystemService("location");
                gpsTrack.isGpsEnabled = gpsTrack.locationManager.isProviderEnabled("gps");
                gpsTrack.isNetworkEnabled = gpsTrack.locationManager.isProviderEnabled("network");
                if (!gpsTrack.isGpsEnabled && !gpsTrack.isNetworkEnabled) {
                    Log.w("GPSTrack", "DEAD");
                    gpsTrack.location = null;
                } else {
                    gpsTrack.isLocationChanged = true;
                    // GPS wins unless forceNetwork is set; its last known fix, if any, becomes
                    // usable immediately.
                    if (gpsTrack.isGpsEnabled && !gpsTrack.forceNetwork) {
                        gpsTrack.locationManager.requestLocationUpdates("gps", 1000L, 0.0f, gpsTrack);
                        Log.d("LOC-TP", "GPS");
                        if (gpsTrack.locationManager != null) {
                            gpsTrack.location = gpsTrack.locationManager.getLastKnownLocation("gps");
                            if (gpsTrack.location != null) {
                                gpsTrack.latitude = gpsTrack.location.getLatitude();
                                gpsTrack.longitude = gpsTrack.location.getLongitude();
                            }
                        }
                        gpsTrack.canGetLocation = false;
                    }
                    // Network is the fallback when GPS is off, skipped or had no last known fix.
                    // canGetLocation = true then marks the fix as network-based for the labels.
                    if (gpsTrack.isNetworkEnabled && gpsTrack.location == null) {
                        gpsTrack.locationManager.requestLocationUpdates("network", 1000L, 0.0f, gpsTrack);
                        Log.d("LOC-TP", "Network");
                        if (gpsTrack.locationManager != null) {
                            gpsTrack.location = gpsTrack.locationManager.getLastKnownLocation("network");
                            if (gpsTrack.location != null) {
                                gpsTrack.latitude = gpsTrack.location.getLatitude();
                                gpsTrack.longitude = gpsTrack.location.getLongitude();
                            }
                        }
                        gpsTrack.canGetLocation = true;
                    }
                }
            } catch (Exception e) {
                // A failure while requesting is only logged; flags set before it keep their
                // values.
                e.printStackTrace();
            }
        }

        //Check if GPS enabled

        if (gpsTrack.isLocationChanged) {
            // Coordinates fall back to the tracker's earlier values when there is no fix, but
            // latLng is built only from a real fix.
            if (gpsTrack.location != null)
                gpsTrack.latitude = gpsTrack.location.getLatitude();
            double lat = gpsTrack.latitude;
            if (gpsTrack.location != null)
                gpsTrack.longitude = gpsTrack.location.getLongitude();
            double lon = gpsTrack.longitude;
            if (gpsTrack.location != null)
                latLng = new LatLng(lat, lon);
            // canGetLocation true means the network provider was requested, false means GPS.
            int gpsLoc = gpsTrack.canGetLocation ? R.string.network_location : R.string.gps_location;

            distanceText.setText(gpsLoc);


            // The last known fix is used only if the tracker accepts it; otherwise the map waits
            // for onLocationChanged.
            if (gpsTrack.isGoodLocation()) {
                Log.d("PosisiFragment", "gpsTrack.isGoodLocation() true");
                onLocationFound(latLng);
            }
        } else {
            findingPosition = false;
        }
        // Stays null when no provider could be requested or it has no fix yet, so submitCheck then
        // reports loc_fail.
        currentLocation = latLng;

        if (!gpsTrack.isLocationChanged) {
            // can't get location
            // GPS or Network is not enabled
            // Ask user to enable GPS/network in settings
            GPSTrack.showSettingsAlert(context, activity);
            return false;
        } else if (gpsTrack.isNetworkEnabled && gpsTrack.isGpsEnabled) {
            // start a timer to retry
            long delay = 3000L;
            // In forced-network mode, retries back off: retryCount 1 waits 5000 ms and 3 waits
            // 15000 ms. After the fifth retry no timer is set, and the current subscription stays.
            if (forceNetwork) {
                retryCount++;
                if (retryCount > 5)
                    return true;
                delay = 5000L * retryCount;
            }
            // A retry is scheduled only when both providers are enabled. With a single provider
            // the one subscription stays and waits. A retry still pending is replaced, so one
            // chain of retries runs at a time.
            retryHandler.removeCallbacksAndMessages(null);
            retryHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.v("PosisiFragment", "--run postDelayed");

                    // Skips the restart once the fragment has left its activity.
                    if (getActivity() == null)
                        return;
                    if (findingPosition &&
                            !hidden &&
                            !paused) {
                        // The next attempt forces network only if this one ran on GPS
                        // (canGetLocation false) and network is enabled, so successive attempts
                        // alternate between GPS and network.
                        forceNetwork = (!gpsTrack.canGetLocation && gpsTrack
                                .isNetworkEnabled);
                        Log.v("PosisiFragment", "--run restartLocationUpdate");
                        stopLocationUpdates();
                        startGpsTracking();
                    }
                }
            }, delay);
        }
        return true;
    }

    /**
     * Removes the subscription and marks the tracker as used, so the next startGpsTracking builds
     * a new one. Clearing findingPosition also makes any pending retry do nothing when it fires.
     */
    public void stopLocationUpdates() {
        findingPosition = false;
        if (gpsTrack != null) {
            LocationManager l = gpsTrack.locationManager;
            if (l != null) {
                l.removeUpdates(gpsTrack);
                gpsTrack.location = null;
                gpsTrack.updatesStarted = true;
            }
        }
    }

    /**
     * Connects view model observers to the views, then seeds the view model with the current
     * location and the last check stored in preferences. Observers use the view lifecycle, so they
     * stop when the view is destroyed.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        Log.d("PosisiFragment", "--onActivityCreated");
        super.onActivityCreated(savedInstanceState);

        viewModel = new ViewModelProvider(this).get(PositionViewModel.class);
        viewModel.getPosition().observe(getViewLifecycleOwner(), new Observer<LatLng>() {
            @Override
            public void onChanged(LatLng latLng) {
                // Shows both coordinates with five decimals, separated by a semicolon; a null
                // position leaves the text unchanged.
                if (latLng != null)
                    positionText.setText(String.format("%.5f;%.5f", latLng.latitude, latLng.longitude));
            }
        });
        viewModel.getDate().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                // An empty value, the preference default, shows N/A.
                if (s.length() == 0)
                    dateText.setText("N/A");
                else
                    dateText.setText(s);
            }
        });
        viewModel.getType().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer i) {
                // 1 and 0 map to their type strings; any other value, such as the -1 default when
                // nothing is stored, shows N/A.
                if (i == 1)
                    typeText.setText(R.string.posisi_pulang);
                else if (i == 0)
                    typeText.setText(R.string.posisi_masuk);
                else
                    typeText.setText("N/A");
            }
        });
        viewModel.getEvent().observe(getViewLifecycleOwner(), new Observer<String>() {
            @Override
            public void onChanged(String s) {
                eventText.setText(s);
                // The highlight is one-shot: the send buttons set it and the next event update
                // consumes it.
                if (highlightEvent) {
                    eventText.setBackgroundColor(Color.BLUE);
                    eventText.setTextColor(Color.WHITE);
                    highlightEvent = false;
                }
            }
        });
        viewModel.getResultValue().observe(getViewLifecycleOwner(), new Observer<Integer>() {
            @Override
            public void onChanged(Integer i) {
                // 0 marks a request in progress; any other result ends it, hiding the progress bar
                // and enabling the buttons.
                if (i == 0) {
                    setProgressVisible(PositionFragment.this, true);
                    setButtonsEnabled(false);
                } else {
                    setProgressVisible(PositionFragment.this, false);
                    setButtonsEnabled(true);
                }
                loadState = 0;
            }
        });
        viewModel.getPosition().setValue(this.currentLocation);
        // Reads the last check from preferences; the stored time value, not the date, feeds the
        // date label.
        int checkType = this.prefs.getInt("posisi.checktype", -1);
        this.prefs.getString("posisi.checkdate", "");
        String checkTime = this.prefs.getString("posisi.checktime", "");
        String checkEvent = this.prefs.getString("posisi.checkevent", "");
        viewModel.getType().setValue(checkType);
        viewModel.getDate().setValue(checkTime);
        viewModel.getEvent().setValue(checkEvent);
    }

    /**
     * Resets per-view state, binds views and listeners, starts the MapView and begins the first
     * location-list fetch. The map arrives later in onMapReady, and tracking starts in onResume,
     * not here.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.d("PosisiFragment", "--onCreateView");
        if (getArguments() != null) {
            Log.d("PosisiFragment", "getArguments() is not null");
            title = getArguments().getString("title");
            latitude = getArguments().getDouble("lat");
            longitude = getArguments().getDouble("long");
            currentLocation = new LatLng(latitude, longitude);
        }

        // Flags start cleared; loadState 1 means waiting for the first good fix, which then hides
        // the progress bar.
        highlightEvent = false;
        cameraPositioned = false;
        findingPosition = false;
        forceNetwork = false;
        hidden = false;
        paused = false;
        buttonsEnabled = false;
        retryCount = 0;
        loadState = 1;
        locations = new ArrayList<>();
        locationTypes = new ArrayList<>();
        markers = new ArrayList<>();

        View view = inflater.inflate(R.layout.fragment_posisi, container, false);

        // The cast requires the host to be MainActivity. The application context is used for
        // preferences, settings and requests.
        activity = (MainActivity) getActivity();
        activity.setTitle(title);
        context = activity.getApplicationContext();

        positionText = view.findViewById(R.id.txtPosisi);
        typeText = view.findViewById(R.id.textPosisiType);
        dateText = view.findViewById(R.id.textPosisiDate);
        eventText = view.findViewById(R.id.textPosisiEvent);
        checkButton = view.findViewById(R.id.btnPosisi);
        sendInButton = view.findViewById(R.id.btnKirimMasuk);
        sendOutButton = view.findViewById(R.id.btnKirimPulang);
        eventButton = view.findViewById(R.id.btnAcara);
        progressBar = view.findViewById(R.id.progressBar);
        distanceText = view.findViewById(R.id.textPosisiDistance);

        progressBar.setVisibility(View.VISIBLE);
        distanceText.setBackgroundColor(Color.WHITE);
        distanceText.setAlpha(0.7f);

        prefs =
                context.getSharedPreferences(
                        getString(R.string.pref_name), Context.MODE_PRIVATE);

        AppSettings.initialize(context);

        locationTime = 0L;
        currentLocation = null;
        final LinearLayout eventListLayout = view.findViewById(R.id.eventList);

        setButtonsEnabled(false);

        // *** BEGIN onCreate()
        Bundle mapViewBundle = null;
        // After recreation, the map state and last location are restored. Argument coordinates act
        // as defaults when the bundle lacks them, and locationTime defaults to 0, which blocks
        // submitCheck until a new fix.
        if (savedInstanceState != null) {
            mapViewBundle = savedInstanceState.getBundle(MAP_VIEW_BUNDLE_KEY);
            if (this.currentLocation == null) {
                this.currentLocation = new LatLng(
                        savedInstanceState.getDouble(LOCATION_LAT_KEY, this.latitude),
                        savedInstanceState.getDouble(LOCATION_LON_KEY, this.longitude));
                locationTime = savedInstanceState.getLong(LOCATION_TIME_KEY, 0L);
            }
        }
        mapView = view.findViewById(R.id.map);
        // MapView needs its own onCreate before getMapAsync; the lifecycle overrides below forward
        // each callback to it the same way.
        mapView.onCreate(mapViewBundle);
        mapView.getMapAsync(this);
        // *** END onCreate()

        checkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRequested = true;
                loadState = 1;
                retryCount = 0;
                progressBar.setVisibility(View.VISIBLE);
                setButtonsEnabled(false);
                Log.d("PosisiFragment", "isForceNetwork=" + forceNetwork);
                Log.d("PosisiFragment", "isFindingPosition=" + findingPosition);
                Log.d("PosisiFragment", "gpsrack.isNetworkEnabled=" + gpsTrack.isNetworkEnabled);
                // Manual refresh switches to network only if the last attempt wasn't already
                // forced, a search is still running and network is enabled; otherwise it returns
                // to GPS-first order.
                forceNetwork = !forceNetwork && findingPosition && (gpsTrack != null && gpsTrack.isNetworkEnabled);
                // Stopping first makes startGpsTracking build a fresh tracker.
                stopLocationUpdates();
                startGpsTracking();

            }

        });

        sendInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRequested = true;
                highlightEvent = true;
                submitCheck(0, 0);
            }
        });

        sendOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshRequested = true;
                highlightEvent = true;
                submitCheck(1, 0);
            }
        });

        eventButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no types loaded, the button does nothing. A single type is sent directly as
                // check type 0; several types open a chooser dialog whose clicks go to
                // ItemClickListener.
                if (locationTypes != null && !locationTypes.isEmpty()) {
                    int typeCount = locationTypes.size();
                    if (typeCount == 1) {
                        submitCheck(0, locationTypes.get(0).getId());
                    } else {

                        Dialog d = new Dialog(activity);
                        View rootView = getLayoutInflater().inflate(R.layout.dialog_event, null);
                        ListView listView = rootView.findViewById(R.id.eventList);
                        LocationTypeAdapter eventListAdapter = new LocationTypeAdapter(
                                context,
                                R.layout.eventlist_dialog,
                                locationTypes, 1);
                        listView.setAdapter(eventListAdapter);
                        listView.setOnItemClickListener(new ItemClickListener(PositionFragment.this, d));
                        d.setContentView(rootView);
                        d.show();
                    }
                }
            }
        });

        // The result of this fetch arrives through LocationDataLoader.onStateChanged.
        this.dataLoader = new LocationDataLoader(context);
        this.dataLoader.fetchLocations();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        Log.d("PosisiFragment", "--onPause");
        super.onPause();
        mapView.onPause();
        // paused makes tracker callbacks and retries skip their work until onResume.
        paused = true;
        stopLocationUpdates();
    }

    @Override
    public void onResume() {
        Log.d("PosisiFragment", "--onResume");
        super.onResume();
        mapView.onResume();

        // Clearing cameraPositioned lets the first fix after resuming recenter the map; tracking
        // and the warning start only when the fragment is visible.
        cameraPositioned = false;
        paused = false;
        loadState = 0;
        retryCount = 0;
        Log.d("PosisiFragment", "isHidden=" + hidden);
        if (!hidden) {
            loadState = 1;
            startGpsTracking();
            showUsageWarning();
        }

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);

        // The map bundle is placed in outState before MapView fills it, so its contents are saved
        // under MAP_VIEW_BUNDLE_KEY.
        Bundle mapViewBundle = outState.getBundle(MAP_VIEW_BUNDLE_KEY);
        if (mapViewBundle == null) {
            mapViewBundle = new Bundle();
            outState.putBundle(MAP_VIEW_BUNDLE_KEY, mapViewBundle);
        }
        // The location is saved only when known; otherwise restore uses the argument coordinates.
        if (this.currentLocation != null) {
            outState.putDouble(LOCATION_LAT_KEY, this.currentLocation.latitude);
            outState.putDouble(LOCATION_LON_KEY, this.currentLocation.longitude);
            outState.putLong(LOCATION_TIME_KEY, locationTime);
        }

        mapView.onSaveInstanceState(mapViewBundle);
    }

    @Override
    public void onStart() {
        Log.v("PosisiFragment", "--onStart");
        super.onStart();
        mapView.onStart();
    }

    @Override
    public void onStop() {
        Log.v("PosisiFragment", "--onStop");
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }

    /**
     * Publishes the fix to the view model, records its time for submitCheck and decides whether to
     * recenter. It recenters on a requested refresh, or when currentLocation is more than 40 m
     * from the last camera center. A shift of 0.001 degrees of latitude is about 111 m and
     * recenters; 0.0003 degrees is about 33 m and doesn't.
     */
    public void onLocationFound(LatLng currentLocation) {
        viewModel.getPosition().setValue(currentLocation);
        // Without a raw fix, the tracker keeps its previous lastLocationTime.
        if (gpsTrack.location != null)
            gpsTrack.lastLocationTime = gpsTrack.location.getTime();
        locationTime = gpsTrack.lastLocationTime;

        boolean refreshCamera = refreshRequested;
        if (previousLocation != null && this.currentLocation != null &&
                distanceMeters(previousLocation.latitude, previousLocation.longitude,
                        this.currentLocation.latitude, this.currentLocation.longitude) > 40) {
            refreshCamera = true;
        }
        // The first fix after a refresh request consumes it.
        refreshRequested = false;
        setCameraPosition(refreshCamera);
    }

    /**
     * The event button also needs at least one location type, so it stays disabled until types
     * load.
     */
    public final void setButtonsEnabled(boolean enable) {
        sendOutButton.setEnabled(enable);
        sendInButton.setEnabled(enable);
        eventButton.setEnabled(enable && locationTypes != null && !locationTypes.isEmpty());

        buttonsEnabled = enable;
    }

    /**
     * Shows a non-cancelable warning until it has been acknowledged 100 times. OK adds one to the
     * stored count; the don't-show-again button stores 100 at once, which stops it for good. It
     * runs on every resume and unhide while the count is below 100.
     */
    public final void showUsageWarning() {
        Log.v("PosisiFragment", "--showUsageWarning");
        if (getActivity() == null)
            return;
        warningCount = prefs.getInt("position-warning-count", 0);
        if (warningCount < 100) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(activity);
            dialog.setIcon(android.R.drawable.ic_dialog_alert);
            dialog.setTitle(getString(R.string.app_name));
            dialog.setMessage(getString(R.string.posisi_warning));
            dialog.setPositiveButton(getString(android.R.string.ok),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            warningCount++;
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("position-warning-count", warningCount);
                            editor.apply();
                        }
                    });
            dialog.setNeutralButton(R.string.dont_show_again,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int whichButton) {
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.putInt("position-warning-count", 100);
                            editor.apply();
                        }
                    });
            dialog.setCancelable(false);
            dialog.show();
        }
    }

    /**
     * Showing the fragment again restores the title, lets the next fix recenter and restarts
     * tracking as onResume does.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        Log.d("PosisiFragment", "--onHiddenChanged " + hidden);
        this.hidden = hidden;
        if (hidden) {
            // map is hidden, stop location updates
            stopLocationUpdates();
        } else {
            getActivity().setTitle(title);
            cameraPositioned = false;
            loadState = 1;
            retryCount = 0;
            startGpsTracking();
            showUsageWarning();
        }
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.v("PosisiFragment", "--onMapReady");
        mapController = googleMap;

        mapReady = true;
        // needs to be set to false because otherwise camera position won't be set
        // with the location if user was rotating the phone before without leaving
        // the fragment
        cameraPositioned = false;

        // Forced, so the map centers on any location already known when it becomes ready.
        setCameraPosition(true);
    }

    /**
     * Haversine distance: the great-circle angle times the earth radius in miles, then converted
     * at 1609 m per mile. For example, 0.001 degrees of latitude gives c ≈ 1.745e-5, times 3958.75
     * ≈ 0.0691 miles ≈ 111 m.
     */
    public double distanceMeters(double lat1, double lng1, double lat2, double lng2) {

        double earthRadius = 3958.75; // miles (or 6371.0 kilometers)
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double sindLat = Math.sin(dLat / 2);
        double sindLng = Math.sin(dLng / 2);
        double a = Math.pow(sindLat, 2) + Math.pow(sindLng, 2)
                * Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2));
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double dist = earthRadius * c;

        return dist * 1609.0; // in meter
    }

    /**
     * Hands the loaded lists to the fragment when the request state becomes 1; other states are
     * ignored here.
     */
    public class LocationDataLoader extends DataRequest {

        public LocationDataLoader(Context context) {
            super(context);
        }

        @Override
        public void onStateChanged(int state) {
            if (state == 1) {
                PositionFragment.this.locations = this.locations;
                PositionFragment.this.locationTypes = this.locationTypes;
                // Markers are drawn here only if none exist and the map is ready; otherwise
                // onMapReady draws them through setCameraPosition.
                if (markers.isEmpty() && mapReady)
                    setCameraPosition(false);

                // Reapplying the current enabled flag refreshes the event button now that types
                // may exist.
                setButtonsEnabled(buttonsEnabled);
            }
        }
    }

    /**
     * Filters provider fixes: nothing happens when the fragment is detached, hidden or paused.
     * Only a fix the tracker judges good updates the map and the distance.
     */
    public class LocationTracker extends GPSTrack {
        public LocationTracker(Context context) {
            super(context);
        }

        @Override
        public void onLocationChanged(Location location) {
            super.onLocationChanged(location);
            if (getActivity() == null)
                return;
            if (hidden)
                return;
            if (paused)
                return;
            Log.d("PosisiFragment", "check if its good location");

            // Cleared first, so a rejected fix leaves no usable location for submitCheck.
            currentLocation = null;
            if (isGoodLocation()) {
                Log.d("PosisiFragment", "goodLocation!");
                currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
                findingPosition = false;
                // The first good fix after a start ends the loading state once.
                if (loadState == 1) {
                    progressBar.setVisibility(View.GONE);
                    setButtonsEnabled(true);
                    loadState = 0;
                }
                onLocationFound(currentLocation);

                // Finds the smallest distance to any known location; -1 means there are none.
                double closest = -1;
                if (currentLocation != null && !locations.isEmpty()) {
                    for (int i = 0; i < locations.size(); i++) {
                        double dist = distanceMeters(locations.get(i)
                                        .getPosition().latitude,
                                locations.get(i).getPosition().longitude,
                                currentLocation.latitude, currentLocation.longitude);
                        if (closest == -1 || closest > dist)
                            closest = dist;
                    }
                }

                // Below 400 m, the distance shows with two decimals, e.g. 123.456 becomes 123.46m.
                // At 400 m or more, or with no locations, it shows "...". Parentheses mark a
                // network fix.
                String distanceText = closest == -1 || closest >= 400 ? "..." : String.format("%.2fm", closest);
                if (canGetLocation) {
                    distanceText = "(" + distanceText + ")";
                }
                PositionFragment.this.distanceText.setText(distanceText);

            } else {
                // A rejected fix shows the too-old message when tooOld is set, otherwise the
                // mock-location warning.
                PositionFragment.this.distanceText.setText(tooOld ? R.string.loc_too_old : R.string.loc_mock_warning);

            }
        }
    }
}
