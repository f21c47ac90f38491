/*
 * Hosts the app's main screen: a navigation drawer whose first nine entries swap weather, map,
 * camera and settings fragments into one content frame, and whose later entries open separate
 * activities. Nearly all state lives in the shared SecurePreferences from MyApp (selected city,
 * update times, unlock flag, own position) and is re-read through loadSelectedCity whenever it may
 * have changed. A refresh runs tryRefresh, then loadWeather, then a WeatherLoader whose listener
 * callback onWeatherLoaded refreshes the visible fragment and re-opens the canRefresh gate.
 * Location fixes arrive from either the fused provider or LocationManager and are rounded into
 * preferences. Billing and a premium-package check run on a background task and can only change
 * the stored unlock flag.
 */
package talravex.jan.UNIWeather;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.securepreferences.SecurePreferences;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import talravex.jan.UNIWeather.activities.Activity_Bonus;
import talravex.jan.UNIWeather.activities.Activity_Cities;
import talravex.jan.UNIWeather.activities.Activity_Icons;
import talravex.jan.UNIWeather.activities.Activity_Notifications;
import talravex.jan.UNIWeather.activities.Activity_Unlock;
import talravex.jan.UNIWeather.adapters.DialogListAdapter;
import talravex.jan.UNIWeather.adapters.MenuListAdapter;
import talravex.jan.UNIWeather.application.MyApp;
import talravex.jan.UNIWeather.billing.BillingHelper;
import talravex.jan.UNIWeather.billing.BillingInventory;
import talravex.jan.UNIWeather.billing.BillingPurchase;
import talravex.jan.UNIWeather.billing.BillingResult;
import talravex.jan.UNIWeather.callbacks.WeatherCallbacks;
import talravex.jan.UNIWeather.database.CityDatabaseHelper;
import talravex.jan.UNIWeather.fragments.BaseFragment;
import talravex.jan.UNIWeather.fragments.CurrentFragment;
import talravex.jan.UNIWeather.fragments.FiveDaysFragment;
import talravex.jan.UNIWeather.fragments.FiveDaysGraphFragment;
import talravex.jan.UNIWeather.fragments.FourteenDaysFragment;
import talravex.jan.UNIWeather.fragments.FourteenDaysGraphFragment;
import talravex.jan.UNIWeather.fragments.MapsFragment;
import talravex.jan.UNIWeather.fragments.SatelliteFragment;
import talravex.jan.UNIWeather.fragments.SettingsFragment;
import talravex.jan.UNIWeather.fragments.WebcamFragment;
import talravex.jan.UNIWeather.helpers.ConnectionChecker;
import talravex.jan.UNIWeather.helpers.DataUpdater;
import talravex.jan.UNIWeather.helpers.ShakeListener;
import talravex.jan.UNIWeather.helpers.ThemeHelper;
import talravex.jan.UNIWeather.loaders.WeatherLoader;
import talravex.jan.UNIWeather.service.ChatHeadService;
import talravex.jan.UNIWeather.views.HackyDrawerLayout;

public class Menu_Fragments extends BaseActivity implements GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener, com.google.android.gms.location.LocationListener, WeatherCallbacks {

    /**
     * Most of these flags are filled by loadPreferences before the layout exists. refreshEnabled
     * is copied from updateCategoryUi's animate argument and read by onPrepareOptionsMenu to show
     * the refresh item. backPressedOnce is only true during the 2000 ms window that onBackPressed
     * opens.
     */
    private boolean dismissToast, refreshEnabled = true, firstTime, lightTheme, backPressedOnce = false, shakeUpdate, autoUpdate, colorMenuIcons, hasLocationProvider;
    /**
     * These three are static so that refreshDrawerAdapter can reach the adapter without an
     * instance; they hold whatever the most recently created activity assigned in setupDrawer and
     * onCreate.
     */
    public static ListView drawerList;
    public static MenuListAdapter menuAdapter;
    public static ConnectionChecker connectionChecker;
    private WeatherLoader weatherLoader;
    private SensorManager sensorManager;
    private ShakeListener shakeDetector;
    /**
     * Created in setupDateFormats. onCreate calls start() on it except on the very first launch,
     * and update() is called after every successful load or city change.
     */
    private DataUpdater updateHelper;
    private String[] menuTitles;

    private Toolbar toolbar;
    private BillingHelper billingHelper;
    private GoogleApiClient googleApiClient;
    private LocationRequest locationRequest;
    private LocationListener locationListener;
    private LocationManager locationManager;
    private SecurePreferences.Editor prefsEditor;
    /**
     * Parallel lists rebuilt by loadCityLists: index i in all four describes the same city, and
     * index 0 is always the own-position entry with id "MyPos".
     */
    private ArrayList<String> cityIds, cityNames, cityLatitudes, cityLongitudes;
    /**
     * Assigned in loadPreferences, so every method that reads prefs depends on onCreate having run
     * first.
     */
    private static SecurePreferences prefs;
    private RelativeLayout leftDrawer;
    private TextView updateTimeText;
    /**
     * One instance of each fragment lives for the whole activity and is reused on every drawer
     * switch; showFragment passes settingsFragment for positions 8 to 12, though only position 8
     * puts it on screen.
     */
    CurrentFragment currentFragment = new CurrentFragment();
    FiveDaysFragment fiveDaysFragment = new FiveDaysFragment();
    FiveDaysGraphFragment fiveDaysGraphFragment = new FiveDaysGraphFragment();
    FourteenDaysFragment fourteenDaysFragment = new FourteenDaysFragment();
    FourteenDaysGraphFragment fourteenDaysGraphFragment = new FourteenDaysGraphFragment();
    MapsFragment mapsFragment = new MapsFragment();
    WebcamFragment webcamFragment = new WebcamFragment();
    SatelliteFragment satelliteFragment = new SatelliteFragment();
    SettingsFragment settingsFragment = new SettingsFragment();
    /**
     * Read by loadSelectedCity under "timeUpdateInt" plus the city id, defaulting to 100, and
     * compared with the current time in loadWeather.
     */
    private long lastUpdateTime;
    /**
     * Each scheduling site overwrites both fields, so onDestroy can cancel only the runnable that
     * was stored last.
     */
    protected Handler handler;
    protected Runnable refreshRunnable;
    private SimpleDateFormat dateFormat, dayNameFormat, shortDateFormat;
    HackyDrawerLayout drawerLayout;
    private LinearLayout updateBottomLayout;
    /**
     * selectedIdentificator also serves as the preference key that holds the city's last update
     * time in updateTimeLabel and loadWeather.
     */
    private String selectedIdentificator, selectedCity;
    private AsyncTask<String, Void, String> startupTask;

    /**
     * Location mode from preferences. Value 7 turns location off. With Play services only modes 0
     * to 3 connect. In the fallback path GPS is used for 0, 1, 4 and 5 and the network provider
     * for 0, 2, 4 and 6.
     */
    private int autostartLocate;
    /**
     * Only fragment positions 0 to 8 are ever stored here; positions 9 to 12 open activities and
     * leave the previous value in place.
     */
    private int drawerPosition = 0;
    /**
     * Runs the delayed fragment switches in showFragment on the main thread.
     */
    private Handler uiHandler = new Handler();
    /**
     * Set first thing in onDestroy so that fragment switches still waiting in uiHandler do
     * nothing.
     */
    private boolean destroyed = false;
    /**
     * Counts drawer selections made while online; selectDrawerItem resets it each time an
     * interstitial is shown.
     */
    private int adClickCount = 0;
    private ActionBarDrawerToggle drawerToggle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Preferences must load before setContentView because the theme and the fullscreen window
        // flag have to be set before the view is inflated.
        loadPreferences();

        // The light theme switches both the style and the layout file, so each layout must provide
        // the same view ids.
        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_drawer_layout);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.drawer_layout);
        }

        // Order matters: setupDrawer assigns drawerLayout and menuAdapter, which the code below
        // uses, and setupDateFormats binds the views and creates the DataUpdater that
        // updateTimeLabel and updateHelper.start need.
        setupToolbar();
        loadHelpItems();
        setupDrawer();
        setupDateFormats();

        // Must exist before selectDrawerItem, which checks the connection on its first line.
        connectionChecker = new ConnectionChecker(this);

        // Runs the premium-package check and billing setup off the main thread; onDestroy cancels
        // it if it is still running.
        startupTask = new UnlockCheckTask();
        startupTask.execute("");


        // findViewById returns null when the inflated layout has no drawer_layout, so every use of
        // the drawer and its toggle is guarded the same way.
        if (drawerLayout != null) {
            drawerLayout.setDrawerShadow(lightTheme ? R.drawable.drawer_shadow_white : R.drawable.drawer_shadow, Gravity.START);

            // Links the toolbar's navigation icon to the drawer; both overrides only call super.
            drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
                public void onDrawerClosed(View view) {

                    super.onDrawerClosed(view);
                }

                public void onDrawerOpened(View drawerView) {

                    super.onDrawerOpened(drawerView);
                }
            };

            drawerLayout.setDrawerListener(drawerToggle);
        }

        // A fresh start selects the stored category itself. On recreation the fragment manager
        // restores the visible fragment, so only the drawer highlight and drawerPosition are
        // restored from the bundle.
        if (savedInstanceState == null) {
            selectDrawerItem(drawerPosition);

            // An automatic refresh is queued 2500 ms after start; tryRefresh then decides whether
            // it actually runs.
            if (autoUpdate) {
                handler = new Handler();
                refreshRunnable = new Runnable() {
                    @Override
                    public void run() {
                        tryRefresh();
                    }
                };
                handler.postDelayed(refreshRunnable, 2500);
            }

        } else {
            drawerPosition = savedInstanceState.getInt("stateDrawerPositionInt", 0);
            // menuAdapter was created moments earlier in setupDrawer, so the highlight can be set
            // before the list is drawn.
            menuAdapter.setSelectedPosition(drawerPosition);
        }


        // The accelerometer listener is only registered in onResume; here the detector is built
        // and each shake queues a refresh 2500 ms later. Several quick shakes can queue several
        // runnables, but tryRefresh's canRefresh gate lets only one load run at a time.
        if (shakeUpdate) {
            sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
            shakeDetector = new ShakeListener();
            shakeDetector.setOnShakeListener(new ShakeListener.OnShakeListener() {
                @Override
                public void onShake() {
                    if (canRefresh) {
                        handler = new Handler();
                        refreshRunnable = new Runnable() {
                            @Override
                            public void run() {
                                tryRefresh();
                            }
                        };
                        handler.postDelayed(refreshRunnable, 2500);
                    }
                }
            });
        }

        // On the first launch the flag is cleared right away so a crash later in start-up cannot
        // repeat this branch, then a refresh is queued; later launches start the DataUpdater
        // instead.
        if (firstTime) {
            prefsEditor = prefs.edit();
            prefsEditor.putBoolean("firstTimeBool", false);
            prefsEditor.commit();

            handler = new Handler();
            refreshRunnable = new Runnable() {
                @Override
                public void run() {
                    tryRefresh();
                }
            };
            handler.postDelayed(refreshRunnable, 2500);

        } else {
            updateHelper.start();
        }

        // Needs the date formats, the label view and the selected city, all prepared above.
        updateTimeLabel();
        startLocationUpdates();
        // Tapping the bottom update bar triggers the same gated refresh as the toolbar button.
        updateBottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tryRefresh();
            }
        });
        // The floating chat-head service is started 3000 ms after creation rather than during it.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                startChatHeadIfEnabled();
            }
        }, 3000);
        showCookieDialog();

    }

    /**
     * The dialog cannot be dismissed by back or outside taps, so the user must accept, leave the
     * app or read more. Accepting stores displayedCookieTerms, which makes isCookieConsentRequired
     * return false on every later start.
     */
    private void showCookieDialog () {
        if (!isCookieConsentRequired()) {
            return;
        }
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(lightTheme ? R.layout.white_dialog_cookie : R.layout.dialog_cookie, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);

        final Button ok = (Button) dialogView.findViewById(R.id.btnAccept);
        final Button more = (Button) dialogView.findViewById(R.id.btnMore);
        final Button cancel = (Button) dialogView.findViewById(R.id.btnCancel);

        dialogBuilder.setCancelable(false);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                prefsEditor = prefs.edit();
                prefsEditor.putBoolean("displayedCookieTerms", true);
                // Uses apply, which writes in the background, unlike the commit calls elsewhere in
                // this class.
                prefsEditor.apply();
                alertDialog.cancel();
            }
        });

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog.cancel();
                // Declining closes the activity; the dialog will appear again on the next start
                // because nothing was stored.
                finish();
            }
        });

        // Reading more opens a browser but leaves the dialog open behind it.
        more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://ec.europa.eu/ipg/basics/legal/cookies/index_en.htm"));
                startActivity(intent);
            }
        });
    }

    /**
     * Returns true as soon as one check places the device in a listed region: the SIM country,
     * then the network country, then a time-zone id. If none matches, the result is isCountryOk,
     * which a clean SIM check sets to false but any exception or a short time-zone id sets back to
     * true. Example: no SIM match and zone "America/New_York" (16 characters, no match) returns
     * false, while zone "UTC" (3 characters) returns true and shows the dialog.
     */
    private boolean isCookieConsentRequired() {
        if (prefs.getBoolean("displayedCookieTerms", false)) {
            return false;
        }

        // check sim iso
        // check net iso
        // check timezones if starts in Europe

        boolean isCountryOk = true;
        ArrayList<String> countries = new ArrayList<String>();
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("EE");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");
        countries.add("");

        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            String simCountry = tm.getSimCountryIso();

            // Only a two-letter code is compared, case-insensitively against the list; anything
            // else falls through to the next check.
            if (simCountry != null && simCountry.length() == 2) { // SIM country code is available
                String country = simCountry.toUpperCase();

                for (int i = 0; i < countries.size(); i++) {
                    if (countries.get(i).equalsIgnoreCase(country)) {
                        return true;
                    }
                }
            }
            // Reached only when the SIM check ran without throwing and found no match.
            isCountryOk = false;
        } catch (Exception e) {
            isCountryOk = true;
        }

        try {
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            // CDMA phones skip the network-country comparison and rely only on the time-zone
            // checks below.
            if (tm.getPhoneType() != TelephonyManager.PHONE_TYPE_CDMA) { // skip CDMA phones
                String networkCountry = tm.getNetworkCountryIso();

                if (networkCountry != null && networkCountry.length() == 2) { // network country code is available
                    String country = networkCountry.toUpperCase();

                    for (int i = 0; i < countries.size(); i++) {
                        if (countries.get(i).equalsIgnoreCase(country)) {
                            return true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            isCountryOk = true;
        }

        try {
            String timeZone = TimeZone.getDefault().getID().toLowerCase();
            // Ids shorter than 10 characters, such as "GMT", are treated as unknown and push the
            // result towards showing the dialog.
            if (timeZone.length() >= 10) {
                if (timeZone.contains("euro")) {
                    return true;
                }
            } else {
                isCountryOk = true;
            }
        } catch (Exception e) {
            isCountryOk = true;
        }

        try {
            String timeZone = TimeZone.getDefault().getID().toLowerCase();
            // Repeats the previous check with the longer substring; any id containing "europe" has
            // already matched "euro" above.
            if (timeZone.length() >= 10) {
                if (timeZone.contains("europe")) {
                    return true;

                }
            } else {
                isCountryOk = true;
            }
        } catch (Exception e) {
            isCountryOk = true;
        }

        return isCountryOk;
    }


    /**
     * The toolbar inflates its own copy of the menu and handles its clicks directly; every click
     * returns true, including items other than select_city and refresh.
     */
    private void setupToolbar() {
        toolbar = (Toolbar) findViewById(R.id.myToolbar);
        toolbar.inflateMenu(lightTheme ? R.menu.menu_main_white : R.menu.menu_main);


        // setSupportActionBar is only called when an action bar already exists for the current
        // theme.
        if (getSupportActionBar() != null) {
            setSupportActionBar(toolbar);
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.select_city) {
                    showCitySelectDialog();
                } else if (item.getItemId() == R.id.refresh) {
                    tryRefresh();
                }
                return true;

            }
        });
    }

    /**
     * titles, menuIcons and the adapter's selected position all use the same index, 0 to 12. Slot
     * 9 shows Cities or Unlock depending on unlocked as read in onCreate, so a later change to the
     * stored unlock flag shows up only after the activity is recreated.
     */
    private void setupDrawer() {
        menuTitles = new String[]{getResources().getString(R.string.menu_current),
                getResources().getString(R.string.menu_5days),
                getResources().getString(R.string.menu_5days_graph),
                getResources().getString(R.string.menu_14days),
                getResources().getString(R.string.menu_14days_graph),
                getResources().getString(R.string.menu_maps),
                getResources().getString(R.string.menu_satellite),
                getResources().getString(R.string.menu_webcam),
                getResources().getString(R.string.menu_settings),
                unlocked ? getResources().getString(R.string.menu_cities)
                        : getResources().getString(R.string.menu_unlock),
                getResources().getString(R.string.menu_bonus),
                getResources().getString(R.string.menu_notification),
                getResources().getString(R.string.menu_icons)
        };


        final int menuIcons[];
        // Coloured icons give the current and settings entries light-theme variants; the plain set
        // uses the same drawables for both themes.
        if (colorMenuIcons) {
            menuIcons = new int[]{
                    lightTheme ? R.drawable.set_current_white : R.drawable.set_current,
                    R.drawable.set_calendarh,
                    R.drawable.set_5days,
                    R.drawable.set_calendard,
                    R.drawable.set_14days,
                    R.drawable.set_map,
                    R.drawable.set_sattellite,
                    R.drawable.set_webcam,
                    lightTheme ? R.drawable.set_prefs_white : R.drawable.set_prefs,
                    unlocked ? R.drawable.set_cities
                            : R.drawable.set_unlock,
                    R.drawable.set_gift,
                    R.drawable.set_notification,
                    R.drawable.set_icons
            };
        } else {
            menuIcons = new int[]{
                    R.drawable.ic_menu_current,
                    R.drawable.ic_menu_5days,
                    R.drawable.ic_menu_5days_graph,
                    R.drawable.ic_menu_14days,
                    R.drawable.ic_menu_14days_graph,
                    R.drawable.ic_menu_maps,
                    R.drawable.ic_menu_satellite,
                    R.drawable.ic_menu_webcam,
                    R.drawable.ic_menu_settings,
                    unlocked ? R.drawable.ic_menu_cities
                            : R.drawable.ic_menu_settings_unlock,
                    R.drawable.ic_menu_settings_bonus,
                    R.drawable.ic_menu_settings_notification,
                    R.drawable.ic_menu_settings_iconpacks
            };
        }

        final int menuButtons[] = new int[]{0, 0, 1, 0, 1, 0, 0, 0, 0, 1, 1, 1, 1, 1};

        drawerLayout = (HackyDrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer_list);

        menuAdapter = new MenuListAdapter(this, menuTitles, menuIcons, menuButtons, lightTheme);
        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        drawerList.setAdapter(menuAdapter);
    }

    /**
     * Besides the date formats, this binds the drawer and update-bar views and creates the
     * DataUpdater, so it must run before updateTimeLabel, tryRefresh or updateHelper are used.
     */
    private void setupDateFormats() {
        dateFormat = new SimpleDateFormat("", Locale.getDefault());
        // The full weekday name comes out in the device language; updateTimeLabel capitalises its
        // first letter.
        dayNameFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        shortDateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
        updateTimeText = (TextView) findViewById(R.id.txtUpdateTime);
        updateBottomLayout = (LinearLayout) findViewById(R.id.layoutUpdateBottom);
        updateHelper = new DataUpdater(this);
    }


    /**
     * Asks for a single fix and stops after the first one. Any exception, such as a
     * SecurityException when location permission is missing, abandons location for this start
     * without any message.
     */
    public void startLocationUpdates() {
        if (autostartLocate == 7) {
            return;
        }

        try {
            locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
            // Remembered for onConnected, which only asks for continuous fused updates when at
            // least one of these providers is enabled.
            hasLocationProvider = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) || locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            if (GooglePlayServicesUtil.isGooglePlayServicesAvailable(this) == ConnectionResult.SUCCESS) {
                // Google play services available

                if (autostartLocate < 0 || autostartLocate > 3) {
                    return;
                }

                googleApiClient = new GoogleApiClient.Builder(this)
                        .addConnectionCallbacks(this)
                        .addOnConnectionFailedListener(this)
                        .addApi(LocationServices.API)
                        .build();

                // Asks for fixes every 1000 ms at high accuracy; onLocationChanged disconnects
                // after the first non-null fix, so in practice only one is used.
                locationRequest = new LocationRequest();
                locationRequest.setInterval(1000);
                locationRequest.setFastestInterval(1000);
                locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

                if (googleApiClient != null) {
                    googleApiClient.connect();
                }

            } else {
                // Fallback location mode

                Criteria criteria = new Criteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                // The fallback listener unregisters itself after its first fix, so GPS and network
                // requests both end once either provider answers.
                locationListener = new LocationListener() {
                    public void onLocationChanged(Location location) {
                        saveLocation(location);
                        locationManager.removeUpdates(locationListener);
                    }

                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    public void onProviderEnabled(String provider) {
                    }

                    public void onProviderDisabled(String provider) {
                    }
                };

                // Zero minimum time and distance request every fix the provider produces until the
                // listener removes itself.
                if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER) && (autostartLocate == 0 || autostartLocate == 1 || autostartLocate == 4 || autostartLocate == 5)) {
                    locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
                }

                if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER) && (autostartLocate == 0 || autostartLocate == 2 || autostartLocate == 4 || autostartLocate == 6)) {
                    locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
                }
            }

        } catch (Exception ignored) {
        }
    }


    /**
     * A cached last location is used immediately and the client disconnects. Without one, live
     * updates are requested only if a provider was enabled when startLocationUpdates ran;
     * otherwise nothing more happens until the next start.
     */
    @Override
    public void onConnected(Bundle connectionHint) {
        try {
            Location lastLocation = LocationServices.FusedLocationApi.getLastLocation(googleApiClient);
            if (lastLocation != null) {
                saveLocation(lastLocation);
                googleApiClient.disconnect();
            } else {
                if (hasLocationProvider && locationRequest != null) {
                    LocationServices.FusedLocationApi.requestLocationUpdates(googleApiClient, locationRequest, this);
                }
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Fused-provider callback. On the fused path locationListener is null and LocationManager
     * rejects a null listener with an exception, so each teardown step has its own try block and
     * the disconnect always runs.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            saveLocation(location);
            try {
                locationManager.removeUpdates(locationListener);
            } catch (Exception ignored) {
            }
            try {
                googleApiClient.disconnect();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rounds each coordinate to three decimals before storing: 51.5087431 becomes 51508.7431,
     * rounds to 51509 and is stored as 51.509; -0.116944 becomes -116.944, rounds to -117 and is
     * stored as -0.117. A null location throws in the first try and returns before anything is
     * written.
     */
    private void saveLocation(Location location) {
        float latitude;
        float longitude;

        try {
            latitude = (float) (Math.round(location.getLatitude() * 1000) / 1000d);
        } catch (Exception e) {
            return;
        }
        try {
            longitude = (float) (Math.round(location.getLongitude() * 1000) / 1000d);
        } catch (Exception e) {
            return;
        }

        try {
            prefsEditor = prefs.edit();
            // loadCityLists reads these two floats back as the coordinates of the own-position
            // entry.
            prefsEditor.putFloat("myPosLatFloat", latitude);
            prefsEditor.putFloat("myPosLonFloat", longitude);
            prefsEditor.commit();

            locationManager.removeUpdates(locationListener);
        } catch (Exception ignored) {
        }
    }


    /**
     * Builds the label from the update time stored under the bare city id. With no stored time the
     * default 0 is the epoch, so the label falls into the days branch with a very large count.
     */
    private void updateTimeLabel() {
        Date dateNow = new Date(System.currentTimeMillis());
        Long lastTime = prefs.getLong("" + selectedIdentificator, 0);
        Date date = new Date(lastTime);

        long diff = dateNow.getTime() - date.getTime();

        String dayOfWeek = dayNameFormat.format(date);
        // Capitalises only the first character, so "monday" becomes "Monday"; the rest of the name
        // is kept as formatted.
        String dayOfWeekUpper = dayOfWeek.substring(0, 1).toUpperCase(Locale.getDefault()) + dayOfWeek.substring(1);
        String time = dateFormat.format(date) + ", "
                + dayOfWeekUpper + " "
                + shortDateFormat.format(date);

        // Integer division truncates: a diff of 5,400,000 ms (90 minutes) fails the one-hour test,
        // passes the one-day test and shows 5,400,000 / 3,600,000 = 1 hour.
        if (diff < 60 * 60 * 1000) { // mins
            updateTimeText.setText(time + " (" + getResources().getString(R.string.menu_minute)
                    + " " + (diff / (60 * 1000)) + " "
                    + getResources().getString(R.string.menu_minute_2) + ")");
        } else if (diff < 24 * 60 * 60 * 1000) { // hours
            updateTimeText.setText(time + " (" + getResources().getString(R.string.menu_hour)
                    + " " + (diff / (60 * 60 * 1000)) + " "
                    + getResources().getString(R.string.menu_hour_2) + ")");
        } else { // days
            updateTimeText.setText(time + " (" + getResources().getString(R.string.menu_day)
                    + " " + (diff / (24 * 60 * 60 * 1000)) + " "
                    + getResources().getString(R.string.menu_day_2) + ")");
        }
    }

    /**
     * Clicking the category already shown only closes the drawer. Positions 9 to 12 are never
     * stored in drawerPosition, so they always reach selectDrawerItem and reopen their activity.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            if (drawerPosition != position) {
                selectDrawerItem(position);
            } else {
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(leftDrawer)) {
                        drawerLayout.closeDrawer(leftDrawer);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration happens here and removal in onPause, so shake detection only runs while the
        // activity is in the foreground.
        if (shakeUpdate) {
            try {
                sensorManager.registerListener(shakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            } catch (Exception ignored) {
            }
        }

    }

    @Override
    protected void onPause() {
        // onPause stops the shake listener and the LocationManager listener, but not the
        // fused-provider updates, which continue until the first fix or onDestroy.
        if (shakeUpdate) {
            try {
                sensorManager.unregisterListener(shakeDetector);
            } catch (Exception ignored) {
            }
        }
        try {
            locationManager.removeUpdates(locationListener);
        } catch (Exception ignored) {
        }
        super.onPause();
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the adapter's highlight, which updateCategoryUi keeps in step with the shown
        // category, for onCreate to restore.
        outState.putInt("stateDrawerPositionInt", menuAdapter.getSelectedPosition());
        super.onSaveInstanceState(outState);
    }

    /**
     * Rebuilds the city lists on every opening so cities added elsewhere appear. loadCityLists
     * adds the own-position entry first, so the list is empty only when that step throws.
     */
    private void showCitySelectDialog() {
        loadCityLists();
        if (cityNames.isEmpty()) {
            showMessageId(R.string.toast_add_city);
            return;
        }
        String[] cities;
        cities = new String[cityNames.size()];

        int selectedInt = 0;
        // Refreshes selectedIdentificator so the dialog preselects the city currently stored in
        // preferences.
        loadSelectedCity();

        for (int i = 0; i < cityNames.size(); i++) {
            cities[i] = cityNames.get(i);
            if (cityIds.get(i).equals(selectedIdentificator)) {
                selectedInt = i;
            }
        }

        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(lightTheme ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);

        final TextView title = (TextView) dialogView.findViewById(R.id.txtTitle);
        final ListView list = (ListView) dialogView.findViewById(R.id.list);

        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        title.setText(getResources().getString(R.string.cities_select_city_header));
        list.setAdapter(new DialogListAdapter(this, R.layout.item_dialog_list, cities, selectedInt, lightTheme));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // Stores the chosen city's id, name and coordinates. The own-position label prefix is
            // stripped from the stored name, and the current category is reloaded for that city
            // before the dialog closes.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                prefsEditor = prefs.edit();
                prefsEditor.putString("selectedIdentificatorString", cityIds.get(position));
                prefsEditor.putString("selectedCityString", cityNames.get(position).replace(getResources().getString(R.string.my_position) + " - ", ""));
                prefsEditor.putString("selectedCityLatitudeString", cityLatitudes.get(position));
                prefsEditor.putString("selectedCityLongitudeString", cityLongitudes.get(position));
                prefsEditor.commit();
                reloadCategory();
                updateTimeLabel();
                alertDialog.cancel();
            }
        });
    }

    /**
     * Only positions 0 to 4 hold per-city forecast data, so other categories skip the fragment
     * step; the fourteen-day graph uses reloadData rather than updateData.
     */
    private void reloadCategory() {
        if (drawerPosition == 0) {
            currentFragment.updateData();
        } else if (drawerPosition == 1) {
            fiveDaysFragment.updateData();
        } else if (drawerPosition == 2) {
            fiveDaysGraphFragment.updateData();
        } else if (drawerPosition == 3) {
            fourteenDaysFragment.updateData();
        } else if (drawerPosition == 4) {
            fourteenDaysGraphFragment.reloadData();
        }

        updateHelper.update();
        updateCategoryUi(true, drawerPosition);
        updateTimeLabel();
    }

    /**
     * canRefresh acts as a one-at-a-time gate. It is cleared here and set again by
     * onWeatherLoaded, or by loadWeather when offline, so requests made during a load are dropped
     * rather than queued.
     */
    public void tryRefresh() {
        if (!canRefresh) {
            return;
        }
        canRefresh = false;
        weatherLoader = new WeatherLoader(this);
        // Setting the listener routes the loader's result to onWeatherLoaded on this activity.
        weatherLoader.listener = this;
        loadWeather();
    }

    /**
     * When offline it shows a message and re-opens the gate at once. Otherwise provider 0 with
     * data younger than one hour takes a shortcut without the loader, and every other case starts
     * the WeatherLoader.
     */
    public void loadWeather() {
        if (connectionChecker.isConnected()) {
            setLoading(true);
            loadSelectedCity();

            Date date = new Date();
            // lastUpdateTime defaults to 100 ms after the epoch, so a city never updated gives a
            // difference far above one hour and always reaches the loader.
            long updateDiff = date.getTime() - lastUpdateTime;
            int weatherProvider = prefs.getInt("weatherProviderInteger", 2);
            setRefreshing(true);

            // The shortcut stamps the current time under the city id after 3000 ms, adds 126138 to
            // the stored dataSizeFloat total, refreshes the settings screen if it is visible and
            // updates the label, all without calling the loader.
            if (updateDiff <= 60 * 60 * 1000 && weatherProvider == 0) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Date date = new Date();
                        prefsEditor = prefs.edit();
                        prefsEditor.putLong("" + selectedIdentificator, date.getTime());
                        prefsEditor.commit();

                        setRefreshing(false);
                        if (!dismissToast) {
                            showMessageId(R.string.update_data_success);
                        }

                        prefsEditor = prefs.edit();
                        prefsEditor.putFloat("dataSizeFloat", (prefs.getFloat("dataSizeFloat", 0) + 126138));
                        prefsEditor.commit();

                        if (drawerPosition == 8) {
                            settingsFragment.updateData();
                        }

                        setLoading(false);
                        updateTimeLabel();
                    }
                }, 3000);
            } else {
                weatherLoader.load();
            }
        } else {
            showMessageId(R.string.no_connection);
            canRefresh = true;
        }
    }


    /**
     * On success the visible forecast or settings fragment re-reads stored data, the title, label
     * and DataUpdater are refreshed and the rating counter advances. On failure only the spinner
     * is cleared. In both cases the refresh gate opens again at the end.
     */
    @Override
    public void onWeatherLoaded(boolean weatherUpdated) {
        if (weatherUpdated) {
            try {
                setRefreshing(false);

                if (drawerPosition == 0) {
                    currentFragment.updateData();
                } else if (drawerPosition == 1) {
                    fiveDaysFragment.updateData();
                } else if (drawerPosition == 2) {
                    fiveDaysGraphFragment.updateData();
                } else if (drawerPosition == 3) {
                    fourteenDaysFragment.updateData();
                } else if (drawerPosition == 4) {
                    fourteenDaysGraphFragment.reloadData();
                } else if (drawerPosition == 8) {
                    settingsFragment.updateData();
                }

                if (!dismissToast) {
                    showMessageId(R.string.update_data_success);
                }

                updateCategoryUi(true, drawerPosition);
                updateTimeLabel();
                setLoading(false);
                countRateCounter();
                updateHelper.update();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // the download failed: the stored data stays shown
            setRefreshing(false);
            setLoading(false);
        }
        canRefresh = true;
    }

    /**
     * Counts successful loads; the rating dialog appears on every tenth one (10, 20, 30, and so
     * on) until rateBool is stored.
     */
    private void countRateCounter() {
        int rateCount = prefs.getInt("rateInt", 0) + 1;

        prefsEditor = prefs.edit();
        prefsEditor.putInt("rateInt", rateCount);
        prefsEditor.commit();

        if (rateCount % 10 == 0) { // show rate every time count is divisible by ten
            if (!prefs.getBoolean("rateBool", false)) { // already rated?
                showRateDialog();
            }
        }
    }


    /**
     * Either button stores rateBool, but only while a connection is available; choosing a button
     * offline leaves the flag unset, so the dialog returns at the next multiple of ten.
     */
    private void showRateDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View dialogView = inflater.inflate(lightTheme ? R.layout.white_dialog_basic : R.layout.dialog_basic, null);
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(this);
        dialogBuilder.setView(dialogView);

        final TextView title = (TextView) dialogView.findViewById(R.id.txtTitle);
        final TextView desc = (TextView) dialogView.findViewById(R.id.txtDesc);
        final Button cancel = (Button) dialogView.findViewById(R.id.btnCancel);
        final Button ok = (Button) dialogView.findViewById(R.id.btnOk);

        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

        cancel.setVisibility(View.VISIBLE);

        title.setText(getResources().getString(R.string.rate_header));
        desc.setText(getResources().getString(R.string.rate_desc));
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                connectionChecker = new ConnectionChecker(Menu_Fragments.this);
                if (connectionChecker.isConnected()) {
                    prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("rateBool", true);
                    prefsEditor.commit();

                    Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } else {
                    showMessageId(R.string.no_connection);
                }
                alertDialog.cancel();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectionChecker = new ConnectionChecker(Menu_Fragments.this);
                if (connectionChecker.isConnected()) {
                    prefsEditor = prefs.edit();
                    prefsEditor.putBoolean("rateBool", true);
                    prefsEditor.commit();
                }
                alertDialog.cancel();
            }
        });

    }

    /**
     * Base64-decodes the data, then XORs each byte with the key byte at index i modulo (key length
     * minus one). The key's last byte is therefore never used: with key "abc", bytes 0, 1, 2, 3
     * use 'a', 'b', 'a', 'b'. The key must be at least two bytes long; with a single byte the
     * modulus is zero and the loop throws ArithmeticException on the first input byte. The result
     * uses the platform's default charset.
     */
    public static String xorDecodeBase64(String data, String keyString) {
        byte[] input = Base64.decode(data, Base64.DEFAULT);
        int bufLen = input.length;
        byte[] keyBuf = keyString.getBytes();
        int keyBufLen = keyBuf.length - 1;
        byte[] output = new byte[bufLen];

        for (int i = 0; i < bufLen; i++)
            output[i] = (byte) (input[i] ^ keyBuf[i % keyBufLen]);
        return new String(output);
    }

    /**
     * Called from UnlockCheckTask's background thread. Setup completes asynchronously, and only a
     * successful setup queries the inventory, whose result inventoryListener handles. Any
     * exception during construction or setup leaves billing off for this start without a message.
     */
    private void initBilling() {
        try {
            billingHelper = new BillingHelper(this, Menu_Fragments.xorDecodeBase64("",""));
            billingHelper.enableDebugLogging(false);
            billingHelper.startSetup(new BillingHelper.BillingSetupListener() {
                @Override
                public void onSetupFinished(BillingResult result) {
                    if (!result.isSuccess()) {
                        return;
                    }
                    billingHelper.queryInventory(inventoryListener);
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * destroyed is set before anything else so that delayed fragment switches still queued in
     * uiHandler return early. Each location and billing teardown sits in its own try block because
     * any of those objects may never have been created, depending on the location mode and the
     * unlock path.
     */
    @Override
    public void onDestroy() {
        destroyed = true;
        if (startupTask.getStatus() == AsyncTask.Status.RUNNING) {
            startupTask.cancel(true);
        }
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (Exception ignored) {
            }
            billingHelper = null;
        }
        try {
            locationManager.removeUpdates(locationListener);
        } catch (Exception ignored) {
        }

        try {
            LocationServices.FusedLocationApi.removeLocationUpdates(googleApiClient, this);
        } catch (Exception ignored) {
        }
        try {
            googleApiClient.disconnect();
        } catch (Exception ignored) {
        }

        // Only the last runnable stored in handler is cancelled; earlier refreshes queued with
        // other Handler instances can still fire.
        if (handler != null && refreshRunnable != null) {
            try {
                handler.removeCallbacks(refreshRunnable);
            } catch (Exception ignored) {
            }
        }

        super.onDestroy();
    }

    /**
     * Works only after some instance has run setupDrawer, because menuAdapter is null until then.
     */
    public static void refreshDrawerAdapter() {
        menuAdapter.notifyDataSetChanged();
    }

    /**
     * Looks for the premium package. If it is installed with target SDK 8 the unlock flag is set
     * directly; otherwise, or when the lookup throws because the package is absent, billing is
     * started. The commit at the end only changes something on the direct-unlock path, because the
     * billing result is written later by inventoryListener.
     */
    private class UnlockCheckTask extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... sUrl) {
            prefsEditor = prefs.edit();
            try {

                ApplicationInfo ai = getPackageManager().getApplicationInfo("com.example.UNIWeatherpremium", 0);
                if (ai != null) {

                    if (ai.targetSdkVersion == 8) {
                        prefsEditor.putBoolean("unlockedAppBool", true);
                    } else {
                        initBilling();
                    }
                } else {
                    initBilling();
                }
            } catch (Exception e) {
                initBilling();
            }
            prefsEditor.commit();
            return null;
        }
    }

    /**
     * Reads every start-up flag into fields. lightTheme passes through ThemeHelper last, and that
     * value chooses the theme, layouts and icons. drawerPosition starts from the stored category
     * and is replaced by the bundle value on recreation.
     */
    private void loadPreferences() {
        prefs = MyApp.getPreferences();
        boolean fullscreen = prefs.getBoolean("fullscreenBool", false);
        firstTime = prefs.getBoolean("firstTimeBool", true);
        autoUpdate = prefs.getBoolean("autoupdateBoolean", false);
        dismissToast = prefs.getBoolean("dissmissToastBoolean", false);
        shakeUpdate = prefs.getBoolean("shakeUpdateBoolean", true);
        lightTheme = prefs.getBoolean("lightThemeBool", false);
        autostartLocate = prefs.getInt("autostartupLocateInt", 0);
        colorMenuIcons = prefs.getBoolean("colorMenuIconsBool", false);
        unlocked = prefs.getBoolean("unlockedAppBool", false);
        drawerPosition = prefs.getInt("categoryInt", 0);

        // On the first run provider 2 is written once, the same value loadWeather uses as its
        // default when reading the key.
        if (prefs.getBoolean("firstTimeProviderBool", true)) {
            // on the first run set the default forecast provider
            prefsEditor = prefs.edit();
            prefsEditor.putInt("weatherProviderInteger", 2);
            prefsEditor.putBoolean("firstTimeProviderBool", false);
            prefsEditor.commit();
        }
        loadSelectedCity();
        // The fullscreen flag is set on the window here, before onCreate inflates any content.
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        lightTheme = new ThemeHelper(this).resolveLightTheme(lightTheme);
    }

    /**
     * Called again before each use so that a city chosen in the dialog or elsewhere takes effect;
     * with nothing stored it falls back to the own-position id and label.
     */
    private void loadSelectedCity() {
        // load selected city identificator, name and latest update time
        selectedIdentificator = prefs.getString("selectedIdentificatorString", "MyPos");
        selectedCity = prefs.getString("selectedCityString", getResources().getString(R.string.my_position));
        lastUpdateTime = prefs.getLong("timeUpdateInt" + selectedIdentificator, 100);
    }

    /**
     * Interstitials count only selections made while online: one is shown on the fourth such
     * selection once an ad has loaded, and the counter resets; with no ad object one is requested
     * instead. Positions 0 to 8 become the current category, positions 9 to 12 open activities
     * through showFragment, and the drawer closes straight away while the switch itself waits 300
     * ms.
     */
    private void selectDrawerItem(int position) {
        // update main content by replacing fragments
        if (connectionChecker.isConnected()) {
            // show an interstitial ad after every few menu selections
            adClickCount++;

            if (interstitialAd != null) {
                if (interstitialAd.isLoaded() && adClickCount > 3) {

                    adClickCount = 0;
                    interstitialAd.show();

                }
            } else {
                loadInterstitialAd();
            }
        }

        if (position >= 0 && position <= 8) {
            drawerPosition = position;
        }

        switch (position) {
            case 0:
                showFragment(true, 0, currentFragment);
                break;
            case 1:
                showFragment(true, 1, fiveDaysFragment);
                break;
            case 2:
                showFragment(true, 2, fiveDaysGraphFragment);
                break;
            case 3:
                showFragment(true, 3, fourteenDaysFragment);
                break;
            case 4:
                showFragment(true, 4, fourteenDaysGraphFragment);
                break;
            case 5:
                showFragment(true, 5, mapsFragment);
                break;
            case 6:
                showFragment(true, 6, satelliteFragment);
                break;
            case 7:
                showFragment(true, 7, webcamFragment);
                break;
            case 8:
                showFragment(true, 8, settingsFragment);
                break;
            case 9:
                showFragment(true, 9, settingsFragment);
                break;
            case 10:
                showFragment(true, 10, settingsFragment);
                break;
            case 11:
                showFragment(true, 11, settingsFragment);
                break;
            case 12:
                showFragment(true, 12, settingsFragment);
                break;
        }

        if (drawerLayout != null) {
            drawerLayout.closeDrawer(leftDrawer);
        }
    }

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * Defers the switch by 300 ms and drops it if the activity was destroyed meanwhile.
     * commitAllowingStateLoss lets a replace that lands after onSaveInstanceState go through
     * instead of throwing. For positions 9 to 12 the fragment argument is ignored and an activity
     * is started; slot 9 follows the unlocked flag, matching the title chosen in setupDrawer.
     */
    private void showFragment(final boolean animate, final int position, final BaseFragment fragment) {
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isActivityDestroyed()) {
                    return;
                }

                if (position >= 0 && position <= 8) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    transaction.commitAllowingStateLoss();
                    updateCategoryUi(animate, position);
                } else if (position == 9) {
                    if (unlocked) {
                        Intent intent = new Intent(Menu_Fragments.this, Activity_Cities.class);
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(Menu_Fragments.this, Activity_Unlock.class);
                        startActivity(intent);
                    }
                } else if (position == 10) {
                    Intent intent = new Intent(Menu_Fragments.this, Activity_Bonus.class);
                    startActivity(intent);
                } else if (position == 11) {
                    Intent intent = new Intent(Menu_Fragments.this, Activity_Notifications.class);
                    startActivity(intent);

                } else if (position == 12) {
                    Intent intent = new Intent(Menu_Fragments.this, Activity_Icons.class);
                    startActivity(intent);
                }

            }
        }, 300);
    }

    /**
     * Shows the selected city as the title, or the category name when the stored city is "none".
     * invalidateOptionsMenu causes onPrepareOptionsMenu to run again, which applies the
     * refreshEnabled value set here.
     */
    private void updateCategoryUi(boolean animate, int position) {
        menuAdapter.setSelectedPosition(position);
        menuAdapter.notifyDataSetChanged();
        refreshEnabled = animate;
        loadSelectedCity();
        if (!selectedCity.equals("none")) {
            toolbar.setTitle(selectedCity);
        } else {
            toolbar.setTitle(menuTitles[position]);
        }
        invalidateOptionsMenu();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // syncState runs after restoration so the toggle icon matches the drawer's restored open
        // or closed state.
        if (drawerLayout != null) {
            drawerToggle.syncState();
        }
    }

    /**
     * Changes visibility on the toolbar's own menu rather than the menu passed in, because
     * setupToolbar inflated the items into the toolbar. If reading the preference throws,
     * selectCity stays false and the city button is hidden.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean selectCity = false;

        try {
            selectCity = prefs.getBoolean("selectCityBool", true);
        } catch (Exception ignored) {
        }

        toolbar.getMenu().findItem(R.id.refresh).setVisible(refreshEnabled);
        toolbar.getMenu().findItem(R.id.select_city).setVisible(selectCity);

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerLayout != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * An open drawer absorbs the back press. In double-click mode the first press only shows a
     * message and the second press within 2000 ms exits; each press posts its own reset. Example:
     * presses at 0 ms and 1500 ms exit, while presses at 0 ms and 2500 ms show the message twice.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(leftDrawer)) {
                drawerLayout.closeDrawer(leftDrawer);
                return;
            }
        }

        if (prefs.getBoolean("doubleClickBool", false)) {

            if (backPressedOnce) {

                try {
                    super.onBackPressed();
                } catch (Exception ignored) {
                }

            } else {
                showMessageId(R.string.close_app);
            }

            backPressedOnce = true;

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    backPressedOnce = false;
                }
            }, 2000);

        } else {
            try {
                super.onBackPressed();
            } catch (Exception ignored) {
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(lightTheme ? R.menu.menu_main_white : R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Handles the menu from onCreateOptionsMenu; android.R.id.home toggles the drawer the same
        // way the hardware menu key does in onKeyDown.
        switch (item.getItemId()) {
            case R.id.select_city:
                showCitySelectDialog();
                return true;

            case android.R.id.home:
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(leftDrawer)) {
                        drawerLayout.closeDrawer(leftDrawer);
                    } else {
                        drawerLayout.openDrawer(leftDrawer);
                    }
                }
                return true;

            case R.id.refresh:
                tryRefresh();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        int k = keyCode;
        switch (k) {
            // The hardware menu key toggles the drawer instead of opening the options menu and is
            // always consumed, even when there is no drawer.
            case KeyEvent.KEYCODE_MENU:
                if (drawerLayout != null) {
                    if (drawerLayout.isDrawerOpen(leftDrawer)) {
                        drawerLayout.closeDrawer(leftDrawer);
                    } else {
                        drawerLayout.openDrawer(leftDrawer);
                    }
                }
                return true;

            default:
                return super.onKeyDown(keyCode, event);
        }
    }

    private void loadHelpItems() {
        String[] helps = getResources().getStringArray(R.array.help_items);
        for (int i = 0; i < helps.length; i++) {
            helps[i] = helps[i].substring(helps[i].indexOf(" - ") + 3);
        }
    }


    /**
     * Always starts with the own-position entry, using the stored coordinates or fixed defaults,
     * then appends every row from the city database. An exception is only printed, and the lists
     * keep whatever had been added before it.
     */
    public void loadCityLists() {
        cityIds = new ArrayList<String>();
        cityNames = new ArrayList<String>();
        cityLatitudes = new ArrayList<String>();
        cityLongitudes = new ArrayList<String>();

        cityIds.clear();
        cityNames.clear();
        cityLatitudes.clear();
        cityLongitudes.clear();

        Cursor cursor;

        try {
            cityNames.add(getResources().getString(R.string.my_position));
            // The floats are stored as strings because the database rows supply their coordinates
            // as strings in the same lists.
            cityLatitudes.add("" + prefs.getFloat("myPosLatFloat", 51.508743f));
            cityLongitudes.add("" + prefs.getFloat("myPosLonFloat", -0.116944f));
            cityIds.add("MyPos");

            CityDatabaseHelper.queryFilter = "";
            CityDatabaseHelper.queryOrder = "";
            CityDatabaseHelper databaseHelper = new CityDatabaseHelper(this);
            databaseHelper.setDatabaseFile("cities3.sqlite");
            databaseHelper.openDatabase();

            cursor = databaseHelper.queryCities();
            readCities(databaseHelper, cursor);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads from the cursor's current row onward without moving to the first row, so the cursor
     * must already be positioned there. It closes both the cursor and the database helper, so each
     * loadCityLists call opens them again.
     */
    private void readCities(CityDatabaseHelper databaseHelper, Cursor cursor) {
        while (!cursor.isAfterLast()) {
            cityNames.add(cursor.getString(cursor.getColumnIndex("name")));
            cityIds.add(cursor.getString(cursor.getColumnIndex("")));
            cityLatitudes.add(cursor.getString(cursor.getColumnIndex("lat")));
            cityLongitudes.add(cursor.getString(cursor.getColumnIndex("lon")));
            cursor.moveToNext();
        }
        cursor.close();
        databaseHelper.close();
    }

    /**
     * With no handling here, a suspended or failed fused connection means no location is saved for
     * this start.
     */
    @Override
    public void onConnectionSuspended(int msec) {
        // do nothing...
    }

    @Override
    public void onConnectionFailed(ConnectionResult result) {
        // do nothing...
    }


    @Override
    public void showMessage(String message) {
        new com.github.mrengineer13.snackbar.b_2.a_2(this).a("" + message).a();
    }

    @Override
    public void showMessageId(int id) {
        new com.github.mrengineer13.snackbar.b_2.a_2(this).a(id).a();
    }

    /**
     * Swaps the refresh item's view for an indeterminate progress layout while loading; passing
     * null restores the normal icon. Silently does nothing before the toolbar or the item exists.
     */
    public void setRefreshing(boolean refreshing) {
        if (toolbar != null) {
            MenuItem refreshItem = toolbar.getMenu().findItem(R.id.refresh);
            if (refreshItem != null) {
                if (refreshing) {
                    MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
                } else {
                    MenuItemCompat.setActionView(refreshItem, (View) null);
                }
            }
        }
    }

    /**
     * Starts the floating window service only when the user enabled it and it is not already
     * running, matching running services by class name.
     */
    private void startChatHeadIfEnabled() {
        if (prefs.getBoolean("dialogWindowPopupBool", false)) {
            try {
                boolean serviceRunning = false;
                ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
                for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                    if (ChatHeadService.class.getName().equals(service.service.getClassName())) {
                        serviceRunning = true;
                        break;
                    }
                }
                if (!serviceRunning) {
                    startService(new Intent(this, ChatHeadService.class));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Mirrors the store's ownership of "unlock_app" into unlockedAppBool, writing false when the
     * purchase is absent. A failed query changes nothing. The drawer reads the flag only in
     * onCreate, so the change shows on the next start.
     */
    BillingHelper.BillingInventoryListener inventoryListener = new BillingHelper.BillingInventoryListener() {
        @Override
        public void onInventoryLoaded(BillingResult result, BillingInventory inventory) {
            if (result.isFailure()) {
                return;
            }

            BillingPurchase fullVersion = inventory.getPurchase("unlock_app");
            prefsEditor = prefs.edit();

            if (fullVersion != null) {
                prefsEditor.putBoolean("unlockedAppBool", true);
            } else {
                prefsEditor.putBoolean("unlockedAppBool", false);
            }
            prefsEditor.commit();
        }
    };

}
