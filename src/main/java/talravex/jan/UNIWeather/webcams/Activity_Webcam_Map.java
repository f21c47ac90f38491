/*
 * Shows a map on which the user picks one point, searches a web service for webcams within 50 km
 * of it, and returns the chosen webcam's id to the caller. onCreate reads preferences, builds the
 * toolbar and asks for the map asynchronously. onMapReady then sets up the map and places the
 * first camera position. Both taps and a point passed in by the caller go through selectPoint,
 * which counts against a daily limit kept in preferences. NearbyWebcamsTask fills the shared
 * webcams list, which addWebcamMarkers and onInfoWindowClick both index by marker number. The
 * searching flag blocks new taps and searches from the start of a search until clearSelection
 * resets it.
 */
package talravex.jan.UNIWeather.webcams;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.securepreferences.SecurePreferences;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.ui.adapters.RadioListAdapter;
import model.Webcam;
import app.webcam.WebcamClient;
import astro.NetworkChecker;
import astro.NightModeChecker;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

/**
 * The type Activity Webcam Map.
 */
public class Activity_Webcam_Map extends AppCompatActivity implements GoogleMap.OnInfoWindowClickListener, GoogleMap.OnMapClickListener, OnMapReadyCallback {

    /**
     * hasSelectedPoint is true while a selected-point marker exists. searching is set when a
     * search starts and cleared only by clearSelection.
     */
    private boolean hasSelectedPoint, searching;
    private boolean lightTheme;
    private boolean showFirstTimeHint;
    //uzamycenie kamery na aktu√°lnu polohu
    private boolean initialCameraPending = true;
    /**
     * Coordinates of the selected point. They are read on the background thread by
     * NearbyWebcamsTask and by the geocoder lookup.
     */
    private double selectedLat, selectedLon;
    /**
     * Camera position used when no point was selected, read from preferences with fixed defaults.
     */
    private float myLat, myLon;
    /**
     * Map type is stored 1-based. The dialog converts it to a list index with mapType - 1 and back
     * with position + 1.
     */
    private int mapType;
    /**
     * Points selected and searches run today. onMapClick refuses taps once this exceeds 30.
     */
    private int mapLimitCounter;
    private GoogleMap googleMap;
    private String[] mapTypeNames;
    private Geocoder geocoder;
    private NetworkChecker networkChecker;
    private TextView addressView;
    private AsyncTask<String, Void, String> searchTask;
    /**
     * Results of the last search. The marker for entry i carries the number i + 1 in its title.
     */
    private ArrayList<Webcam> webcams;
    private Calendar calendar;
    private ProgressDialog progressDialog;
    private SecurePreferences.Editor prefsEditor;
    private SecurePreferences preferences;

    /**
     * The type Custom info window adapter.
     */
    class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

        /**
         * Both views are inflated once and reused for every marker. fillInfoWindow overwrites
         * their text on each call. Because getInfoWindow always returns a view, the map uses that
         * view as the whole window.
         */
        private final View infoWindowView = getLayoutInflater().inflate(R.layout.custom_info_window, null);
        private final View infoContentsView = getLayoutInflater().inflate(R.layout.custom_info_contents, null);

        @Override
        public View getInfoWindow(Marker marker) {
            fillInfoWindow(marker, infoWindowView);
            return infoWindowView;
        }

        @Override
        public View getInfoContents(Marker marker) {
            fillInfoWindow(marker, infoContentsView);
            return infoContentsView;
        }

        /**
         * Copies the marker's title into the city view and its snippet into the country view. Each
         * marker's snippet comes from the code that created the marker.
         */
        private void fillInfoWindow(Marker marker, View view) {

            String title = marker.getTitle();
            String snippet = marker.getSnippet();

            TextView titleUi = view.findViewById(R.id.city);
            TextView desc = view.findViewById(R.id.country);

            titleUi.setText(title);
            desc.setText(snippet);
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        // The selected-point marker is recognised only by its title string. Every other marker is
        // treated as a numbered webcam marker.
        if(marker.getTitle().equals(getResources().getString(R.string.map_selected_point))){
            networkChecker = new NetworkChecker(this);
            // A tap starts a search only when none is running and the device is connected.
            // Otherwise the tap does nothing.
            if(!searching && networkChecker.isConnected()) {

                //zobraz progress dialog
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.webcam_map_looking_position));
                progressDialog.show();
                // The flag is set before the task starts, so a second tap cannot launch a parallel
                // search.
                searching = true;

                searchTask = new NearbyWebcamsTask();
                searchTask.execute("");
            }
        }
        else{
            // Webcam titles have the form "N. name" with N counting from 1. For example, "3.
            // Harbour" gives the substring "3" and index 2.
            final int webcamIndex = Integer.parseInt(marker.getTitle().substring(0, marker.getTitle().indexOf(". "))) - 1;

            Intent i = new Intent();
            // The caller gets the webcam id in the result extra, and finish closes the map.
            i.putExtra("webcamMapReturnWebcamidString", webcams.get(webcamIndex).getId());
            setResult(RESULT_OK, i);
            finish();
        }

    }

    /**
     * The type Nearby webcams task.
     */
    private class NearbyWebcamsTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            // A new list is made on every run. If the client reports no webcams, the list stays
            // empty and no markers are added.
            webcams = new ArrayList<>();
            webcams.clear();
            final WebcamClient wClient = new WebcamClient();

            final String currentLat = String.valueOf(selectedLat);
            final String currentLon = String.valueOf(selectedLon);
            final String webcamAPI_key = "YOUR_WEBCAMS_API_KEY";

            // Requests up to 50 webcams within a 50 km radius of the selected point as JSON. The
            // host comes from preferences, with a default.
            wClient.loadWebcams(preferences.getString("webcamsHostString", "http://api.webcams.travel") + "/rest?method=wct.webcams.list_nearby&devid="+webcamAPI_key+"&unit=km&radius=50&lat="+currentLat+"&lng="+currentLon+"&format=json&page=1&per_page=50");

            if(wClient.hasWebcams()) {
                webcams = wClient.getWebcams();
            }
            return null;
        }

        @Override
        protected void onPostExecute(final String result) {
            // Runs on the UI thread, so markers can be added to the map here.
            addWebcamMarkers();
            searching = true;
            invalidateOptionsMenu();
            // The dialog was created by whichever path started the search. This dismisses it once
            // results are drawn.
            if(progressDialog != null && progressDialog.isShowing()){
                progressDialog.dismiss();
            }
        }
    }

    @Override
    public void onMapReady(final GoogleMap googleMap) {
        this.googleMap = googleMap;

        // Turns on the blue my-location layer; the button enabled below recentres on it.
        googleMap.setMyLocationEnabled(true);
        googleMap.setMapType(mapType);

        final UiSettings uiSettings = googleMap.getUiSettings();
        uiSettings.setCompassEnabled(true);
        uiSettings.setIndoorLevelPickerEnabled(true);
        uiSettings.setMyLocationButtonEnabled(true);
        uiSettings.setRotateGesturesEnabled(true);
        uiSettings.setScrollGesturesEnabled(true);
        uiSettings.setTiltGesturesEnabled(true);
        uiSettings.setZoomControlsEnabled(true);
        uiSettings.setZoomGesturesEnabled(true);

        // Every marker's popup goes through the custom adapter. A tap on a popup comes back to
        // onInfoWindowClick.
        googleMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
        googleMap.setOnInfoWindowClickListener(this);

        // The camera jumps to the point given by the caller (a webcam's "show on map"), or else to
        // the stored position, and the listener is registered only on the first map callback.
        if(initialCameraPending){
            // A point passed in from onCreate is selected before the map exists, so selectPoint
            // skipped its marker and camera move. This branch places them.
            if(hasSelectedPoint) {
                final LatLng point = new LatLng(selectedLat, selectedLon);
                googleMap.addMarker(new MarkerOptions().position(point)
                        .title(getResources().getString(R.string.map_selected_point))
                        .snippet(getResources().getString(R.string.map_selected_point_desc))
                        .icon(BitmapDescriptorFactory.defaultMarker(120.0f)));
                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(point, 12.0f));
            } else {
                moveToMyPosition();
            }
            googleMap.setOnMapClickListener(this);
            // Later map callbacks leave the camera and the listener as they are.
            initialCameraPending = false;
        }
    }

    @Override
    public void onMapClick(final LatLng latLng) {
        // Taps are ignored while a search runs or its results are shown, until the selection is
        // cleared.
        if(!searching){
            // selectPoint raises the counter after this check. A counter of 30 still allows one
            // more tap, so a day starting at 0 allows 31 selections.
            if(mapLimitCounter <= 30) {
                selectPoint(latLng);
            }
            else{
                // A refused tap stores the counter again with today's date, which keeps the limit
                // for the rest of the day.
                prefsEditor = preferences.edit();
                prefsEditor.putInt("mapReachedLimitCounterInt", mapLimitCounter);
                prefsEditor.putInt("mapReachedLimitDayInt", today());
                prefsEditor.commit();

                showToast(R.string.map_limit_reached);
            }
        }
    }

    /**
     * Shows the given string resource as a short toast over this activity.
     */
    public void showToast(final int resId) {
        Toast.makeText(Activity_Webcam_Map.this, resId, Toast.LENGTH_SHORT).show();
    }

    /** Today as year * 1000 + day of the year, so the daily limit restarts on every new date. */
    private int today() {
        // Day 45 of year Y gives Y * 1000 + 45. Days of the year stay below 1000, so different
        // dates never share a value.
        return calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run first, because it settles lightTheme. setTheme must come before setContentView.
        loadSettings();

        //nacitaj theme
        setTheme(lightTheme ? R.style.AppTheme_white : R.style.AppTheme);

        //nastav content view
        setContentView(R.layout.activity_map);

        setupToolbar();

        // Looked up before any selectPoint call, because clearSelection and updateAddressText
        // write to it.
        addressView = findViewById(R.id.txtCityPoint);

        //nacitaj GEOCODER ktory preklada suradnice adresu v tvare lat, long
        geocoder = new Geocoder(this);

        // The hint shows on first use only; the stored flag is cleared right after.
        if(showFirstTimeHint){
            showToast(R.string.webcam_map_first_time);

            prefsEditor = preferences.edit();
            prefsEditor.putBoolean("webcamMapFirstTimeBool", false);
            prefsEditor.commit();
        }

        // Only requests the map. googleMap is still null for the rest of onCreate.
        initMapFragment();

        Intent i = getIntent();
        boolean setSpecificPoint = i.getBooleanExtra("webcamMapSpecificBoolean", false);

        // The caller passes latitude and longitude as strings. This selection raises the daily
        // counter like a tap does.
        if(setSpecificPoint){
            final LatLng position = new LatLng(Double.parseDouble(i.getStringExtra("webcamMapSpecificLatString")), Double.parseDouble(i.getStringExtra("webcamMapSpecificLonString")));
            selectPoint(position);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(lightTheme ? R.menu.menu_webcam_white : R.menu.menu_webcam, menu);

        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // A cancelled task does not reach onPostExecute, so no markers follow a destroyed
        // activity, and the progress dialog is dismissed here instead.
        if(searchTask != null && searchTask.getStatus() == AsyncTask.Status.RUNNING){
            // cancel(true) also interrupts the running background work.
            searchTask.cancel(true);
        }
        if(progressDialog != null && progressDialog.isShowing()){
            progressDialog.dismiss();
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up arrow closes the activity.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void selectPoint(final LatLng latLng) {
        // The counter is stored with today's date at once, so the limit holds across restarts on
        // the same day.
        mapLimitCounter++;
        prefsEditor = preferences.edit();
        prefsEditor.putInt("mapReachedLimitCounterInt", mapLimitCounter);
        prefsEditor.putInt("mapReachedLimitDayInt", today());
        prefsEditor.commit();

        // Removes every marker, including webcam markers from an earlier search, and resets
        // searching before the new point is set.
        clearSelection();
        hasSelectedPoint = true;
        selectedLat = latLng.latitude;
        selectedLon = latLng.longitude;

        // Null when called from onCreate; onMapReady adds this marker later.
        if(googleMap != null) {
            googleMap.addMarker(
                    new MarkerOptions()
                            .position(latLng)
                            .title(getResources().getString(R.string.map_selected_point))
                            .snippet(getResources().getString(R.string.map_selected_point_desc))
                            .icon(BitmapDescriptorFactory.defaultMarker(120.0f))
            );
        }

        // Asks the framework to rebuild the options menu after the selection changes.
        invalidateOptionsMenu();

        if(googleMap != null) {
            //presun mapu z aktualnej polohy na poziciu markera
            googleMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
        }

        // The address lookup runs on the calling thread, so the UI waits for the geocoder.
        updateAddressText();
    }

    private void initMapFragment() {
        // Asks for the map only once; onMapReady stores it.
        if(googleMap == null) {
            ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(this);
        }
    }

    private void clearSelection() {
        if(googleMap != null) {
            // GoogleMap.clear removes all markers, both the selection and the webcam results.
            googleMap.clear();
        }

        hasSelectedPoint = false;
        searching = false;
        addressView.setText("---");
        invalidateOptionsMenu();
    }

    private void loadSettings() {

        // The calendar is captured once, so today() reflects the moment the activity was created.
        calendar = Calendar.getInstance();
        preferences = BaseApplication.getSecurePreferences();

        preferences.getBoolean("unlockedAppBool", false);
        final boolean fullscreen = preferences.getBoolean("fullscreenBool", false);
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        showFirstTimeHint = preferences.getBoolean("webcamMapFirstTimeBool", true);

        mapLimitCounter = preferences.getInt("mapReachedLimitCounterInt", 0);
        // When no day is stored, today is the default, so there is no reset, and the counter is
        // already 0 by default.
        final int mapLimitDay = preferences.getInt("mapReachedLimitDayInt", today());
        mapType = preferences.getInt("mapTypeInt", 1);
        mapTypeNames = getResources().getStringArray(R.array.map_type_array);

        // A stored date (year and day of the year) different from today's starts a fresh count.
        if(today() != mapLimitDay){
            // For example, a day stored yesterday with the counter at 31 resets the counter to 0
            // today.
            mapLimitCounter = 0;
        }

        preferences.getString("languageString", "en");

        myLat = preferences.getFloat("myPosLatFloat", 51.508743f);
        myLon = preferences.getFloat("myPosLonFloat", -0.116944f);

        if(fullscreen){
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The night-mode check may override the stored theme choice.
        lightTheme = new NightModeChecker(getApplicationContext()).applyNightMode(lightTheme);
    }

    private void showMapTypeDialog(){

        LayoutInflater inflater = LayoutInflater.from(Activity_Webcam_Map.this);
        // Inflates the light or dark dialog layout to match the current theme.
        View v = inflater.inflate(lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);

        AlertDialog.Builder dialog = new AlertDialog.Builder(Activity_Webcam_Map.this);
        dialog.setView(v);
        TextView title = v.findViewById(R.id.txtTitle);
        ListView lv = v.findViewById(R.id.list);
        dialog.setCancelable(true);
        final AlertDialog alertDialog = dialog.create();
        alertDialog.show();

        title.setText(getResources().getString(R.string.map_type_title));
        // Marks the current type as checked, for example mapType 2 checks row index 1.
        lv.setAdapter(new RadioListAdapter(this, R.layout.item_dialog_list, mapTypeNames, mapType - 1, lightTheme));

        lv.setOnItemClickListener((parent, view, position, id) -> {
            prefsEditor = preferences.edit();
            // Stores the row as a 1-based type, so the third row is saved as 3.
            prefsEditor.putInt("mapTypeInt", position + 1);
            prefsEditor.commit();

            mapType = position + 1;

            if(googleMap != null) {
                googleMap.setMapType(mapType);
            }

            // Closes the dialog right after a choice is applied.
            alertDialog.cancel();
        });
    }

    private void setupToolbar(){
        final Toolbar toolbar = findViewById(R.id.myToolbar);
        toolbar.setTitle(getApplicationContext().getResources().getString(R.string.menu_maps));
        toolbar.inflateMenu(lightTheme ? R.menu.menu_webcam_white : R.menu.menu_webcam);
        // Toolbar clicks bypass onOptionsItemSelected and are handled by onToolbarItemClick.
        toolbar.setOnMenuItemClickListener(item -> onToolbarItemClick(item));
    }

    private boolean onToolbarItemClick(final MenuItem item) {
        if (item.getItemId() == R.id.action_clear) {
            clearSelection();

        } else if (item.getItemId() == R.id.action_map_type) {
            showMapTypeDialog();

        } else if (item.getItemId() == R.id.action_search) {
            networkChecker = new NetworkChecker(this);
            // A search needs a selected point, no search already running, and a network
            // connection.
            if(!searching && hasSelectedPoint && networkChecker.isConnected()) {

                //zobraz progress dialog
                progressDialog = new ProgressDialog(this);
                progressDialog.setCancelable(false);
                progressDialog.setMessage(getResources().getString(R.string.webcam_map_looking_position));
                progressDialog.show();

                // Raised only in memory here. The new value is stored by the next selectPoint or
                // refused tap.
                mapLimitCounter++;
                searching = true;

                searchTask = new NearbyWebcamsTask();
                // No parameters are passed; doInBackground does not read them.
                searchTask.execute();
            }

        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    private void updateAddressText() {
        try {
            // Asks the geocoder for at most one address at the selected point.
            List<Address> addresses = geocoder.getFromLocation(selectedLat, selectedLon, 1);

            if(addresses != null && !addresses.isEmpty()){
                Address address = addresses.get(0);

                StringBuilder str = new StringBuilder();
                // getMaxAddressLineIndex is inclusive, so every line is joined, each followed by a
                // space.
                for(int i = 0; i <= address.getMaxAddressLineIndex(); i++){
                    str.append(address.getAddressLine(i)).append(" ");
                }

                addressView.setText(str.toString());

            }else{
                addressView.setText("---");
            }

        } catch (IOException ex) {
            // The geocoder throws IOException when its service is unreachable; the address then
            // shows the "---" placeholder.
            addressView.setText("---");
        }
    }

    private void addWebcamMarkers(){
        // Numbers markers from 1, matching the parsing in onInfoWindowClick.
        if(webcams != null && !webcams.isEmpty()) {
            for (int i = 0; i < webcams.size(); i++) {
                googleMap.addMarker(
                        new MarkerOptions()
                                .position(new LatLng(Double.parseDouble(webcams.get(i).getLatitude()), Double.parseDouble(webcams.get(i).getLongitude())))
                                .title((i + 1) + ". " + webcams.get(i).getTitle())
                                .snippet(webcams.get(i).getCity() + ", " + webcams.get(i).getCountry())
                                .icon(BitmapDescriptorFactory.defaultMarker(240.0f)));
            }
        }
    }

    /**
     * Move to my position.
     */
    private void moveToMyPosition(){
        // Does nothing until the map is ready.
        if(googleMap != null) {
            LatLng latLng = new LatLng(myLat, myLon);
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12.0f));
        }
    }
}
