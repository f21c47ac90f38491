/*
 * Manages the user's saved places: it lists them from a local SQLite table, lets the user rename
 * one, adds one found by a background name search or returned from another activity, and chooses
 * which place is active. Both add paths fill pendingCity and call commitPendingCity, which skips
 * places whose coordinates match an existing entry. Choosing a place writes its id, name and
 * coordinates to secure preferences, then refreshes notifications, warnings, widgets and
 * optionally the wallpaper. Two views of the data exist: cities backs the on-screen list, while
 * the four parallel string lists are rebuilt for each selection dialog with the device position
 * first.
 */
package talravex.jan.UNIWeather.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import app.ui.adapters.CityListAdapter;
import app.ui.adapters.SimpleMultiListAdapter;
import app.ui.adapters.RadioListAdapter;

import alerts.CurrentWarningNotifier;
import alerts.ForecastWarningNotifier;
import alerts.WeatherNotification;

import astro.ClipboardHelper;
import astro.NetworkChecker;
import astro.NightModeChecker;

import java.util.ArrayList;

import model.City;

import app.weather.storage.CityDatabaseHelper;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

import wallpaper.WallpaperHelper;

import app.weather.GeocodeResult;
import app.weather.WeatherClient;

import widget.WidgetUpdater;

public class Activity_Cities extends BaseActivity {


    /**
     * Id of the active place; the literal "MyPos" means the device position rather than a database
     * row.
     */
    private String selectedCityId;
    private String language;
    //city name typed into the search dialog
    private String searchQuery;
    private float myLatitude;
    private float myLongitude;
    /**
     * Set by isCityAlreadyAdded and reset only at the start of commitPendingCity.
     */
    private boolean cityAlreadyAdded;
    /**
     * True between filling pendingCity and storing it; it stays true when the place was rejected
     * as a duplicate.
     */
    private boolean hasPendingCity;
    private City pendingCity;
    /**
     * Backs the on-screen list adapter, so every change to it must be followed by
     * notifyDataSetChanged.
     */
    private ArrayList<City> cities;
    /**
     * These four lists are parallel: index i in each describes the same dialog row, and loadCities
     * puts the device position at index 0.
     */
    private ArrayList<String> cityIds;
    private ArrayList<String> cityNames;
    private ArrayList<String> cityLatitudes;
    private ArrayList<String> cityLongitudes;
    /**
     * Filled by SearchTask in the background and read by the picker dialog; each search replaces
     * it with a fresh list.
     */
    private ArrayList<City> searchResults;

    //SQLite database helper
    private CityDatabaseHelper cityDatabase;
    //progress dialog for city search (loading list of cities)
    private ProgressDialog progressDialog;
    private AsyncTask<Integer, Void, String> searchTask;
    //adapter for the city list view
    private CityListAdapter cityAdapter;
    //list view of cities
    private ListView cityListView;
    private ImageView gpsIcon;
    //checks network connection
    private NetworkChecker networkChecker;



    private boolean ready = true;




    private void showCityPickerDialog() {
        // Both arrays follow searchResults order, so a tapped row position indexes straight back
        // into searchResults. The second line shows coordinates: latitude 48.2 and longitude 16.37
        // give "48.2, 16.37".
        String[] cityGroup = new String[searchResults.size()];
        String[] coordinatesGroup = new String[searchResults.size()];
        for (int i = 0; i < searchResults.size(); i++) {
            cityGroup[i] = searchResults.get(i).name;
            coordinatesGroup[i] = searchResults.get(i).latitude +
                    ", " + searchResults.get(i).longitude;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout;
        if (lightTheme) {
            layout = inflater.inflate(R.layout.white_dialog_list_custom, null);
        } else {
            layout = inflater.inflate(R.layout.dialog_list_custom, null);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        final TextView title = (TextView) layout.findViewById(R.id.txtTitle);
        final ListView list = (ListView) layout.findViewById(R.id.list);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        // The title and adapter are set after show; they update views inside the layout that was
        // already inflated.
        dialog.show();

        title.setText(getResources().getString(R.string.menu_cities));
        SimpleMultiListAdapter adapter = new SimpleMultiListAdapter(Activity_Cities.this, R.layout.item_dialog_list, cityGroup, coordinatesGroup, lightTheme);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            onCityPicked(dialog, parent, view, position, id);
        });
    }

    private void showSearchDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout;
        if (lightTheme) {
            layout = inflater.inflate(R.layout.white_dialog_search, null);
        } else {
            layout = inflater.inflate(R.layout.dialog_search, null);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(layout);

        final TextView title = (TextView) layout.findViewById(R.id.txtTitle);
        final EditText editTxt = (EditText) layout.findViewById(R.id.edittxtText);
        final Button btnCancelButton = (Button) layout.findViewById(R.id.btnCancel);
        final Button btnOkButton = (Button) layout.findViewById(R.id.btnOk);
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        title.setText(getResources().getString(R.string.city_name));
        editTxt.setHint(getResources().getString(R.string.enter_name));

        btnOkButton.setOnClickListener((View v) -> {
            onSearchConfirmed(editTxt, dialog, v);
        });

        btnCancelButton.setOnClickListener((v) -> {
            onSearchCancelled(dialog, v);
        });
    }

    /**
     * Reads from the cursor's current row until it is past the last one, without moving to the
     * first row itself. Latitude and longitude are stored as text and parsed here. A non-numeric
     * value throws out of the loop, and loadCityDatabase catches it, so the rows read so far stay
     * in cities.
     */
    private void readCitiesFromCursor(CityDatabaseHelper cityDatabase, Cursor cursor) {

        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            City placeCandidate = new City();

            int idIndex = cursor.getColumnIndexOrThrow("_id");
            placeCandidate.id = cursor.getInt(idIndex);

            int nameIndex = cursor.getColumnIndexOrThrow("name");
            placeCandidate.name = cursor.getString(nameIndex);

            int latitudeIndex = cursor.getColumnIndexOrThrow("lat");
            placeCandidate.latitude = Double.parseDouble(cursor.getString(latitudeIndex));

            int longitudeIndex = cursor.getColumnIndexOrThrow("lon");
            placeCandidate.longitude = Double.parseDouble(cursor.getString(longitudeIndex));


            cities.add(placeCandidate);
        }
        // The cursor and the helper are both closed here, so callers must not use either
        // afterwards.
        cursor.close();
        cityDatabase.close();
    }

    /**
     * Walks the cursor the same way as readCitiesFromCursor, but keeps every column as a string
     * and appends to the four parallel lists after the device-position entry.
     */
    private void readCityNamesFromCursor(CityDatabaseHelper cityDatabase, Cursor cursor) {

        for (; !cursor.isAfterLast(); cursor.moveToNext()) {
            cityNames.add(cursor.getString(cursor.getColumnIndexOrThrow("name")));
            cityIds.add(cursor.getString(cursor.getColumnIndexOrThrow("_id")));
            cityLatitudes.add(cursor.getString(cursor.getColumnIndexOrThrow("lat")));
            cityLongitudes.add(cursor.getString(cursor.getColumnIndexOrThrow("lon")));
        }
        cursor.close();
        cityDatabase.close();
    }


    private void initCityList() {
        // Must run before loadCityDatabase, which appends to this list.
        cities = new ArrayList<>();
    }

    private void initViews() {
        gpsIcon = (ImageView) findViewById(R.id.imgGpsSelected);
        ImageView selectImageView = (ImageView) findViewById(R.id.imgSelect);
        LinearLayout gpsLayout = (LinearLayout) findViewById(R.id.layoutRow);
        TextView gpsPosition = (TextView) findViewById(R.id.txtPosition);

        // Shows the coordinates read by loadSettings, so loadSettings must run first.
        gpsPosition.setText(myLatitude + ", " + myLongitude);

        cityListView = (ListView) findViewById(R.id.listviewMyCities);

        gpsLayout.setOnClickListener((View v) -> {
            copyCoordinates(v);
        });

        selectImageView.setOnClickListener((View v) -> {
            onAddCityClicked(v);
        });
    }

    /**
     * Reads display, language and position settings. The two float defaults apply when no position
     * has been stored, and selectedCityId falls back to "MyPos". lightTheme is then replaced by
     * the result of applyNightMode, so the stored preference is only an input.
     * showCitySelectDialog calls this again to refresh selectedCityId.
     */
    private void loadSettings() {

        preferences = BaseApplication.getSecurePreferences();
        boolean fullscreen = preferences.getBoolean("fullscreenBool", false);
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        language = preferences.getString("languageString", "en");
        myLatitude = preferences.getFloat("myPosLatFloat", 51.508743f);
        myLongitude = preferences.getFloat("myPosLonFloat", -0.116944f);
        selectedCityId = preferences.getString("selectedIdentificatorString", "MyPos");


        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    /**
     * Copies the chosen search result into a new City, so the object in the search list is not the
     * one stored. addCity later replaces its id with the new row id.
     */
    private void onCityPicked(AlertDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        pendingCity = new City();
        pendingCity.id = searchResults.get(position).id;
        pendingCity.name = searchResults.get(position).name;
        pendingCity.latitude = searchResults.get(position).latitude;
        pendingCity.longitude = searchResults.get(position).longitude;
        hasPendingCity = true;
        commitPendingCity();
        dialog.cancel();
    }

    /**
     * Needs a connection and at least three characters. A shorter query leaves the dialog open
     * with no message; no connection shows a toast and also leaves it open. The query goes into a
     * field because SearchTask reads it from there.
     */
    private void onSearchConfirmed(EditText editText, AlertDialog dialog, View v) {
        if (networkChecker.isConnected()) {
            if (editText.getText().toString().length() >= 3) {
                dialog.cancel();
                searchQuery = editText.getText().toString();
                searchTask = new SearchTask();
                searchTask.execute();
            }
        } else {
            showToast(R.string.no_connection);
        }
    }

    private static void onSearchCancelled(AlertDialog dialog, View v) {
        dialog.cancel();
    }

    private void copyCoordinates(View v) {
        ClipboardHelper clipboardHelper = new ClipboardHelper(this);
        clipboardHelper.copyToClipboard(myLatitude + ", " + myLongitude);
        showToast(R.string.copied_coordinates);
    }

    private void onAddCityClicked(View v) {
        showSearchDialog();
    }

    /**
     * Opens a rename dialog prefilled with the place at index i. The OK handler receives that same
     * index, so it must still match cities when the user confirms.
     */
    private boolean onCityLongClick(AdapterView<?> adapterView, View view, int i, long l) {
        LayoutInflater inflater = LayoutInflater.from(Activity_Cities.this);
        View layout;
        if (lightTheme) {
            layout = inflater.inflate(R.layout.dialog_city_edit_white, null);
        } else {
            layout = inflater.inflate(R.layout.dialog_city_edit, null);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Cities.this);
        builder.setView(layout);

        final EditText editTxt = (EditText) layout.findViewById(R.id.edittxtCityName);
        final Button btnCancelButton = (Button) layout.findViewById(R.id.btnCancel);
        final Button btnOkButton = (Button) layout.findViewById(R.id.btnOk);
        editTxt.setText(cities.get(i).name + "");
        builder.setCancelable(true);

        AlertDialog dialog = builder.create();
        dialog.show();

        btnOkButton.setOnClickListener((View v) -> {
            onEditConfirmed(editTxt, i, dialog, v);
        });
        btnCancelButton.setOnClickListener((v) -> {
            onEditCancelled(dialog, v);
        });
        return false;
    }

    private static void onCityClick(AdapterView<?> adapterView, View view, int i, long l) {

    }

    /**
     * Names shorter than two characters are ignored, and the dialog closes either way. Coordinates
     * are passed back as strings built from the current doubles so that updateCity can parse them
     * again; for example, latitude 48.2 becomes "48.2".
     */
    private void onEditConfirmed(EditText editTxt, int i, AlertDialog dialog, View v) {
        if (editTxt.length() > 1) {
            updateCity(
                    i,
                    cities.get(i).id,
                    editTxt.getText().toString(),
                    "" + cities.get(i).latitude,
                    "" + cities.get(i).longitude
            );
        }
        dialog.cancel();
    }

    private static void onEditCancelled(AlertDialog dialog, View v) {
        dialog.cancel();
    }

    /**
     * position indexes the parallel lists built by loadCities, so 0 selects the device position
     * with id "MyPos".
     */
    private void onCitySelected(AlertDialog dialog, AdapterView<?> parent, View view, int position, long id) {

        editor = preferences.edit();
        editor.putString("selectedIdentificatorString", cityIds.get(position));
        // Removes the my-position label followed by " - " wherever it appears. The bare label that
        // loadCities adds has no dash, so that entry is stored unchanged.
        editor.putString("selectedCityString", cityNames.get(position).
                replace(getResources().getString(R.string.my_position) + " - ", ""));
        editor.putString("selectedCityLatitudeString", cityLatitudes.get(position));
        editor.putString("selectedCityLongitudeString", cityLongitudes.get(position));
        // commit writes synchronously, so the new selection is stored before the refresh calls
        // below run.
        editor.commit();

        updateNotifications();
        updateWarnings();
        updateWidgets();

        if (preferences.getBoolean("simpleWallpaperBoolean", false)) {
            WallpaperHelper wallpaperHelper = new WallpaperHelper(this);
            wallpaperHelper.setWallpaper();
        }

        if (preferences.getBoolean("notificationWarningsBool", false)) {
            CurrentWarningNotifier currentWarningNotifier = new CurrentWarningNotifier(getApplicationContext());
            currentWarningNotifier.refreshWeatherData();
            currentWarningNotifier.checkAndNotify();
        }

        // Updates the GPS marker and the list highlight to match the new choice without reloading
        // the list.
        selectedCityId = cityIds.get(position);
        if (selectedCityId.equals("MyPos")) {
            gpsIcon.setVisibility(View.VISIBLE);
        } else {
            gpsIcon.setVisibility(View.GONE);
        }

        cityAdapter.setSelectedId(selectedCityId);
        cityAdapter.notifyDataSetChanged();
        dialog.cancel();
    }


    /**
     * The helper's database and table names are static, so they are set before each helper is
     * created. Any failure is printed and leaves cities empty or partly filled.
     */
    private void loadCityDatabase() {
        try {
            CityDatabaseHelper.databaseName = "cities3.sqlite";
            CityDatabaseHelper.cityTableName = "cities2";

            cityDatabase = new CityDatabaseHelper(getApplicationContext());
            cityDatabase.setupDatabase(CityDatabaseHelper.databaseName);
            cityDatabase.open2();

            Cursor cursor = cityDatabase.queryCityTable();

            readCitiesFromCursor(cityDatabase, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The adapter shares the cities list, so add or set on that list followed by
     * notifyDataSetChanged refreshes the screen.
     */
    private void setupCityList() {
        cityAdapter = new CityListAdapter(getApplicationContext(), R.layout.city_list_item, cities, lightTheme, selectedCityId);

        cityAdapter.setSelectedId(selectedCityId);
        cityListView.setAdapter(cityAdapter);

        // Plain taps do nothing; the active place is chosen only through the toolbar select
        // dialog.
        cityListView.setOnItemClickListener(Activity_Cities::onCityClick);

        cityListView.setOnItemLongClickListener((adapterView, view, i, l) -> {
            return Activity_Cities.this.onCityLongClick(adapterView, view, i, l);
        });
    }

    private void setupToolbar() {
        Toolbar myToolbar = (Toolbar) findViewById(R.id.myToolbar);
        myToolbar.setTitle(getApplicationContext().getResources().getString(talravex.jan.UNIWeather.R.string.list_of_cities_header));
        if (lightTheme) {
            myToolbar.inflateMenu(R.menu.city_menu_white);
        } else {
            myToolbar.inflateMenu(R.menu.city_menu);
        }
        setSupportActionBar(myToolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }


        // Toolbar items go to onMenuItemClick, which opens the select dialog or finishes the
        // activity, and always reports the click as handled.
        myToolbar.setOnMenuItemClickListener((MenuItem item) -> onMenuItemClick(item));
    }

    private boolean onMenuItemClick(MenuItem item) {
        if (item.getItemId() == R.id.action_select) {
            showCitySelectDialog();
        } else if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Rebuilds the parallel lists on each call so that newly added or renamed places appear.
     */
    private void showCitySelectDialog () {
        loadCities();
        if (!cityNames.isEmpty()) {
            String[] groupMember;
            int selected = 0;

            groupMember = new String[cityNames.size()];
            // Reloads settings so that selectedCityId matches the last stored value before the
            // radio mark is chosen.
            loadSettings();

            // Finds the row to pre-check. With ids [MyPos, 3, 7] and selectedCityId "7", selected
            // becomes 2; with no match it stays 0, the device position.
            for (int i = 0; i < cityNames.size(); i++) {
                groupMember[i] = cityNames.get(i);
                if (cityIds.get(i).equals(selectedCityId)) {
                    selected = i;
                }
            }

            LayoutInflater inflater = LayoutInflater.from(Activity_Cities.this);
            View layout;
            if (lightTheme) {
                layout = inflater.inflate(R.layout.white_dialog_list_custom, null);
            } else {
                layout = inflater.inflate(R.layout.dialog_list_custom, null);
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(Activity_Cities.this);
            builder.setView(layout);

            final TextView title = (TextView) layout.findViewById(R.id.txtTitle);
            final ListView list = (ListView) layout.findViewById(R.id.list);
            builder.setCancelable(true);

            AlertDialog dialog = builder.create();
            dialog.show();

            title.setText(getResources().getString(R.string.cities_select_city_header));
            RadioListAdapter adapter = new RadioListAdapter(Activity_Cities.this, R.layout.item_dialog_list, groupMember, selected, lightTheme);
            list.setAdapter(adapter);
            list.setOnItemClickListener((view, v, position, id) -> {
                onCitySelected(dialog, view, v, position, id);
            });

        } else {
            showToast(R.string.toast_add_city);
        }
    }

    /**
     * Writes the edited row, matched by id through a bound argument, then replaces the in-memory
     * entry at position so the list shows the change. Apostrophes are stripped only from the
     * stored values; the City in memory keeps the name as typed.
     */
    private void updateCity( int position, int id, String name, String lat, String lon) {
        ContentValues cv = new ContentValues();
        cv.put("_id", id + "");
        cv.put("name", name.replace("'", ""));
        cv.put("lat", lat.replace("'", ""));
        cv.put("lon", lon.replace("'", ""));

        String where = "_id=?";
        String[] whereArgs = {id + ""};

        CityDatabaseHelper.databaseName = "cities3.sqlite";
        CityDatabaseHelper.cityTableName = "cities2";
        cityDatabase = new CityDatabaseHelper(getApplicationContext());
        cityDatabase.setupDatabase("cities3.sqlite");
        cityDatabase.open2();
        cityDatabase.updateRows(cv, "cities2", where, whereArgs);
        cityDatabase.close();

        City city = new City();
        city.id = id;
        city.name = name;
        // lat and lon must be numeric strings; onEditConfirmed builds them from the current
        // doubles.
        city.latitude = Double.parseDouble(lat);
        city.longitude = Double.parseDouble(lon);
        cities.set(position, city);

        cityAdapter.notifyDataSetChanged();
    }

    private void updateNotifications() {
        // The default is true, so the notification refreshes even when this setting has never been
        // stored.
        if (preferences.getBoolean("notificationBool", true)) {
            WeatherNotification wn = new WeatherNotification(getApplicationContext());
            wn.refresh();
            wn.update();
        }
    }

    private void updateWarnings() {
        // Runs only when forecast warnings are turned on and isAppUnlocked returns true.
        if (preferences.getBoolean("warningActivate", false) && isAppUnlocked()) {
            ForecastWarningNotifier wn = new ForecastWarningNotifier(getApplicationContext());
            wn.updateForecast();
            wn.checkWarnings();
        }
    }

    private void updateWidgets() {
        // Widget failures are printed so that they do not abort the rest of the selection flow.
        try {
            WidgetUpdater wu = new WidgetUpdater(getApplicationContext());
            wu.update();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Duplicates are detected by coordinates. The flag is never cleared here, so callers reset it
     * before calling. A null pendingCity returns the current flag unchanged.
     */
    private boolean isCityAlreadyAdded() {
        for (City city : cities) {
            // Uses exact double equality, so 48.2 and 48.20001 count as different places.
            if (pendingCity != null && pendingCity.latitude == city.latitude && pendingCity.longitude == city.longitude) {
                cityAlreadyAdded = true;
                break;
            }
        }
        return cityAlreadyAdded;
    }

    /**
     * These static accessors let the inner SearchTask read and replace the activity's search
     * state.
     */
    static String getLanguage(Activity_Cities activity) {
        return activity.language;
    }

    static ArrayList getSearchResults(Activity_Cities activity) {
        return activity.searchResults;
    }

    static ProgressDialog getProgressDialog(Activity_Cities activity) {
        return activity.progressDialog;
    }

    static AsyncTask getSearchTask(Activity_Cities activity) {
        return activity.searchTask;
    }

    static String getSearchQuery(Activity_Cities activity) {
        return activity.searchQuery;
    }

    static void setSearchResults(Activity_Cities activity, ArrayList result) {
        activity.searchResults = result;
    }

    static void setProgressDialog(Activity_Cities activity, ProgressDialog progressDialog) {
        activity.progressDialog = progressDialog;
    }

    static void setSearchQuery(Activity_Cities activity, String s) {
        activity.searchQuery = s;
    }

    static void showSearchResults(Activity_Cities activity) {
        activity.showCityPickerDialog();
    }

    //task for searching for cities, runs in background
    private class SearchTask extends AsyncTask<Integer, Void, String> {
        /**
         * Runs when the progress dialog is cancelled. cancel(true) may interrupt the background
         * thread, and a cancelled AsyncTask calls onCancelled instead of onPostExecute, so no
         * results dialog appears.
         */
        private void cancelSearch(DialogInterface dialogInterface) {
            getSearchTask(Activity_Cities.this).cancel(true);
        }

        /**
         * WeatherClient.geocode URL-encodes the query. Exceptions are logged, and the returned
         * string is null unless the search failed.
         */
        @Override
        protected String doInBackground(Integer... integers) {
            try {
                // Starts from a fresh list, so results from an earlier search never mix with this
                // one.
                setSearchResults(Activity_Cities.this, new ArrayList<>());
                WeatherClient weatherClient = new WeatherClient(Activity_Cities.this, getLanguage(Activity_Cities.this), 4);
                GeocodeResult result = weatherClient.geocode(getSearchQuery(Activity_Cities.this));
                // A null result is handled like an exception: the "error" marker later triggers
                // the no-connection toast.
                if (result == null)
                    return "error";
                if (result.hasPlaces()) {
                    for (City place : result.getPlaces()) {
                        getSearchResults(Activity_Cities.this).add(place);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
                return "error";
            }
            return null;
        }

        @Override
        protected void onPostExecute(String result) {
            // If there are results, the picker opens. Empty results with "error" show a toast.
            // Empty results with null, meaning the search ran but found nothing, just close the
            // progress dialog with no message.
            getProgressDialog(Activity_Cities.this).dismiss();
            if (getSearchResults(Activity_Cities.this) != null && !getSearchResults(Activity_Cities.this).isEmpty()) {
                showSearchResults(Activity_Cities.this);
            } else if (result != null) {
                showToast(R.string.no_connection);
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            setProgressDialog(Activity_Cities.this, new ProgressDialog(Activity_Cities.this));
            getProgressDialog(Activity_Cities.this).setMessage(getResources().getString(R.string.dialog_searching));
            getProgressDialog(Activity_Cities.this).setCancelable(true);
            getProgressDialog(Activity_Cities.this).show();
            getProgressDialog(Activity_Cities.this).setOnCancelListener((DialogInterface dialogInterface) -> {
                cancelSearch(dialogInterface);
            });
        }
    }

    //add city to the database and the list
    private void addCity(City city) {
        ContentValues cv = new ContentValues();
        cv.put("name", city.name);
        // Latitude and longitude are stored as doubles here, while updateCity writes them as
        // strings.
        cv.put("lat", city.latitude);
        cv.put("lon", city.longitude);

        CityDatabaseHelper.databaseName = "cities3.sqlite";
        CityDatabaseHelper.cityTableName = "cities2";
        cityDatabase = new CityDatabaseHelper(getApplicationContext());
        cityDatabase.setupDatabase("cities3.sqlite");
        cityDatabase.open2();
        // The row id returned by the insert becomes the City id, replacing any id the caller set.
        city.id = (int) cityDatabase.insertRow("cities2", cv);
        cityDatabase.close();

        cities.add(city);
        editor = preferences.edit();
        // Stores the new list size and a per-row flag under a key built from "selectedCityString"
        // and the row id, for example "selectedCityString12" for id 12.
        editor.putInt("citiesInt", cities.size());
        editor.putBoolean("selectedCityString" + city.id, true);
        editor.commit();
        cityAdapter.notifyDataSetChanged();
    }

    //load the selectable cities, starting with my position
    public void loadCities() {
        cityIds = new ArrayList<>();
        cityNames = new ArrayList<>();
        cityLatitudes = new ArrayList<>();
        cityLongitudes = new ArrayList<>();

        cityIds.clear();
        cityNames.clear();
        cityLatitudes.clear();
        cityLongitudes.clear();

        try {
            // The device position comes first, using the same defaults as loadSettings when no
            // position is stored.
            cityNames.add(getResources().getString(R.string.my_position));
            cityLatitudes.add("" + preferences.getFloat("myPosLatFloat", 51.508743f));
            cityLongitudes.add("" + preferences.getFloat("myPosLonFloat", -0.116944f));
            cityIds.add("MyPos");

            CityDatabaseHelper.databaseName = "cities3.sqlite";
            CityDatabaseHelper.cityTableName = "cities2";

            // Uses its own helper instance, which readCityNamesFromCursor closes after reading.
            CityDatabaseHelper cheetahsDataBase = new CityDatabaseHelper(this);
            cheetahsDataBase.setupDatabase(CityDatabaseHelper.databaseName);
            cheetahsDataBase.open2();

            Cursor cursor = cheetahsDataBase.queryCityTable();

            readCityNamesFromCursor(cheetahsDataBase, cursor);


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 1 with RESULT_OK is handled. The four string extras are parsed, so a
        // missing or non-numeric extra makes the parsing throw.
        if (requestCode == 1) {
            if (resultCode == Activity.RESULT_OK) {
                pendingCity = new City();
                pendingCity.id = Integer.parseInt(data.getStringExtra("mapReturnIdString"));
                pendingCity.name = data.getStringExtra("mapReturnCityString");
                pendingCity.latitude = Double.parseDouble(data.getStringExtra("mapReturnLatString"));
                pendingCity.longitude = Double.parseDouble(data.getStringExtra("mapReturnLonString"));


                hasPendingCity = true;
                commitPendingCity();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Settings load first because the theme and layout depend on lightTheme, and setTheme must
        // come before setContentView. The later steps depend on each other: initViews finds the
        // list view, initCityList creates the list, loadCityDatabase fills it, and setupCityList
        // binds the two.
        super.onCreate(savedInstanceState);
        loadSettings();
        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_activity_cities);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_cities);
        }
        setupToolbar();
        initViews();
        initCityList();
        loadCityDatabase();
        setupCityList();

        if (!selectedCityId.equals("MyPos")) {
            gpsIcon.setVisibility(View.GONE);
        } else {
            gpsIcon.setVisibility(View.VISIBLE);
        }
        // Created last; it is used only when a search is confirmed.
        networkChecker = new NetworkChecker(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        // Uses the same menu resource as the toolbar, chosen by theme.
        if (lightTheme) {
            inflater.inflate(R.menu.city_menu_white, menu);
        } else {
            inflater.inflate(R.menu.city_menu, menu);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up button closes the screen, and the call still passes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    public void commitPendingCity() {
        // Reset first because isCityAlreadyAdded never clears the flag. A duplicate adds nothing,
        // shows no message and leaves hasPendingCity true.
        cityAlreadyAdded = false;
        if (hasPendingCity && !isCityAlreadyAdded()) {
            addCity(pendingCity);
            hasPendingCity = false;
            showToast(R.string.city_added);
        }
    }
}
