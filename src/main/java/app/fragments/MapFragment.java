/*
 * Shows a weather map in a WebView, choosing the source from a stored map index and a stored
 * backup-sources flag. onCreateView reads the settings, inflates the light or dark layout, binds
 * the views and projects the stored position to Mercator. It then calls loadMap, which needs
 * networkChecker and the projected values to be set first. The map-type dialog saves a new index
 * and reloads, and the refresh button reloads the same index. Most sources are remote URLs built
 * from string arrays, but index 0 without the backup flag renders an inline OpenLayers page built
 * by buildHtml.
 */
package app.fragments;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Locale;

import astro.GeoPoint;
import astro.NetworkChecker;
import astro.NightModeChecker;

import app.ui.adapters.RadioListAdapter;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

/**
 * The purpose of this fragment is to show a weather map.
 */

public class MapFragment extends BaseFragment {

    /**
     * Projected position set by projectCoordinates; the openweathermap URL and the inline page
     * read these, not the degree values.
     */
    private double mercatorLatitude, mercatorLongitude;
    private ProgressBar progressBar;
    /**
     * Stored position in degrees; among the URLs, only the backup source at index 2 uses these raw
     * values.
     */
    private float latitude;
    private float longitude;
    private WebView webView;
    private ImageView selectButton, refreshButton;
    private NetworkChecker networkChecker;
    /**
     * Index into mapUrls and mapTypeIds, persisted as mapPositionInt; loadMap caps it at 15 before
     * any lookup.
     */
    private int mapPosition;
    private String[] mapTypeIds;
    private String[] mapUrls;
    /**
     * firstLoad stays true until a page first reaches full progress, so history is cleared once
     * per fragment instance. useBackupMap switches loadMap to its second set of URL rules.
     */
    private boolean firstLoad = true, useBackupMap;
    private String html;
    private View rootView;

    /**
     * Constructor for MapFragment.
     */

    public MapFragment() {

    }

    /**
     * Runs only from onCreateView, so a position changed in preferences reaches the map only when
     * the view is created again.
     */
    private void projectCoordinates() {
        GeoPoint mercatorResult = new GeoPoint(latitude, longitude).toMercator();
        mercatorLatitude = mercatorResult.getLatitude();
        mercatorLongitude = mercatorResult.getLongitude();
    }

    /**
     * Must run after bindViews, since both buttons are looked up in the inflated root view.
     */
    private void setClickListeners() {
        selectButton.setOnClickListener(this::onSelectClick);
        refreshButton.setOnClickListener(this::onRefreshClick);
    }

    /**
     * Looks the ids up in whichever layout onCreateView inflated, so the light and the dark layout
     * both need them.
     */
    private void bindViews() {
        progressBar = rootView.findViewById(R.id.progress);
        webView = rootView.findViewById(R.id.web);
        selectButton = rootView.findViewById(R.id.imgSelect);
        refreshButton = rootView.findViewById(R.id.imgRefresh);
    }

    /**
     * Missing keys fall back to position 51.508, -0.116, map index 0 and no backup sources. The
     * stored theme flag is then replaced by the NightModeChecker result, and onCreateView uses
     * that adjusted value to pick a layout.
     */
    private void loadPreferences() {
        preferences = BaseApplication.getSecurePreferences();
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        latitude = preferences.getFloat("myPosLatFloat", 51.508f);
        longitude = preferences.getFloat("myPosLonFloat", -0.116f);
        mapPosition = preferences.getInt("mapPositionInt", 0);
        useBackupMap = preferences.getBoolean("backupMapBoolean", false);
        mapTypeIds = getResources().getStringArray(R.array.map_type_id);
        mapUrls = getResources().getStringArray(R.array.alternative_map);

        NightModeChecker nightModeChecker = new NightModeChecker(getActivity());
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    /**
     * Method to get language code from Locale.
     */

    private String getLanguageCode() {
        // Matches by substring of the default language, and the first hit wins: "cs" gives "cz",
        // "sv" gives "se", and the other listed codes pass through unchanged. Any language not
        // listed also returns "hr", the same as Croatian.
        String locale = Locale.getDefault().getLanguage();
        if (locale.contains("cs")) {
            return "cz";
        } else if (locale.contains("sk")) {
            return "sk";
        } else if (locale.contains("pl")) {
            return "pl";
        } else if (locale.contains("fr")) {
            return "fr";
        } else if (locale.contains("es")) {
            return "es";
        } else if (locale.contains("it")) {
            return "it";
        } else if (locale.contains("de")) {
            return "de";
        } else if (locale.contains("ro")) {
            return "ro";
        } else if (locale.contains("sv")) {
            return "se";
        } else if (locale.contains("hr")) {
            return "hr";
        } else {
            return "hr";
        }
    }

    /**
     * Commits synchronously before reloading, so the next onCreateView restores this choice; the
     * dialog closes only after loadMap has started the new page.
     */
    private void onMapTypeSelected(AlertDialog dialog, AdapterView<?> parent, View view, int position, long id) {
        editor = preferences.edit();
        editor.putInt("mapPositionInt", position);
        editor.commit();

        mapPosition = position;
        loadMap();
        dialog.cancel();
    }

    /**
     * The clicked position is used directly as an index into mapUrls and mapTypeIds, so
     * map_type_name must list the types in the same order as both arrays.
     */
    private void onSelectClick(View v) {
        final View dialogLayout;
        if (lightTheme) {
            dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.white_dialog_list_custom, null);
        } else {
            dialogLayout = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_list_custom, null);
        }

        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
        dialogBuilder.setView(dialogLayout);

        TextView txtTitle = dialogLayout.findViewById(R.id.txtTitle);
        ListView list = dialogLayout.findViewById(R.id.list);

        dialogBuilder.setCancelable(true);
        final AlertDialog alertDialog = dialogBuilder.create();
        // The dialog is shown before its title and list are filled; those views already belong to
        // it through setView, so they update in place.
        alertDialog.show();

        txtTitle.setText(getResources().getString(R.string.menu_maps));

        list.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list,
                getResources().getStringArray(R.array.map_type_name), mapPosition, lightTheme));
        list.setOnItemClickListener((parent, view, position, id) -> onMapTypeSelected(alertDialog, parent, view, position, id));
    }

    private void onRefreshClick(View v) {
        loadMap();
    }

    /**
     * Picks the page for mapPosition under one of two rule sets, or only shows a toast when
     * offline. For example, a stored 20 is capped to 15 and loads mapUrls[15] unchanged under
     * either rule set, so mapUrls must hold at least 16 entries.
     */
    private void loadMap() {
        if (mapPosition> 15) {
            mapPosition = 15;
        }

        if (networkChecker.isConnected()) {
            // Backup rules: 0 loads the plain URL, 1 appends the language code, 2 appends "lat,
            // lon" in degrees, 3 to 13 append "0.4", and 14 and 15 load the plain URL.
            if (useBackupMap) {
                if (mapPosition == 0) {
                    webView.loadUrl(mapUrls[mapPosition]);
                } else if (mapPosition == 1) {
                    webView.loadUrl(mapUrls[mapPosition] + getLanguageCode());
                } else if (mapPosition == 2) {
                    webView.loadUrl(mapUrls[mapPosition] + latitude + ", " + longitude);
                } else if ((mapPosition> 2) && (mapPosition <= 13)) {
                    webView.loadUrl(mapUrls[mapPosition] + "0.4");
                } else {
                    webView.loadUrl(mapUrls[mapPosition]);
                }
            } else {
                // Default rules: 0 renders the inline page, 1 appends the language code, 2 to 12
                // build an openweathermap.org URL, and 13 to 15 load the plain URL.
                if (mapPosition == 0) {
                    buildHtml();
                    webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
                } else if (mapPosition == 1) {
                    webView.loadUrl(mapUrls[mapPosition] + getLanguageCode());
                } else if ((mapPosition> 1) && (mapPosition <= 12)) {
                    // The layer id comes from mapTypeIds at the same index, and lat and lon here
                    // are the projected Mercator values, not degrees. toMercator() keeps x (from
                    // the longitude) in its latitude slot, so the two slots go in swapped.
                    webView.loadUrl("https://openweathermap.org/weathermap?basemap=map&cities=false&layer=" + mapTypeIds[mapPosition] + "&lat=" + String.valueOf(mercatorLongitude).replace(",", ".") + "&lon=" + String.valueOf(mercatorLatitude).replace(",", ".") + "&zoom=4");
                } else {
                    webView.loadUrl(mapUrls[mapPosition]);
                }
            }

            // JavaScript and both clients are set again on every call, after the load has started;
            // the inline page's init() and the remote maps need JavaScript.
            WebSettings webSettings = webView.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webView.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {

                    progressBar.setProgress(progress);

                    // Only a complete load hides the bar; any lower value shows it again, so each
                    // reload brings it back.
                    if (progress == 100) {
                        progressBar.setVisibility(View.GONE);

                        // Drop the initial blank page from the back stack once the first load finishes
                        if (firstLoad) {
                            webView.clearHistory();
                            firstLoad = false;
                        }
                    } else {
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Link taps are loaded in this same view, so the user stays inside the
                    // fragment.
                    view.loadUrl(url);
                    return false;
                }
            });
        } else {
            // Nothing is loaded while offline, so any page shown earlier stays in the view.
            showToast(R.string.no_connection);
        }
    }

    /**
     * Builds a page that centres an OpenLayers map, with OSM tiles plus OWM station and weather
     * layers, on the projected position at zoom 10. The projected values are concatenated straight
     * into the script, in the same swapped slots as the openweathermap URL. The map is created by
     * init() when the body loads.
     */
    private void buildHtml() {
        html = "<html>" +
                " <head>" +
                " <title>Open Weather Map</title>" +
                " <script src=\"https://openlayers.org/api/OpenLayers.js\"></script>" +
                " <script src=\"https://openweathermap.org/js/OWM.OpenLayers.1.3.4.js\" ></script>" +
                " <script src=\"https://code.jquery.com/jquery-1.7.min.js\" ></script>" +
                " <script src=\"https://code.jquery.com/ui/1.7.0/jquery-ui.js\" ></script>\n" +
                "<style type=\"text/css\"> \n" +
                "#basicMap { width: 100%; height: 100%; border: 0px; padding: 0px; position: absolute; }\n" +
                "body { border: 0px; margin: 0px; padding: 0px; height: 100%; font-family: sans-serif; }\n" +
                "#links { background: #575757; color: white; z-index:1000; width: 33%; font-size: 1em; text-align: left; position: absolute; bottom: 0.2em; left: 0.2em; padding: 5px; width: 33%; opacity:0.9; border-radius: 4px; }\n" +
                "</style>\n" +
                "<link href=\"/stylesheets/main.css\" rel=\"stylesheet\">" +
                "</head>" +
                " <body onload=\"init()\"> <div id=\"basicMap\"></div>" +
                "<div unselectable=\"on\" class=\"olControlAttribution olControlNoSelect\">" +
                "</div>\n" +
                "</div>" +
                " </body> " +
                "<script type=\"text/javascript\"> " +
                "function init() {" +
                " var lat = " + mercatorLongitude + ";" +
                " var lon = " + mercatorLatitude + ";" +
                " var lonlat = new OpenLayers.LonLat(lon, lat);" +
                " var map = new OpenLayers.Map(\"basicMap\");" +
                " var mapnik = new OpenLayers.Layer.OSM();" +
                " var stations = new OpenLayers.Layer.Vector.OWMStations(\"Stations\");" +
                " var city = new OpenLayers.Layer.Vector.OWMWeather(\"Weather\");" +
                " map.addLayers([mapnik, stations, city]);" +
                " map.setCenter( lonlat, 10 ); " +
                "}" +
                "\n" +
                "</script>\n" +
                "</html>";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The order of these steps matters: preferences come first because the theme picks the
        // layout, views are bound before the listeners, and the coordinates and networkChecker
        // must be set before loadMap reads them.
        loadPreferences();
        if (lightTheme) {
            rootView = inflater.inflate(R.layout.white_fragment_maps, container, false);
        } else {
            rootView = inflater.inflate(R.layout.fragment_maps, container, false);
        }

        bindViews();
        projectCoordinates();
        setClickListeners();

        networkChecker = new NetworkChecker(getActivity());
        loadMap();
        return rootView;
    }
}
