/*
 * Exercises the hourly graph, daily graph, map and satellite screens through the launcher activity
 * and checks what they show against the weather stored in SQLite. Each test stores places or
 * leaves them out, launches a drawer row, then reads the chart's private dataset and renderer, the
 * map WebView's last loaded page or URL, or the satellite PhotoView. Expected values come from
 * reading the same database tables the screens are built from, so both sides use identical data.
 * Setup marks the first run as done and selects "MyPos", which is why the expectations read the
 * tables suffixed with MyPos.
 */
package app.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.idle;
import static testsupport.App.launch;
import static testsupport.App.pickSavedCity;
import static testsupport.App.storePlaces;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;

import com.securepreferences.SecurePreferences;

import org.achartengine.GraphicalView;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import testsupport.App;
import uk.co.senab.photoview.PhotoView;

/** The hourly and daily graphs, the map and the satellite screen (drawer rows 2, 4, 5, 6) from the launcher. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GraphScreensTest {
    /**
     * Used only to compute the expected map centre in the map test; the launched map is expected
     * to centre on these coordinates.
     */
    private static final float LAT = 48.15f, LON = 17.11f;
    private Application app;
    private SecurePreferences prefs;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Keeps the returned preferences so tests can flip settings before launching a screen.
        prefs = App.myPosition(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_EXTERNAL_STORAGE);
        // With the first-run flag off and "MyPos" selected, the screens read the MyPos tables that
        // the expectations query.
        prefs.edit().putBoolean("firstTimeBool", false).putString("selectedIdentificatorString", "MyPos").commit();
    }

    /** Picks a row in the list dialog the last action opened. */
    private static void choose(int position) {
        // Item clicks pass the position as both position and id, and the view as null, so the
        // listener must not depend on the clicked view.
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        list.performItemClick(null, position, position);
        // Gives the main looper time to run whatever the pick posts before the caller inspects the
        // screen.
        idle(600);
    }

    /** A stored column in row order: times as epoch millis, other values rounded as the screens show them. */
    private List<Double> stored(String table, String name) throws Exception {
        // Parses ISO 8601 stamps with milliseconds and a numeric zone offset, so the result
        // matches the chart's x values in epoch millis.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
        // Each table lives in its own database file of the same name, for example
        // hourlyMyPos.sqlite holding table hourlyMyPos.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath(table + ".sqlite").getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<Double> values = new ArrayList<>();
        try (Cursor c = db.rawQuery("SELECT " + name + " FROM " + table, null)) {
            while (c.moveToNext()) {
                // Times become epoch millis widened to double; other values are parsed as float
                // and rounded to the nearest whole number, so "21.6" becomes 22.0, matching the
                // rounded points the screens plot.
                values.add(name.equals("iso8601") ? iso.parse(c.getString(0)).getTime() : (double) Math.round(Float.parseFloat(c.getString(0))));
            }
        }
        db.close();
        return values;
    }

    private static GraphicalView chart(Menu_Fragments activity) {
        // Fails early with a clear assertion if the screen is in its empty state, before the cast
        // below can throw.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layoutMain).getVisibility());
        // The chart is expected as the first child of the graph container; any other view there
        // makes the cast throw.
        GraphicalView chart = (GraphicalView) ((ViewGroup) activity.findViewById(R.id.layoutGraph)).getChildAt(0);
        assertNotNull(chart);
        return chart;
    }

    private static XYSeries series(GraphicalView chart, int index) {
        // The dataset and renderer are read from private fields by reflection.
        return ((XYMultipleSeriesDataset) ReflectionHelpers.getField(chart, "dataset")).getSeriesAt(index);
    }

    private static XYMultipleSeriesRenderer renderer(GraphicalView chart) {
        return ReflectionHelpers.getField(chart, "renderer");
    }

    private static List<Double> values(XYSeries series, boolean x) {
        List<Double> values = new ArrayList<>();
        // Collects x values when x is true, otherwise y values, in series order so lists compare
        // directly with stored().
        for (int i = 0; i < series.getItemCount(); i++) values.add(x ? series.getX(i) : series.getY(i));
        return values;
    }

    /** Draws the chart onto a bitmap and tells whether the given colour was painted. */
    private static boolean drawsColour(GraphicalView chart, int colour) {
        // NATIVE graphics mode makes this draw produce real pixels, which the scan below depends
        // on.
        Bitmap bitmap = Bitmap.createBitmap(800, 480, Bitmap.Config.ARGB_8888);
        chart.layout(0, 0, 800, 480);
        chart.draw(new Canvas(bitmap));
        int[] pixels = new int[800 * 480];
        bitmap.getPixels(pixels, 0, 800, 0, 0, 800, 480);
        // Only an exact ARGB match counts, so an anti-aliased or translucent shade of the colour
        // is not detected.
        for (int p : pixels) if (p == colour) return true;
        return false;
    }

    @Test
    public void hourlyGraphDrawsThePlacesTemperaturesAndCitySwitchChangesThem() throws Exception {
        // The id is needed to name the city's own tables after the switch.
        String cityId = storePlaces(true);
        Menu_Fragments activity = launch(2);
        GraphicalView chart = chart(activity);
        assertEquals(stored("hourlyMyPos", "temperature"), values(series(chart, 0), false));
        assertTrue(drawsColour(chart, app.getColor(R.color.graph_red_2)));

        pickSavedCity(activity);
        GraphicalView cityChart = chart(activity);
        assertEquals(stored("hourly" + cityId, "temperature"), values(series(cityChart, 0), false));
        // Guards against the chart still showing MyPos data after the city switch.
        assertNotEquals(values(series(chart, 0), false), values(series(cityChart, 0), false));
    }

    @Test
    public void dailyGraphDrawsThePlacesHighsAndLowsAndCitySwitchChangesThem() throws Exception {
        String cityId = storePlaces(true);
        // Turns on am/pm labels so the test checks that points still sit at the stored times.
        prefs.edit().putBoolean("amPmBoolean", true).commit();
        Menu_Fragments activity = launch(4);
        GraphicalView chart = chart(activity);
        // default mode: highs, then lows (G2: the lows list is the one the daily load fills)
        assertEquals(stored("dailyMyPos", "high_temp"), values(series(chart, 0), false));
        assertEquals(stored("dailyMyPos", "low_temp"), values(series(chart, 1), false));
        // G4: with am/pm labels the points sit at the stored times
        assertEquals(stored("dailyMyPos", "iso8601"), values(series(chart, 1), true));
        assertTrue(drawsColour(chart, app.getColor(R.color.graph_red_2)));

        pickSavedCity(activity);
        GraphicalView cityChart = chart(activity);
        assertEquals(stored("daily" + cityId, "high_temp"), values(series(cityChart, 0), false));
        assertNotEquals(values(series(chart, 0), false), values(series(cityChart, 0), false));
    }

    private static double number(String text, String regex) {
        Matcher m = Pattern.compile(regex).matcher(text);
        assertTrue(regex + " in " + text, m.find());
        return Double.parseDouble(m.group(1));
    }

    @Test
    public void mapLoadsItsPagesAtTheDevicePositionInTheDeviceLanguage() {
        // Spherical Web Mercator in metres with radius 6378137: for 17.11° the easting is about
        // 1.90 million and for 48.15° the northing about 6.13 million; assertions allow one metre
        // of slack.
        double x = LON * Math.PI / 180 * 6378137, y = Math.log(Math.tan(Math.PI / 4 + LAT * Math.PI / 360)) * 6378137;
        Menu_Fragments activity = launch(5);
        WebView web = activity.findViewById(R.id.web);
        // The initial map is loaded as inline HTML, so its coordinates are read from the page text
        // rather than a URL.
        String page = shadowOf(web).getLastLoadDataWithBaseURL().data;
        assertEquals(y, number(page, "var lat = ([-0-9.E]+);"), 1);
        assertEquals(x, number(page, "var lon = ([-0-9.E]+);"), 1);
        // G6: the page sizes the div the map is drawn in
        assertTrue(page.contains("#basicMap {") && page.contains("<div id=\"basicMap\">"));

        activity.findViewById(R.id.imgSelect).performClick();
        // Picking row 6 switches to the temperature layer and is expected to be remembered as the
        // map position.
        choose(6);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("layer=temp&"));
        // G7: lat carries the northing, lon the easting
        assertEquals(y, number(url, "&lat=([-0-9.E]+)"), 1);
        assertEquals(x, number(url, "&lon=([-0-9.E]+)"), 1);
        assertEquals(6, prefs.getInt("mapPositionInt", 0));

        Locale before = Locale.getDefault();
        try {
            // Each pair is the Java language code set as the default locale and the code the URL
            // must end with.
            for (String[] lang : new String[][]{{"cs", "cz"}, {"sv", "se"}}) { // G5: Java's codes for Czech and Swedish
                Locale.setDefault(new Locale(lang[0]));
                activity.findViewById(R.id.imgSelect).performClick();
                choose(1);
                assertTrue(shadowOf(web).getLastLoadedUrl().endsWith("lang=" + lang[1]));
            }
        } finally {
            // Restores the locale so later tests do not run in Czech or Swedish.
            Locale.setDefault(before);
        }
    }

    @Test
    public void eachMapLayerNameLoadsItsOwnLayerOnTheMainAndTheBackupMap() {
        // Layer ids indexed like the picker rows; rows 0 and 1 are left out of this loop.
        String[] layers = app.getResources().getStringArray(R.array.map_type_id);
        for (boolean backup : new boolean[]{false, true}) {
            // A fresh launch per backup setting, so each map variant loads from the preference.
            prefs.edit().putBoolean("backupMapBoolean", backup).commit();
            Menu_Fragments activity = launch(5);
            WebView web = activity.findViewById(R.id.web);
            for (int i = 2; i < layers.length; i++) {
                activity.findViewById(R.id.imgSelect).performClick();
                choose(i);
                String url = shadowOf(web).getLastLoadedUrl();
                // The layer name must be a whole parameter value, followed by & or # or the end,
                // and no opacity parameter may be left empty.
                assertTrue(url, url.matches(".*[?&]layer=" + layers[i] + "([&#].*)?") && !url.matches(".*opacity=([&#].*)?"));
            }
        }
    }

    @Test
    public void satelliteShowsTheServersImageForThePickedType() {
        Menu_Fragments activity = launch(6);
        PhotoView photo = activity.findViewById(R.id.img);
        // before a pick: no image and no spinner
        assertNull(photo.getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());
        activity.findViewById(R.id.imgType).performClick();
        choose(1);
        // Glide fetches on its own threads and delivers on the main looper
        for (long end = System.currentTimeMillis() + 20000; photo.getDrawable() == null && System.currentTimeMillis() < end; ) {
            idle(20);
        }
        assertNotNull(photo.getDrawable());
        assertEquals(View.GONE, activity.findViewById(R.id.progress).getVisibility());

        // Another region (one type only) picked but no type yet: the favourite is the image shown.
        activity.findViewById(R.id.imgCategory).performClick();
        choose(2);
        activity.findViewById(R.id.imgAddSat).performClick();
        choose(0);
        assertEquals(0, prefs.getInt("satFavorite1Cat", -1));
        // Only the path from /sat/ onward is compared, so the host in the stored URL does not
        // matter.
        assertEquals("/sat/europe/infrared.png", prefs.getString("satFavorite1Url", "").replaceFirst("^.*(/sat/)", "$1"));
    }

    @Test
    public void withNoWeatherStoredTheGraphsShowTheirEmptyState() {
        // No places were stored, so both graph screens must hide their main layout.
        Menu_Fragments activity = launch(2);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutMain).getVisibility());
        activity.drawerList.performItemClick(null, 4, 4);
        idle(600);
        assertEquals(View.GONE, activity.findViewById(R.id.layoutMain).getVisibility());
    }

    @Test
    public void graphRulesYRangeAmPmTimesAndBarLabels() throws Exception {
        storePlaces(true);
        prefs.edit().putBoolean("amPmBoolean", true).commit();
        Menu_Fragments activity = launch(2);
        GraphicalView chart = chart(activity);
        XYSeries temps = series(chart, 0);
        // G4: with am/pm labels the points still sit at the stored times (not 12 h early)
        assertEquals(stored("hourlyMyPos", "iso8601"), values(temps, true));
        // G1: the y axis runs from below the lowest to above the highest temperature
        List<Double> values = values(temps, false);
        // The y axis has two degrees of margin each side, so temperatures from 12 to 25 give an
        // axis from 10 to 27.
        assertEquals(Collections.min(values) - 2, renderer(chart).getYAxisMin(), 0);
        assertEquals(Collections.max(values) + 2, renderer(chart).getYAxisMax(), 0);

        // G3: precipitation bars: each date label sits under the bar of the time it names
        activity.findViewById(R.id.imgSelect).performClick();
        choose(6);
        GraphicalView bars = chart(activity);
        XYSeries probs = series(bars, 0);
        List<Double> stamps = stored("hourlyMyPos", "iso8601");
        SimpleDateFormat day = new SimpleDateFormat("dd.MM", Locale.getDefault());
        assertTrue(renderer(bars).getXTextLabels().size() > 1);
        // Checks every fifth bar starting at index 1 (1, 6, 11, ...): the label keyed by that
        // bar's x must be the dd.MM day of the stored time, so a stamp on 5 March gives "05.03".
        for (int i = 1; i < probs.getItemCount(); i += 5) {
            assertEquals(day.format(new Date(stamps.get(i).longValue())), renderer(bars).getXTextLabels().get(probs.getX(i)));
        }
        // The bar height is the stored probability rounded like stored() rounds it.
        assertEquals(stored("hourlyMyPos", "precip_prob").get(1), probs.getY(1), 0);
    }
}
