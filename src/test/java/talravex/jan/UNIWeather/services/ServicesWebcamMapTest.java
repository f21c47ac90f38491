/*
 * Drives the webcam map activity and the webcam fragment through their real UI. open() starts the
 * map with or without a point in its extras and captures the GoogleMap from getMapAsync. titles()
 * lists the markers' titles, and tapInfoWindow finds a marker by its title. searchAroundThePoint
 * taps the selected point's info window, waits for the progress dialog to close, and counts
 * markers. The tests assume marker order: the selected point first, then the numbered webcams.
 * Preferences hold the daily pick counter and its day.
 */
package talravex.jan.UNIWeather.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.securepreferences.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import app.fragments.WebcamFragment;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.webcams.Activity_Webcam_Map;
import testsupport.App;

/**
 * The webcam map: started by its intent with a point, it lists the local server's webcams near it.
 * And the webcam screen, shown in the main screen's content as the app shows its screens.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesWebcamMapTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SecurePreferences prefs;
    /**
     * The map is filled in by the getMapAsync callback in open(); it stays null until open() has
     * run.
     */
    private GoogleMap map;

    @Before
    public void setUp() {
        prefs = App.forServices();
    }

    /** Starts the map as the webcam screen does ("show on map" with a point, the map button without) and takes its map. */
    private Activity_Webcam_Map open(String lat, String lon) {
        // webcamMapSpecificBoolean is true exactly when a latitude is passed, so open(null, null)
        // is the plain map-button start.
        Intent intent = new Intent(app, Activity_Webcam_Map.class).putExtra("webcamMapSpecificBoolean", lat != null)
                .putExtra("webcamMapSpecificLatString", lat).putExtra("webcamMapSpecificLonString", lon);
        Activity_Webcam_Map screen = Robolectric.buildActivity(Activity_Webcam_Map.class, intent).setup().get();
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map = m);
        // Idling runs any callbacks posted to the main looper, so the map field is set before
        // open() returns.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private List<String> titles() {
        return map.getMarkers().stream().map(Marker::getTitle).collect(Collectors.toList());
    }

    /** The user taps the info window of the marker with this title. */
    private void tapInfoWindow(String title) {
        // The marker's index comes from titles(), which has the same order as getMarkers(), so a
        // missing title gives index -1 and the get call fails.
        map.getOnInfoWindowClickListener().onInfoWindowClick(map.getMarkers().get(titles().indexOf(title)));
    }

    private void searchAroundThePoint(int expectedMarkers) {
        tapInfoWindow(app.getString(R.string.map_selected_point));
        // The search shows a dialog while it works; once the dialog is closed, the results have
        // been turned into markers.
        App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(titles().toString(), expectedMarkers, map.getMarkers().size());
    }

    @Test
    public void listsWebcamsNearThePointAndReturnsTheChosenOne() {
        Activity_Webcam_Map screen = open("48.1486", "17.1077");
        // Shown on the given point (a webcam's "show on map"), not on the user's own position.
        assertEquals(new LatLng(48.1486, 17.1077), map.getCameraTarget());
        assertEquals(app.getString(R.string.map_selected_point), titles().get(0));

        // Four markers are the selected point plus three webcams.
        searchAroundThePoint(4);
        assertEquals(List.of("1. Bratislava Castle", "2. Danube Bridge", "3. Devin Rock"), titles().subList(1, 4));
        // Index 2 is the second webcam, because index 0 is the selected point.
        Marker bridge = map.getMarkers().get(2);
        assertEquals(new LatLng(48.1380, 17.1050), bridge.getPosition());
        assertEquals("Bratislava, Slovakia", bridge.getSnippet());

        tapInfoWindow("2. Danube Bridge");
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // Tapping a webcam's info window finishes the map with RESULT_OK and that webcam's id.
        assertEquals("1002", shadowOf(screen).getResultIntent().getStringExtra("webcamMapReturnWebcamidString"));
    }

    @Test
    public void searchNeedsAPickedPointAndTheDailyLimitFollowsTheDate() {
        // 31 picks on a day whose day-of-month number is today's (say, a month ago): a count from another date.
        prefs.edit().putInt("mapReachedLimitCounterInt", 31)
                .putInt("mapReachedLimitDayInt", Calendar.getInstance().get(Calendar.DATE)).commit();
        Activity_Webcam_Map screen = open(null, null);
        assertEquals("no point given: the user's own position", new LatLng(App.LAT, App.LON), map.getCameraTarget());
        ((Toolbar) screen.findViewById(R.id.myToolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        // With no point picked yet, the search action shows no dialog.
        assertNull("no search around (0,0)", ShadowDialog.getLatestDialog());

        GoogleMap.OnMapClickListener tap = map.getOnMapClickListener();
        tap.onMapClick(new LatLng(48.2, 16.37));
        // Because the stored counter's day is from a different date, the first tap is allowed;
        // that tap sets the selected point and moves the camera there.
        assertEquals("a new date: picks allowed again", app.getString(R.string.map_selected_point), titles().get(0));
        assertEquals(new LatLng(48.2, 16.37), map.getCameraTarget());
        // One tap plus 30 in the loop makes 31 picks today, and the next tap shows the limit
        // toast; only the latest toast is checked.
        for (int i = 0; i < 30; i++) tap.onMapClick(new LatLng(48.2, 16.37));
        tap.onMapClick(new LatLng(48.2, 16.37));
        assertEquals(app.getString(R.string.map_limit_reached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webcamScreenListsWebcamsAndShowsTheChosenOne() {
        // With firstTimeBool false, the main screen opens as for a returning user.
        prefs.edit().putBoolean("firstTimeBool", false).commit();
        Menu_Fragments main = Robolectric.buildActivity(Menu_Fragments.class).setup().get();
        // commitNow attaches the fragment at once, so its views can be found right away.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new WebcamFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.imgSelect).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // Item 4 of the selection menu starts the load, and the wait ends when its progress dialog
        // closes.
        menu.performItemClick(null, 4, 4); // the most popular
        App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        GridView grid = main.findViewById(R.id.layoutPack);
        assertEquals(14, grid.getAdapter().getCount());

        grid.performItemClick(null, 0, 0);
        App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("Times Square (New York, United States)", ((TextView) main.findViewById(R.id.txtCity)).getText().toString());
        assertNotNull(((android.widget.ImageView) main.findViewById(R.id.imageWebcam)).getDrawable());
        // Its last update, 11 minutes ago, as a date and time.
        String time = ((TextView) main.findViewById(R.id.txtTime)).getText().toString();
        // The expected date is taken from now minus 11 minutes, so it still matches when those
        // minutes cross midnight.
        String day = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() - 11 * 60000));
        assertTrue(time, time.contains(day) && time.endsWith("(11 min.)"));

        // A tap on the image fades its texts and buttons out.
        main.findViewById(R.id.imageWebcam).performClick();
        // Idling for one second lets the fade finish, after which topLayout is GONE.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.topLayout).getVisibility());
    }
}
