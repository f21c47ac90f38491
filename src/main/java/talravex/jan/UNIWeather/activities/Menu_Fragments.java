/*
 * Runs the app's main drawer screen. It reads secure preferences to pick the theme, layout and
 * startup options, then builds a twelve-entry navigation drawer. Once the permission request
 * succeeds, a startup sequence opens the saved category, schedules refreshes, asks for one
 * location fix, loads a banner ad and connects to billing. Entries 0 to 7 swap a reused fragment
 * into the content frame after a short delay, and entries 8 to 11 start other activities.
 * Refreshes pass through the refresh flag so only one runs at a time, and they end in
 * onRefreshFinished or onDataUpdated. The picked city, its coordinates and the update times are
 * kept in preference keys that several methods read back.
 */
package talravex.jan.UNIWeather.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Insets;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationProvider;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.GravityCompat;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.Priority;
import com.securepreferences.SecurePreferences;

import app.ui.adapters.DrawerAdapter;
import app.ui.adapters.RadioListAdapter;
import app.weather.storage.CityDatabaseHelper;
import app.fragments.CurrentWeatherFragment;
import app.fragments.DailyWeatherFragment;
import app.fragments.GraphFragment;
import app.fragments.HourlyWeatherFragment;
import app.fragments.MapFragment;
import app.fragments.SatelliteFragment;
import app.fragments.SettingsFragment;
import app.fragments.WebcamFragment;
import app.fragments.WeatherGraphFragment;
import forecast.WeatherLoader;

import astro.AppSettings;
import astro.NetworkChecker;
import astro.NightModeChecker;
import astro.NotificationScheduler;
import astro.PermissionHelper;
import astro.ShakeDetector;

import logging.DebugLog;
import interfaces.MainScreen;
import interfaces.PermissionCallback;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.views.HackyDrawerLayout;

public class Menu_Fragments extends BaseAdActivity implements MainScreen {

    /**
     * Request code passed to PermissionHelper; onRequestPermissionsResult only handles results
     * that carry this same code.
     */
    private static final int REQUEST_CODE_REFRESH = 70;
    /**
     * Latest created instance, so the static refreshFragments can reach the live screen; onDestroy
     * clears it only when it still points to this instance.
     */
    private static Menu_Fragments liveInstance;
    /**
     * Static so notifyDrawerChanged can reach it; setupDrawerMenu replaces it on every rebuild, so
     * the static always refers to the most recent adapter.
     */
    public static DrawerAdapter drawerAdapter;
    SettingsFragment settingsFragment = new SettingsFragment();
    public NetworkChecker connectionChecker;

    private TextView updateTimeText;
    private SimpleDateFormat dateFormat;
    private SimpleDateFormat dayNameFormat;
    private SimpleDateFormat sdf;
    public ListView drawerList;
    private RelativeLayout leftDrawer;
    HackyDrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private String[] menuTitles;
    private ArrayList<String> mTitle;
    private ArrayList<String> IDS;
    private ArrayList<String> lat;
    private ArrayList<String> lon;
    private long lastUpdateTime;
    private WeatherLoader weatherRequest;
    private SecurePreferences mSharedPreferences;
    private SecurePreferences.Editor editor;
    /**
     * Gate for refreshData: it must be true for a refresh to start, is cleared when one starts,
     * and is set back to true by onDataUpdated, onRefreshFinished or the no-connection branch of
     * refreshWeather.
     */
    private boolean refresh = true;
    /**
     * Visibility of the toolbar refresh item, applied by onPrepareOptionsMenu after
     * updateDrawerSelection stores it.
     */
    private boolean refreshShown = true;
    private boolean doubleBackToExitPressedOnce = false;
    /**
     * The screen fragments are created once and reused, so reopening a category replaces the
     * content frame with the same instance, and refresh calls reach the fragment on screen.
     */
    CurrentWeatherFragment currentWeatherFragment = new CurrentWeatherFragment();
    HourlyWeatherFragment forecast5DaysFragment = new HourlyWeatherFragment();
    WeatherGraphFragment forecast5DaysGraphFragment = new WeatherGraphFragment();
    DailyWeatherFragment forecast14DaysFragment = new DailyWeatherFragment();
    GraphFragment forecast14DaysGraphFragment = new GraphFragment();
    MapFragment mapsFragment = new MapFragment();
    WebcamFragment spareFragment = new WebcamFragment();
    SatelliteFragment satelliteFragment = new SatelliteFragment();
    private Toolbar toolbar;
    private String selectedID;
    private BillingClient billingClient;
    private LocationCallback locationCallback;
    private LocationRequest locationRequest;
    private String selectedCity;
    private boolean firstTime;
    private boolean autoUpdate;
    private int autostartupInt;
    private boolean colorIcons;
    private boolean dismissToast;
    private NotificationScheduler mNotificationScheduler;
    private boolean isShakeUpdate;
    private SensorManager sensorManager;
    private boolean night;
    private boolean layoutInitialized = false;

    /**
     * Index of the shown drawer entry; only positions 0 to 7 are stored here, because openCategory
     * ignores the entries that start other activities.
     */
    private int currentCategory = 0;
    private ShakeDetector mShakeDetector = new ShakeDetector();

    private final Handler fragmentHandler = new Handler();
    /**
     * Set in onDestroy and checked by delayed work such as showFragmentAt and refreshFragments, so
     * nothing touches fragments after the activity is gone.
     */
    private boolean destroyed = false;
    protected Runnable runnableCode;
    private LinearLayout updateBottomLayout;
    protected Handler refreshHandler = new Handler();

    private FusedLocationProviderClient mFusedLocationClient;
    private Handler mainHandler;
    /**
     * Counts openCategory calls made while connected; an interstitial is shown once it passes 3,
     * and it is then reset.
     */
    private int adCounter = 0;
    /**
     * Forwards billing updates to onPurchasesUpdated; it is final because it is passed to the
     * BillingClient builder in setupBillingClient.
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = (result, purchases) ->
            onPurchasesUpdated(result, purchases);

    private ViewGroup adContainerView;
    private AdView adView;

    public boolean isActivityDestroyed() {
        return destroyed;
    }

    /**
     * Asks for the permissions through PermissionHelper. Only the granted path continues into
     * startupSequence; both kinds of denial just show the same toast, so the screen stays without
     * data until permission is given.
     */
    private void checkPermissionsAndLogin() {
        PermissionHelper.requestSignPermissions(this, true, REQUEST_CODE_REFRESH, new PermissionCallback() {
            @Override
            public void onGranted() {
                DebugLog.log("checkPermissionsAndLogin result");
                startupSequence();
            }

            @Override
            public void onDenied() {
                showToast(R.string.permission_dialog_sign_need_permission);
            }

            @Override
            public void onPermanentlyDenied() {
                showToast(R.string.permission_dialog_sign_need_permission);
            }
        });
    }

    /**
     * Counts calls, not app starts: it runs from onRefreshFinished after each successful
     * background refresh. The rate dialog appears on every tenth count (10, 20, 30, ...) until
     * rateBool is stored as true. The counter goes on growing after that, but the boolean check
     * stops the dialog.
     */
    private void countRateLaunch() {
        int launchCount = mSharedPreferences.getInt("rateInt", 0);
        launchCount++;
        editor = mSharedPreferences.edit();
        editor.putInt("rateInt", launchCount);
        editor.commit();
        if (launchCount % 10 == 0 && !mSharedPreferences.getBoolean("rateBool", false)) {
            showRateDialog();
        }
    }

    /**
     * Reads rows from the cursor's current position until it passes the last one, so the cursor
     * must already sit on the first row. Each row adds one value to each of the four lists, which
     * keeps them index-aligned with the "MyPos" entry that loadCities added at index 0. It closes
     * the cursor and the helper when done, so the caller must not use either afterwards.
     */
    private void loadCityRows(CityDatabaseHelper dbHelper, Cursor cursor) {
        while (!cursor.isAfterLast()) {
            String cityName = cursor.getString(cursor.getColumnIndexOrThrow("name"));
            String id = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            String latValue = cursor.getString(cursor.getColumnIndexOrThrow("lat"));
            String lonValue = cursor.getString(cursor.getColumnIndexOrThrow("lon"));

            mTitle.add(cityName);
            IDS.add(id);
            lat.add(latValue);
            lon.add(lonValue);

            cursor.moveToNext();
        }
        cursor.close();
        dbHelper.close();
    }

    /**
     * The adaptive banner API takes a width in dp, so the pixel width is divided by density.
     * Example: 1080 px at density 2.625 gives 411.43, which truncates to 411 dp.
     */
    private AdSize createAdSize() {
        int adWidth = (int) (getScreenWidth(this) / getResources().getDisplayMetrics().density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
    }

    /**
     * Reloads the selected city's ID, its name and its last update time. The time is keyed per ID
     * under "timeUpdateInt", with a default of 100 ms after the epoch, so a city with no stored
     * time counts as far older than one hour in refreshWeather.
     */
    private void loadPreferences() {
        selectedID = mSharedPreferences.getString("selectedIdentificatorString", "MyPos");
        selectedCity = mSharedPreferences.getString("selectedCityString", getResources().getString(R.string.my_position));
        lastUpdateTime = mSharedPreferences.getLong("timeUpdateInt" + selectedID, 100);
    }

    /**
     * Cuts each help item to the text after its first " - " separator. If an item has no
     * separator, indexOf returns -1 and substring(2) drops the first two characters.
     */
    private void stripHelpItemPrefixes() {
        String[] helpItems = getResources().getStringArray(R.array.help_items);
        int separatorPos;
        String item;
        for (int index = 0; index < helpItems.length; index++) {
            item = helpItems[index];
            separatorPos = item.indexOf(" - ");
            helpItems[index] = item.substring(separatorPos + 3);
        }
    }

    /**
     * Must run before setTheme and setContentView in onCreate, because the night flag chosen here
     * selects both, and the fullscreen window flag must be set before content is added. It also
     * points the base class field preferences at the same SecurePreferences instance.
     */
    private void readSettings() {
        mSharedPreferences = BaseApplication.getSecurePreferences();
        preferences = mSharedPreferences;
        boolean fullscreen = mSharedPreferences.getBoolean("fullscreenBool", false);
        firstTime = mSharedPreferences.getBoolean("firstTimeBool", true);
        autoUpdate = mSharedPreferences.getBoolean("autoupdateBoolean", false);
        dismissToast = mSharedPreferences.getBoolean("dissmissToastBoolean", false);
        isShakeUpdate = mSharedPreferences.getBoolean("shakeUpdateBoolean", true);
        night = mSharedPreferences.getBoolean("lightThemeBool", false);
        autostartupInt = mSharedPreferences.getInt("autostartupLocateInt", 0);
        colorIcons = mSharedPreferences.getBoolean("colorMenuIconsBool", false);
        currentCategory = mSharedPreferences.getInt("categoryInt", 0);
        // One-time default: on the first run WEATHER_PROVIDER is set to 1, and
        // firstTimeProviderBool stops later runs from overwriting a provider chosen in settings.
        if (mSharedPreferences.getBoolean("firstTimeProviderBool", true)) {
            editor = mSharedPreferences.edit();
            editor.putInt("WEATHER_PROVIDER", 1);
            editor.putBoolean("firstTimeProviderBool", false);
            editor.commit();
        }
        loadPreferences();
        if (fullscreen) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        NightModeChecker mNightModeChecker = new NightModeChecker(this);
        // The stored theme choice is passed through NightModeChecker, and its return value becomes
        // the night flag used for every theme, layout and icon choice below.
        night = mNightModeChecker.applyNightMode(night);

    }

    /**
     * Returns the usable window width in pixels. From API 30 it takes the window bounds minus the
     * left and right system bar insets; on older versions it falls back to the display's
     * widthPixels, which includes any bar area.
     */
    public static int getScreenWidth(Activity activity) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            final WindowMetrics metrics = activity.getWindowManager().getCurrentWindowMetrics();
            // Gets all insets except IME and caption bar
            final Insets insets = metrics.getWindowInsets().getInsetsIgnoringVisibility(
                    WindowInsets.Type.systemBars());
            return metrics.getBounds().width() - insets.left - insets.right;
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            return displayMetrics.widthPixels;
        }
    }

    /**
     * Acknowledges a purchase and passes the result, together with the token, to handlePurchase,
     * which sets the unlock state and rebuilds the drawer.
     */
    private void acknowledgePurchase(final Purchase purchase) {
        AcknowledgePurchaseResponseListener listener = result ->
                handlePurchase(result, purchase.getPurchaseToken());


        AcknowledgePurchaseParams acknowledgeParams = AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        billingClient.acknowledgePurchase(acknowledgeParams, listener);

    }

    /**
     * Builds the BillingClient with pending purchases enabled and connects it. After a successful
     * setup, and only while the network is reachable, it queries in-app purchases to restore the
     * unlock state. An exception while building or connecting is swallowed, so billingClient may
     * stay null; onDestroy checks for that.
     */
    private void setupBillingClient() {
        try {
            billingClient = BillingClient.newBuilder(this).setListener(purchasesUpdatedListener).enablePendingPurchases().build();

            BillingClientStateListener listener = new BillingClientStateListener() {
                @Override
                public void onBillingServiceDisconnected() {
                }

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        NetworkChecker connection = new NetworkChecker(Menu_Fragments.this);
                        if (connection.isConnected()) {
                            QueryPurchasesParams queryProductDetailsParams = QueryPurchasesParams.newBuilder()
                                    .setProductType("inapp")
                                    .build();
                            // Searches the purchases for an "unlock_app" product, compared
                            // case-insensitively, that is both acknowledged and in the PURCHASED
                            // state. The first match sets notFound to false and stops both loops.
                            // If no purchase matches, the unlock state is set to false. The drawer
                            // is rebuilt through handler in either case.
                            PurchasesResponseListener callback = (result, list) -> {
                                DebugLog.log("onBillingSetupFinished: %s", result);
                                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                    boolean notFound = true;
                                    DebugLog.log("Purchases list: %s", !list.isEmpty() ? list.toString() : "NULL");
                                    if (!list.isEmpty()) {
                                        for (Purchase purchase : list) {
                                            DebugLog.log("Purchase: %s", purchase.toString());
                                            for (String item : purchase.getProducts()) {
                                                if (item.equalsIgnoreCase("unlock_app")) {
                                                    if (purchase.isAcknowledged()
                                                            && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                                                        notFound = false;
                                                        // The success toast and drawer rebuild happen only
                                                        // on the change from locked to unlocked, so a
                                                        // restart with an existing purchase shows no toast.
                                                        if (!isAppUnlocked()) {
                                                            setAppUnlocked(true);
                                                            handler.post(() ->
                                                                    onReinitSuccess());
                                                        }
                                                        break;
                                                    }
                                                }
                                            }
                                            if (!notFound) {
                                                break;
                                            }
                                        }
                                    }
                                    if (notFound) {
                                        setAppUnlocked(false);
                                    }
                                    handler.post(() -> refreshDrawer());
                                }
                            };
                            billingClient.queryPurchasesAsync(queryProductDetailsParams, callback);
                        }
                    }
                }

                private void onReinitSuccess() {
                    showToastText(getString(R.string.toast_check_reinit_success));
                    setupDrawerMenu();
                }

                private void refreshDrawer() {
                    setupDrawerMenu();
                }
            };

            billingClient.startConnection(listener);

        } catch (Exception e) {
        }
    }

    /**
     * Builds the twelve drawer entries; their indices must match the positions handled by
     * openCategory and showFragmentAt. Entry 8 shows cities when the app is unlocked and the
     * unlock screen otherwise, so this method is called again whenever the unlock state changes.
     * It also looks up drawerLayout and drawerList, which initViews and the drawer handlers rely
     * on, so it must run before initViews.
     */
    private void setupDrawerMenu() {

        menuTitles = new String[12];
        menuTitles[0] = getResources().getString(R.string.menu_current);
        menuTitles[1] = getResources().getString(R.string.menu_5days);
        menuTitles[2] = getResources().getString(R.string.menu_5days_graph);
        menuTitles[3] = getResources().getString(R.string.menu_14days);
        menuTitles[4] = getResources().getString(R.string.menu_14days_graph);
        menuTitles[5] = getResources().getString(R.string.menu_maps);
        menuTitles[6] = getResources().getString(R.string.menu_satellite);
        menuTitles[7] = getResources().getString(R.string.menu_settings);
        menuTitles[8] = isAppUnlocked() ? getResources().getString(R.string.menu_cities) : getResources().getString(R.string.menu_unlock);
        menuTitles[9] = getResources().getString(R.string.menu_bonus);
        menuTitles[10] = getResources().getString(R.string.menu_notification);
        menuTitles[11] = getResources().getString(R.string.menu_icons);

        int[] menuIcons;
        // colorIcons selects the colored icon set, in which the night theme swaps in white
        // variants for entries 0 and 7; the plain set does not depend on night.
        if (colorIcons) {
            menuIcons = new int[]{
                    night ? R.drawable.set_current_white : R.drawable.set_current,
                    R.drawable.set_calendarh,
                    R.drawable.set_5days,
                    R.drawable.set_calendard,
                    R.drawable.set_14days,
                    R.drawable.set_map,
                    R.drawable.set_sattellite,
                    night ? R.drawable.set_prefs_white : R.drawable.set_prefs,
                    isAppUnlocked() ? R.drawable.set_cities : R.drawable.set_unlock,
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
                    R.drawable.ic_menu_settings,
                    isAppUnlocked() ? R.drawable.ic_menu_cities : R.drawable.ic_menu_settings_unlock,
                    R.drawable.ic_menu_settings_bonus,
                    R.drawable.ic_menu_settings_notification,
                    R.drawable.ic_menu_settings_iconpacks};
        }

        int[] menuPaddings = new int[]{0, 0, 1, 0, 1, 0, 0, 0, 1, 1, 1, 1, 1};

        drawerLayout = (HackyDrawerLayout) findViewById(R.id.drawer_layout);
        drawerList = (ListView) findViewById(R.id.left_drawer_list);

        drawerAdapter = new DrawerAdapter(this, menuTitles, menuIcons, menuPaddings, night);

        drawerList.setOnItemClickListener(new DrawerItemClickListener());
        drawerList.setAdapter(drawerAdapter);

    }

    /**
     * Tapping the entry that is already shown only closes the drawer. Entries 8 to 11 never become
     * currentCategory, so a tap on them always goes through openCategory and starts their activity
     * again.
     */
    private class DrawerItemClickListener implements ListView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id) {
            if (currentCategory != position) {
                openCategory(position);
            } else if (drawerLayout != null && drawerLayout.isDrawerOpen(leftDrawer)) {
                drawerLayout.closeDrawer(leftDrawer);
            }
        }
    }

    /**
     * Depends on earlier steps in onCreate: drawerLayout is set by setupDrawerMenu and toolbar by
     * initToolbar, and both are needed here for the shadow and the ActionBarDrawerToggle. The
     * three date formats built here are used by updateUpdateTimeText, and sensorManager by
     * onResume and onPause.
     */
    private void initViews() {

        sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        dayNameFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        leftDrawer = (RelativeLayout) findViewById(R.id.left_drawer);
        updateTimeText = (TextView) findViewById(R.id.txtUpdateTime);
        updateBottomLayout = (LinearLayout) findViewById(R.id.layoutUpdateBottom);

        if (night) {
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow_white, GravityCompat.START);
        } else {
            drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);
        }

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {

            @Override
            public void onDrawerClosed(View c) {
                super.onDrawerClosed(c);

            }

            @Override
            public void onDrawerOpened(View v) {
                super.onDrawerOpened(v);

            }
        };

        // Registering the toggle as a listener lets it animate the toolbar's drawer indicator as
        // the drawer slides; onPostCreate and onConfigurationChanged keep it in sync.
        drawerLayout.addDrawerListener(drawerToggle);

        mNotificationScheduler = new NotificationScheduler(this);

    }

    /**
     * Uses the static adapter, so it must not be called before setupDrawerMenu has run once.
     */
    public static void notifyDrawerChanged() {
        drawerAdapter.notifyDataSetChanged();
    }

    // Called by the Settings screen after a change that the shown screen, title and update time depend on
    public static void refreshFragments() {
        // The destroyed check covers calls that arrive after onDestroy but before liveInstance is
        // cleared or replaced.
        if (liveInstance != null && !liveInstance.isActivityDestroyed()) {
            liveInstance.refreshCurrentCategory();
        }
    }

    /**
     * Shows the time of the last completed update, read from "timeUpdate2Int" plus the selected ID
     * and written by onDataUpdated, followed by its age. Example: 90 minutes ago gives timeDiff
     * 5,400,000 ms, which is at least 3,600,000 and under 86,400,000, so it shows hours with
     * 5,400,000 / 3,600,000 = 1 by integer division. With no stored value the time is 0, the
     * epoch, so the age is shown in days.
     */
    private void updateUpdateTimeText() {
        long currentTime = System.currentTimeMillis();
        Date currentDate = new Date(currentTime);

        String sw = "";
        long lastUpdate = mSharedPreferences.getLong("timeUpdate2Int" + selectedID, 0);
        Date d = new Date(lastUpdate);

        long timeDiff = currentDate.getTime() - d.getTime();

        // Builds "HH:mm, Dayname dd.MM.yyyy" with only the first letter of the day name
        // upper-cased in the default locale.
        sw = sw + sdf.format(d) + ", " + dayNameFormat.format(d).substring(0, 1).toUpperCase(Locale.getDefault()) + dayNameFormat.format(d).substring(1)
                + " " + dateFormat.format(d);

        if (timeDiff < 3600000) {
            updateTimeText.setText(sw + " (" + getResources().getString(R.string.menu_minute) + " "
                    + timeDiff / 60000 + " " + getResources().getString(R.string.menu_minute_2) + ")");
        } else if (timeDiff < 86400000) {
            updateTimeText.setText(sw + " (" + getResources().getString(R.string.menu_hour) + " "
                    + timeDiff / 3600000 + " " + getResources().getString(R.string.menu_hour_2) + ")");
        } else {
            updateTimeText.setText(sw + " (" + getResources().getString(R.string.menu_day) + " "
                    + timeDiff / 86400000 + " " + getResources().getString(R.string.menu_day_2) + ")");
        }
    }

    public void showToast(int id) {
        Toast.makeText(this, id, Toast.LENGTH_SHORT).show();
    }

    public void showToastText(String condition) {
        Toast.makeText(this, condition, Toast.LENGTH_SHORT).show();
    }

    /**
     * Locks orientation and shows the progress spinner before the request; onDataUpdated or
     * onRefreshFinished later undo both. Without a connection it only shows a toast and reopens
     * the refresh gate, so the next tap can try again.
     */
    public void refreshWeather() {
        if (connectionChecker.isConnected()) {
            lockOrientation(true);
            loadPreferences();
            long hourInMs = 1000 * 60 * 60;
            long timeSinceLastUpdate = new Date().getTime() - lastUpdateTime;
            int weatherProvider = mSharedPreferences.getInt("WEATHER_PROVIDER", 1);
            setRefreshing(true);
            // Skipped only for provider 0 with data at most one hour old. Example: last update 30
            // minutes ago gives 1,800,000 ms, which is at most 3,600,000, so after a 3 s delay
            // onDataUpdated is called and no request is made. Provider 1, or older data, goes to
            // weatherRequest.refresh().
            if (timeSinceLastUpdate <= hourInMs && weatherProvider == 0) {
                // data is less than an hour old, finish without a new request
                Runnable mRunnableCode = () -> onDataUpdated();
                new Handler().postDelayed(mRunnableCode, 3000L);
            } else {
                weatherRequest.refresh();
            }
        } else {
            showToast(R.string.no_connection);
            refresh = true;
        }
    }

    /**
     * Fills four index-aligned lists (titles, IDs, latitudes, longitudes), with "MyPos" first,
     * using the stored device position or the default coordinates. The city rows from the database
     * follow it. Any exception is printed and the lists keep whatever was added before it, which
     * onCityPicked relies on by indexing all four with the same position.
     */
    public void loadCities() {
        mTitle = new ArrayList<>();
        IDS = new ArrayList<>();
        lat = new ArrayList<>();
        lon = new ArrayList<>();
        IDS.clear();
        mTitle.clear();
        lat.clear();
        lon.clear();

        try {
            mTitle.add(getResources().getString(R.string.my_position));
            lat.add("" + mSharedPreferences.getFloat("myPosLatFloat", 51.508743f));
            lon.add("" + mSharedPreferences.getFloat("myPosLonFloat", -0.116944f));
            IDS.add("MyPos");

            // The static database and table names are assigned before the helper is constructed,
            // since they are shared class fields rather than constructor arguments.
            CityDatabaseHelper.databaseName = "cities3.sqlite";
            CityDatabaseHelper.cityTableName = ("cities2");
            CityDatabaseHelper dbHelper = new CityDatabaseHelper(this);

            dbHelper.setupDatabase("cities3.sqlite");
            dbHelper.open2();
            Cursor cursor = dbHelper.queryCityTable();
            loadCityRows(dbHelper, cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests high-accuracy updates every 2 s, limited to 30 s in total, so the request stops on
     * its own if no fix arrives. The callback runs on the calling thread's looper, or on the main
     * looper when that thread has none. saveMyPosition removes the request after the first usable
     * fix. Exceptions from the location client are swallowed, so the stored position simply stays
     * unchanged.
     */
    public void startLocationUpdates() {
        try {
            mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
            locationCallback = new LocationCallback() {
                @Override
                public void onLocationResult(LocationResult locationResult) {
                    if (locationResult.getLastLocation() != null) {
                        saveMyPosition(locationResult.getLastLocation());
                    }
                }
            };

            LocationRequest.Builder builder = new LocationRequest.Builder(Priority.PRIORITY_HIGH_ACCURACY, 2000)
                    .setMinUpdateIntervalMillis(2000);

            // The handler built on this thread's looper is not where the callback runs; it is only
            // cleared in saveMyPosition.
            HandlerThread handlerThread = new HandlerThread(LocationProvider.class
                    .getSimpleName());
            handlerThread.start();
            mainHandler = new Handler(handlerThread.getLooper());

            builder.setDurationMillis(30 * 1000);

            locationRequest = builder.build();

            Looper myLooper = Looper.myLooper();
            if (myLooper == null) {
                myLooper = Looper.getMainLooper();
            }
            mFusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, myLooper);
        } catch (Exception e) {
        }
    }

    /**
     * An open drawer is closed first. With doubleClickBool set, the first press shows a toast and
     * arms doubleBackToExitPressedOnce for 2 s, and a second press within that time performs the
     * normal back action. Without the setting, back acts normally at once.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout != null && drawerLayout.isDrawerOpen(leftDrawer)) {
            drawerLayout.closeDrawer(leftDrawer);
        } else if (mSharedPreferences.getBoolean("doubleClickBool", false)) {
            if (doubleBackToExitPressedOnce) {
                try {
                    super.onBackPressed();
                } catch (Exception e) {
                }
            } else {
                showToast(R.string.close_app);
            }

            this.doubleBackToExitPressedOnce = true;
            Runnable mRunnableCode = () -> resetBackPressed();
            new Handler().postDelayed(mRunnableCode, 2000);
        } else {
            try {
                super.onBackPressed();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Reset back press to not pressed
     */
    private void resetBackPressed() {
        doubleBackToExitPressedOnce = false;
    }

    /**
     * Forwards the change to the toggle so the drawer indicator matches the new configuration; the
     * null check covers a layout without the drawer.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (drawerLayout != null) {
            drawerToggle.onConfigurationChanged(newConfig);
        }
    }

    /**
     * The order matters: settings decide theme and layout, the toolbar must exist before the
     * drawer toggle in initViews, and the drawer menu must set drawerLayout before initViews uses
     * it. liveInstance is set before the permission check, and startupSequence runs only once
     * permission is granted.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readSettings();

        if (night) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_drawer_layout);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.drawer_layout);
        }

        initToolbar();
        stripHelpItemPrefixes();
        setupDrawerMenu();
        initViews();
        connectionChecker = new NetworkChecker(this);
        liveInstance = this;
        checkPermissionsAndLogin();
    }

    /**
     * Inflates the menu variant that matches the theme; the toolbar inflates the same choice in
     * initToolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        if (night) {
            inflater.inflate(R.menu.menu_main_white, menu);
        } else {
            inflater.inflate(R.menu.menu_main, menu);
        }
        return true;
    }

    /**
     * Called when the activity is about to be destroyed.
     */
    @Override
    public void onDestroy() {

        // The flag is set first so that delayed fragment transactions and refreshFragments calls
        // made during teardown return early.
        destroyed = true;
        if (liveInstance == this) {
            liveInstance = null;
        }

        if (billingClient != null) {
            billingClient.endConnection();
        }
        // Removes a pending delayed refresh so it does not run after the activity is destroyed.
        if (refreshHandler != null) {
            if (runnableCode != null) {
                try {
                    refreshHandler.removeCallbacks(runnableCode);
                } catch (Exception e) {
                }
            }
        }
        super.onDestroy();

    }

    /**
     * Called on the key events of the app.
     *
     * @param keyCode is the key code associated with the key pressed.
     * @param event   is the event associated with the key.
     * @return true when Menu key is pressed, super's method returns otherwise.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware menu key toggles the drawer and is consumed even when drawerLayout is null.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(leftDrawer)) {
                    drawerLayout.closeDrawer(leftDrawer);
                } else {
                    drawerLayout.openDrawer(leftDrawer);
                }
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home toggles the drawer, refresh goes through the refreshData gate, and select_city
        // opens the city picker; other items go to the superclass.
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            if (drawerLayout != null) {
                if (drawerLayout.isDrawerOpen(leftDrawer)) {
                    drawerLayout.closeDrawer(leftDrawer);
                } else {
                    drawerLayout.openDrawer(leftDrawer);
                }
            }
            return true;
        } else if (itemId == R.id.refresh) {
            refreshData();
            return true;
        } else if (itemId == R.id.select_city) {
            showCityPicker();
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unregisters the accelerometer listener that onResume registered, but only when shake update
     * is enabled, which matches the register condition.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (isShakeUpdate) {
            try {
                sensorManager.unregisterListener(mShakeDetector);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Syncing after onPostCreate puts the drawer indicator in the right state once any saved
     * drawer state has been restored.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (drawerLayout != null) {
            drawerToggle.syncState();
        }
    }

    // The Toolbar is not an action bar, so its menu is prepared here when the menu is invalidated
    @Override
    public void invalidateOptionsMenu() {
        super.invalidateOptionsMenu();
        if (toolbar != null) {
            onPrepareOptionsMenu(toolbar.getMenu());
        }
    }

    /**
     * Works on the toolbar's own menu rather than the menu passed in, because the toolbar is used
     * without an action bar. Refresh visibility comes from refreshShown, and select_city from
     * selectCityBool, which defaults to visible and also stays hidden if reading the preference
     * throws.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        boolean showMenu = false;
        try {
            showMenu = mSharedPreferences.getBoolean("selectCityBool", true);
        } catch (Exception e) {
        }
        toolbar.getMenu().findItem(R.id.refresh).setVisible(refreshShown);
        toolbar.getMenu().findItem(R.id.select_city).setVisible(showMenu);
        return super.onPrepareOptionsMenu(menu);
    }

    /**
     * Any denied permission clears permissionsGranted. A denial for which the system would no
     * longer show a rationale sets permissionsDenied, and the dialog then offers the app settings
     * or closes the app. A denial that can still be asked again does nothing, and startupSequence
     * waits for a later grant.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CODE_REFRESH) {
            boolean permissionsGranted = true;
            boolean permissionsDenied = false;
            for (int i = 0, len = permissions.length; i < len; i++) {
                String permission = permissions[i];
                if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                    permissionsGranted = false;
                    if (shouldShowRequestPermissionRationale(permission)) {
                        // user rejected
                    } else {
                        // user checked "never ask again"
                        permissionsDenied = true;
                        break;
                    }
                }
            }
            if (permissionsGranted) {
                startupSequence();
            } else if (permissionsDenied) {
                new AlertDialog.Builder(this)
                        .setMessage(R.string.permission_dialog_deny_storage)
                        .setPositiveButton(android.R.string.ok, (dialog, which) -> openAppSettings(dialog, which))
                        .setNegativeButton(android.R.string.cancel, (dialog, which) -> exitApp(dialog, which))
                        .show();
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    private void openAppSettings(DialogInterface dialog, int which) {
        AppSettings.open(this);
    }

    private void exitApp(DialogInterface dialog, int which) {
        finish();
    }

    /**
     * Registers the shake detector on the default accelerometer at UI rate; exceptions, such as a
     * device without an accelerometer, are swallowed.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (isShakeUpdate) {
            try {
                sensorManager.registerListener(mShakeDetector, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_UI);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Saves the drawer adapter's selected position under "stateDrawerPositionInt".
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        savedInstanceState.putInt("stateDrawerPositionInt", drawerAdapter.getSelected());
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Finishes a refresh that skipped the network. It stores the current time as the last update
     * for the selected ID, stops the spinner, shows a toast unless it is dismissed in settings,
     * adds a fixed amount to the stored data size, unlocks orientation, updates the time text and
     * reopens the refresh gate.
     */
    private void onDataUpdated() {
        Date dt = new Date();
        long timeUpdate = dt.getTime();
        editor = mSharedPreferences.edit();
        editor.putLong("timeUpdate2Int" + selectedID, timeUpdate);
        editor.commit();

        setRefreshing(false);
        if (!dismissToast) {
            showToast(R.string.update_data_success);
        }

        editor = mSharedPreferences.edit();
        float oldDataSize = mSharedPreferences.getFloat("dataSizeFloat", 0);
        oldDataSize = oldDataSize + 126138;
        editor.putFloat("dataSizeFloat", oldDataSize);
        editor.commit();

        // Category 7 is the settings screen, which shows the data size, so it is updated at once.
        if (currentCategory == 7) {
            settingsFragment.showDataSize();
        }
        lockOrientation(false);

        updateUpdateTimeText();
        refresh = true;
    }

    /**
     * MainScreen callback that ends a refresh. On success it reloads whichever of categories 0 to
     * 4 is shown, or the data size for settings. It then updates the title, time text and rate
     * counter and runs the notification tasks. On failure it only stops the spinner and unlocks
     * orientation. Both paths reopen the refresh gate.
     */
    @Override
    public void onRefreshFinished(boolean inBackground) {
        if (inBackground) {
            try {
                setRefreshing(false);
                if (currentCategory == 0) {
                    currentWeatherFragment.loadWeather();
                } else if (currentCategory == 1) {
                    forecast5DaysFragment.loadData();
                } else if (currentCategory == 2) {
                    forecast5DaysGraphFragment.init();
                } else if (currentCategory == 3) {
                    forecast14DaysFragment.loadData();
                } else if (currentCategory == 4) {
                    forecast14DaysGraphFragment.refresh();
                } else if (currentCategory == 7) {
                    settingsFragment.showDataSize();
                }
                if (!dismissToast) {
                    showToast(R.string.update_data_success);
                }
                updateDrawerSelection(true, currentCategory);
                updateUpdateTimeText();

                lockOrientation(false);

                countRateLaunch();

                mNotificationScheduler.runAllTasks();

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            // the download failed: the stored data stays shown
            setRefreshing(false);
            lockOrientation(false);
        }
        refresh = true;
    }

    /**
     * OK marks the app unlocked, and the toast is shown only when it was locked before.
     * ITEM_NOT_OWNED marks it locked, and other codes leave the state as it was. The drawer is
     * rebuilt through handler in all cases, so entry 8 matches the state.
     */
    private void handlePurchase(BillingResult billingResult, String purchaseToken) {
        DebugLog.log("handlePurchase: %s", billingResult.getResponseCode());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            if (!isAppUnlocked()) {
                String toastText = getString(R.string.unlock_success);
                showToastText(toastText);
            }
            setAppUnlocked(true);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_NOT_OWNED) {
            setAppUnlocked(false);
        }
        handler.post(() -> setupDrawerMenu());
    }

    /**
     * Swaps the refresh item's action view for an indeterminate progress layout while active and
     * removes it afterwards; nothing happens if the toolbar or the item is missing.
     */
    public void setRefreshing(boolean active) {
        if (toolbar != null) {
            MenuItem refreshItem = toolbar.getMenu().findItem(R.id.refresh);
            if (refreshItem != null) {
                if (active) {
                    MenuItemCompat.setActionView(refreshItem, R.layout.actionbar_indeterminate_progress);
                } else {
                    MenuItemCompat.setActionView(refreshItem, null);
                }
            }
        }
    }

    /**
     * A new WeatherLoader is built for each refresh and given this activity as its view; the gate
     * makes repeated taps or timers do nothing until the running refresh finishes.
     */
    public void refreshData() {
        if (refresh) {
            refresh = false;
            weatherRequest = new WeatherLoader(this);
            weatherRequest.view = this;
            refreshWeather();
        }
    }

    /**
     * Called by the shake listener; the refresh itself is delayed by 2.5 s and still goes through
     * the refreshData gate.
     */
    private void scheduleAutoRefresh() {
        if (refresh) {
            refreshHandler = new Handler();
            runnableCode = () -> refreshData();
            refreshHandler.postDelayed(runnableCode, 2500);
        }
    }

    private void onUpdateBottomClick(View v) {
        refreshData();
    }

    /**
     * Acknowledges each purchase that contains "unlock_app", compared case-insensitively; the
     * break only leaves the product loop, so later purchases in the list are still checked.
     */
    private void onPurchasesUpdated(BillingResult result, java.util.List purchases) {
        int responseCode = result.getResponseCode();
        if (responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Object purchaseObj : purchases) {
                Purchase purchase = (Purchase) purchaseObj;
                List<String> skus = purchase.getProducts();
                for (String string : skus) {
                    if (string.equalsIgnoreCase("unlock_app")) {
                        acknowledgePurchase(purchase);
                        break;
                    }
                }
            }
        }
    }

    /**
     * pos indexes all four lists from loadCities, which stay aligned. The "my position - " prefix,
     * if present, is removed before the name is stored. After the selection is saved, the shown
     * category is reloaded so it picks up the new city.
     */
    private void onCityPicked(AlertDialog dialog, AdapterView<?> parent, View view, int pos, long id) {
        editor = mSharedPreferences.edit();
        editor.putString("selectedIdentificatorString", IDS.get(pos));
        editor.putString("selectedCityString", mTitle.get(pos).replace(getResources().getString(R.string.my_position) + " - ", ""));
        editor.putString("selectedCityLatitudeString", lat.get(pos));
        editor.putString("selectedCityLongitudeString", lon.get(pos));
        editor.commit();

        refreshCurrentCategory();
        updateUpdateTimeText();
        dialog.cancel();
    }

    /**
     * Returns true for every toolbar item, so the click is consumed even when it matches neither
     * case.
     */
    private boolean onToolbarItemClick(MenuItem item) {
        if (item.getItemId() == R.id.select_city) {
            showCityPicker();
        } else if (item.getItemId() == R.id.refresh) {
            refreshData();
        }
        return true;
    }

    /**
     * "Later" stores rateBool only while connected; offline the dialog comes back at the next
     * multiple of ten counts.
     */
    private void onRateLater(AlertDialog dialog, View v) {
        connectionChecker = new NetworkChecker(this);
        if (connectionChecker.isConnected()) {
            editor = mSharedPreferences.edit();
            editor.putBoolean("rateBool", true);
            editor.commit();
        }
        dialog.cancel();
    }

    /**
     * Records that the user rated, then opens the store listing URL built from this package name
     * with ACTION_VIEW; offline it only shows the no-connection toast.
     */
    private void onRateNow(AlertDialog dialog, View v) {
        connectionChecker = new NetworkChecker(this);
        if (connectionChecker.isConnected()) {
            editor = mSharedPreferences.edit();
            editor.putBoolean("rateBool", true);
            editor.commit();
            final Uri uri = Uri.parse("https://play.google.com/store/apps/details?id=" + this.getPackageName());
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        } else {
            showToast(R.string.no_connection);
        }
        dialog.cancel();
    }

    /**
     * Runs after a 300 ms delay, so it first checks that the activity still exists. Positions 0 to
     * 7 replace the content frame and update the drawer selection. Positions 8 to 11 ignore the
     * fragment argument and start an activity, with 8 picking the cities screen or the unlock
     * screen by unlock state.
     */
    private void showFragmentAt(int pos, Fragment fragment, boolean isMainFragment) {

        if (isActivityDestroyed()) {
            return;
        }

        if (pos >= 0 && pos <= 7) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.content_frame, fragment);

            transaction.commit();
            updateDrawerSelection(isMainFragment, pos);
        } else if (pos == 8) { //cities
            if (isAppUnlocked()) {
                startActivity(new Intent(this, Activity_Cities.class));
            } else {
                startActivity(new Intent(this, Activity_Unlock.class));
            }
        } else if (pos == 9) {
            startActivity(new Intent(this, Activity_Bonus.class));
        } else if (pos == 10) {
            startActivity(new Intent(this, Activity_Notifications.class));
        } else if (pos == 11) { //icons
            startActivity(new Intent(this, Activity_Icons.class));
        }
    }

    /**
     * Reloads the fragment for categories 0 to 4; other categories keep their content. The
     * notification tasks, drawer selection, title and update time are refreshed in every case.
     */
    private void refreshCurrentCategory() {
        if (currentCategory == 0) {
            currentWeatherFragment.loadWeather();
        } else if (currentCategory == 1) {
            forecast5DaysFragment.loadData();
        } else if (currentCategory == 2) {
            forecast5DaysGraphFragment.init();
        } else if (currentCategory == 3) {
            forecast14DaysFragment.loadData();
        } else if (currentCategory == 4) {
            forecast14DaysGraphFragment.refresh();
        }
        mNotificationScheduler.runAllTasks();
        updateDrawerSelection(true, currentCategory);
        updateUpdateTimeText();
    }

    /**
     * The dialog marks the entry whose ID matches the selected ID, with index 0 ("MyPos") as the
     * fallback. loadPreferences runs first so selectedID reflects the latest stored choice.
     */
    private void showCityPicker() {
        loadCities();
        if (!mTitle.isEmpty()) {
            String[] cities = new String[mTitle.size()];
            int selectedItem = 0;
            loadPreferences();

            for (int i = 0; i < mTitle.size(); i++) {
                cities[i] = mTitle.get(i);
                if (IDS.get(i).equals(selectedID)) {
                    selectedItem = i;
                }
            }

            LayoutInflater inflater = LayoutInflater.from(this);
            View alertDialogView = inflater.inflate(night ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);

            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setView(alertDialogView);
            TextView txtTitle = (TextView) alertDialogView.findViewById(R.id.txtTitle);
            ListView lstView = (ListView) alertDialogView.findViewById(R.id.list);
            alertDialog.setCancelable(true);
            final AlertDialog dialog = alertDialog.create();
            dialog.show();

            txtTitle.setText(getResources().getString(R.string.cities_select_city_header));

            RadioListAdapter aAdapter = new RadioListAdapter(this, R.layout.item_dialog_list, cities,
                    selectedItem, night);

            lstView.setAdapter(aAdapter);
            lstView.setOnItemClickListener((parent, view, pos, id) ->
                    onCityPicked(dialog, parent, view, pos, id));
        } else {
            showToast(R.string.toast_add_city);
        }
    }

    /**
     * Reached only after permission is granted. With both autoUpdate and firstTime set, two
     * refreshes are posted for 2.5 s later; the first closes the refresh gate, so the second does
     * nothing while it runs. runnableCode keeps only the last one posted. Later runs (not
     * firstTime) show the normal notification instead of the first-run refresh.
     */
    private void startupSequence() {
        openCategory(currentCategory);

        if (autoUpdate) {
            runnableCode = () -> refreshData();
            refreshHandler.postDelayed(runnableCode, 2500);
        }

        if (isShakeUpdate) {
            mShakeDetector.setShakeListener(() -> scheduleAutoRefresh());
        }

        if (firstTime) {
            editor = mSharedPreferences.edit();
            editor.putBoolean("firstTimeBool", false);
            editor.commit();
            runnableCode = () -> refreshData();
            refreshHandler.postDelayed(runnableCode, 2500);
        } else {
            mNotificationScheduler.showNormalNotification();
        }

        updateUpdateTimeText();
        startLocationUpdates();
        setupBannerAd();
        setupBillingClient();
        updateBottomLayout.setOnClickListener(v -> onUpdateBottomClick(v));
    }

    /**
     * Rounds to three decimals before saving. Example: 51.50874 × 1000 = 51508.74, which rounds to
     * 51509 and gives 51.509. The values are stored under the keys loadCities reads for "MyPos",
     * and the location request is then removed so only one fix is taken.
     */
    private void saveMyPosition(Location mLastLocation) {
        try {
            double doubleLat = mLastLocation.getLatitude();
            double doubleLon = mLastLocation.getLongitude();

            doubleLat = Math.round(doubleLat * 1000.0) / 1000.0;
            doubleLon = Math.round(doubleLon * 1000.0) / 1000.0;

            float lat = (float) doubleLat;
            float lon = (float) doubleLon;

            editor = mSharedPreferences.edit();
            editor.putFloat("myPosLatFloat", lat);
            editor.putFloat("myPosLonFloat", lon);
            editor.commit();

            mainHandler.removeCallbacksAndMessages(null);
            mFusedLocationClient.removeLocationUpdates(locationCallback);
        } catch (Exception e) {
        }
    }

    /**
     * While connected, every open counts toward the interstitial, which is shown on the fourth:
     * the counter goes 1, 2, 3, 4, and at 4 it shows and resets to 0. If the interstitial is null
     * or ads should not be shown, a load is requested instead.
     */
    private void openCategory(int pos) {
        if (connectionChecker.isConnected()) {
            adCounter++;
            if (interstitialAd != null && shouldShowAds()) {
                if (adCounter > 3) {
                    adCounter = 0;
                    interstitialAd.show(this);
                }
            } else {
                loadInterstitialAd();
            }
        }

        // Only screen positions 0 to 7 are remembered, so opening an activity entry leaves the
        // shown category unchanged.
        if (pos >= 0 && pos <= 7) {
            currentCategory = pos;
        }
        switch (pos) {
            case 0:
                showFragmentDelayed(true, pos, currentWeatherFragment);
                break;

            case 1:
                showFragmentDelayed(true, pos, forecast5DaysFragment);
                break;

            case 2:
                showFragmentDelayed(true, pos, forecast5DaysGraphFragment);
                break;

            case 3:
                showFragmentDelayed(true, pos, forecast14DaysFragment);
                break;

            case 4:
                showFragmentDelayed(true, pos, forecast14DaysGraphFragment);
                break;

            case 5:
                showFragmentDelayed(true, pos, mapsFragment);
                break;

            case 6:
                showFragmentDelayed(true, pos, satelliteFragment);
                break;

            case 7:
                showFragmentDelayed(true, pos, settingsFragment);
                break;

            // Entries 8 to 11 pass settingsFragment only to fill the argument; showFragmentAt
            // starts an activity for these positions and does not use it.
            case 8:
                showFragmentDelayed(true, pos, settingsFragment);
                break;

            case 9:
                showFragmentDelayed(true, pos, settingsFragment);
                break;

            case 10:
                showFragmentDelayed(true, pos, settingsFragment);
                break;

            case 11:
                showFragmentDelayed(true, pos, settingsFragment);
                break;
        }
        // The drawer closes at once, while the fragment appears 300 ms later through
        // showFragmentDelayed.
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(leftDrawer);
        }
    }

    /**
     * The toolbar title is the selected city unless the stored name is "none", in which case it is
     * the drawer title at pos, so pos must be within 0 to 11. invalidateOptionsMenu is overridden
     * to prepare the toolbar menu, which applies the new refreshShown.
     */
    private void updateDrawerSelection(boolean isRefreshShown, int pos) {
        drawerAdapter.setSelected(pos);
        drawerAdapter.notifyDataSetChanged();
        refreshShown = isRefreshShown;
        loadPreferences();
        if (!selectedCity.equals("none")) {
            toolbar.setTitle(selectedCity);
        } else {
            toolbar.setTitle(menuTitles[pos]);
        }
        invalidateOptionsMenu();
    }

    /**
     * adContainerView is looked up here and later filled by setupBannerAd. The toolbar inflates
     * the menu that matches the theme and routes clicks to onToolbarItemClick.
     */
    private void initToolbar() {
        adContainerView = (ViewGroup) findViewById(R.id.ltAdView);
        toolbar = (Toolbar) findViewById(R.id.myToolbar);
        toolbar.inflateMenu(night ? R.menu.menu_main_white : R.menu.menu_main);

        toolbar.setOnMenuItemClickListener(item -> onToolbarItemClick(item));
    }

    /**
     * The banner is sized from the window width, so loading waits for the first global layout.
     * layoutInitialized and the listener removal make sure loadBannerAd runs once.
     */
    private void setupBannerAd() {
        if (shouldShowAds()) {
            // Create a new ad view.
            adView = new AdView(this);
            adContainerView.addView(adView);
            this.adContainerView.getViewTreeObserver().addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // Load the banner once, after the first layout pass.
                            if (!layoutInitialized) {
                                adContainerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                layoutInitialized = true;
                                loadBannerAd();
                            }
                        }
                    });
        }
    }

    private void loadBannerAd() {
        adView.setAdUnitId("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX");

        AdSize adSize = createAdSize();

        // Set the adaptive ad size to the ad view.
        adView.setAdSize(adSize);

        // Start loading the ad in the background.
        AdRequest adRequest =
                new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    /**
     * Builds the rate dialog from a theme-matched custom layout; both buttons cancel the dialog
     * after their own handling, and tapping outside it also cancels.
     */
    private void showRateDialog() {
        LayoutInflater inflater = LayoutInflater.from(this);
        View alertDialogView = inflater.inflate(night ? R.layout.white_dialog_basic : R.layout.dialog_basic, null);

        AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
        alertDialog.setView(alertDialogView);
        TextView txtTitle = (TextView) alertDialogView.findViewById(R.id.txtTitle);
        TextView txtDesc = (TextView) alertDialogView.findViewById(R.id.txtDesc);
        Button btnCancel = (Button) alertDialogView.findViewById(R.id.btnCancel);
        Button btnOk = (Button) alertDialogView.findViewById(R.id.btnOk);
        alertDialog.setCancelable(true);
        btnCancel.setVisibility(View.VISIBLE);
        final AlertDialog dialog = alertDialog.create();
        dialog.show();

        txtTitle.setText(getResources().getString(R.string.rate_header));
        txtDesc.setText(getResources().getString(R.string.rate_desc));

        btnOk.setOnClickListener(v -> onRateNow(dialog, v));
        btnCancel.setOnClickListener(v -> onRateLater(dialog, v));
    }

    /**
     * Posts the fragment change 300 ms later on fragmentHandler, which is why showFragmentAt
     * checks whether the activity has been destroyed.
     */
    private void showFragmentDelayed(boolean isRefreshShown, int pos, Fragment fragment) {
        Runnable mRunnable = () -> showFragmentAt(pos, fragment, isRefreshShown);
        fragmentHandler.postDelayed(mRunnable, 300);
    }

}
