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

import com.google.android.gms.dynamic.IObjectWrapper;
import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzah;
import com.google.android.gms.internal.maps.zzi;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.ICameraUpdateFactoryDelegate;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IUiSettingsDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.securepreferences.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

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

    @Before
    public void setUp() {
        prefs = App.forServices();
    }

    @SuppressWarnings("unchecked")
    private static <T> T fake(Class<T> type, InvocationHandler handler) {
        return (T) Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, handler);
    }

    private static Object none(Class<?> type) {
        if (type == boolean.class) return false;
        if (type == int.class) return 0;
        if (type == float.class) return 0f;
        if (type == long.class) return 0L;
        if (type == double.class) return 0d;
        return null;
    }

    /** Plays Google Play services' part: the map the fragment would hand over, recording markers and camera. */
    static final class FakeMap {
        final List<MarkerOptions> markers = new ArrayList<>();
        LatLng camera;
        final GoogleMap map = new GoogleMap(fake(IGoogleMapDelegate.class, (p, m, a) -> {
            switch (m.getName()) {
                case "addMarker": markers.add((MarkerOptions) a[0]); return null;
                case "clear": markers.clear(); return null;
                case "moveCamera": case "animateCamera": camera = (LatLng) ObjectWrapper.unwrap((IObjectWrapper) a[0]); return null;
                case "getUiSettings": return fake(IUiSettingsDelegate.class, (p2, m2, a2) -> none(m2.getReturnType()));
                default: return none(m.getReturnType());
            }
        }));

        FakeMap() {
            CameraUpdateFactory.zza(fake(ICameraUpdateFactoryDelegate.class, (p, m, a) -> ObjectWrapper.wrap(a[0])));
            BitmapDescriptorFactory.zza(fake(zzi.class, (p, m, a) -> ObjectWrapper.wrap(a == null ? "" : a[0])));
        }

        List<String> titles() {
            List<String> titles = new ArrayList<>();
            for (MarkerOptions marker : markers) titles.add(marker.getTitle());
            return titles;
        }

        /** The marker whose info window the user taps. */
        Marker tapped(String title) {
            return new Marker(fake(zzah.class, (p, m, a) -> m.getReturnType() == String.class ? title : none(m.getReturnType())));
        }
    }

    private Activity_Webcam_Map open(String lat, String lon, FakeMap map) {
        Intent intent = new Intent(app, Activity_Webcam_Map.class).putExtra("webcamMapSpecificBoolean", lat != null)
                .putExtra("webcamMapSpecificLatString", lat).putExtra("webcamMapSpecificLonString", lon);
        Activity_Webcam_Map screen = Robolectric.buildActivity(Activity_Webcam_Map.class, intent).setup().get();
        screen.onMapReady(map.map);
        return screen;
    }

    private void searchAroundThePoint(Activity_Webcam_Map screen, FakeMap map, int expectedMarkers) {
        screen.onInfoWindowClick(map.tapped(app.getString(R.string.map_selected_point)));
        App.waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(map.titles().toString(), expectedMarkers, map.markers.size());
    }

    @Test
    public void listsWebcamsNearThePointAndReturnsTheChosenOne() {
        FakeMap map = new FakeMap();
        Activity_Webcam_Map screen = open("48.1486", "17.1077", map);
        // Shown on the given point (a webcam's "show on map"), not on the user's own position.
        assertEquals(new LatLng(48.1486, 17.1077), map.camera);
        assertEquals(app.getString(R.string.map_selected_point), map.titles().get(0));

        searchAroundThePoint(screen, map, 4);
        assertEquals(List.of("1. Bratislava Castle", "2. Danube Bridge", "3. Devin Rock"), map.titles().subList(1, 4));

        screen.onInfoWindowClick(map.tapped("2. Danube Bridge"));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("1002", shadowOf(screen).getResultIntent().getStringExtra("webcamMapReturnWebcamidString"));
    }

    @Test
    public void aPointWithNoWebcamsSaysSo() {
        FakeMap map = new FakeMap();
        searchAroundThePoint(open("30.0", "-40.0", map), map, 1);
        assertEquals(app.getString(R.string.webcam_map_none_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void searchNeedsAPickedPointAndTheDailyLimitFollowsTheDate() {
        // 31 picks on a day whose day-of-month number is today's (say, a month ago): a count from another date.
        prefs.edit().putInt("mapReachedLimitCounterInt", 31)
                .putInt("mapReachedLimitDayInt", Calendar.getInstance().get(Calendar.DATE)).commit();
        FakeMap map = new FakeMap();
        Activity_Webcam_Map screen = open(null, null, map);
        ((Toolbar) screen.findViewById(R.id.myToolbar)).getMenu().performIdentifierAction(R.id.action_search, 0);
        assertNull("no search around (0,0)", ShadowDialog.getLatestDialog());

        screen.onMapClick(new LatLng(48.2, 16.37));
        assertEquals("a new date: picks allowed again", app.getString(R.string.map_selected_point), map.titles().get(0));
        for (int i = 0; i < 30; i++) screen.onMapClick(new LatLng(48.2, 16.37));
        screen.onMapClick(new LatLng(48.2, 16.37));
        assertEquals(app.getString(R.string.map_limit_reached), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void webcamScreenListsWebcamsAndShowsTheChosenOne() {
        prefs.edit().putBoolean("firstTimeBool", false).commit();
        Menu_Fragments main = Robolectric.buildActivity(Menu_Fragments.class).setup().get();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new WebcamFragment()).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.imgSelect).performClick();
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.list);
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
        String day = new SimpleDateFormat("dd.MM.yyyy").format(new Date(System.currentTimeMillis() - 11 * 60000));
        assertTrue(time, time.contains(day) && time.endsWith("(11 min.)"));

        // A tap on the image fades its texts and buttons out.
        main.findViewById(R.id.imageWebcam).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(View.GONE, main.findViewById(R.id.topLayout).getVisibility());
    }
}
