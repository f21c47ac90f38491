/*
 * Checks that the DashClock extension publishes weather already stored by a successful
 * WeatherUpdater.update(), using the pressure line chosen on its settings screen. The settings
 * choice is made before the service is bound, so the published data has to reflect it. The service
 * is bound through its extension action and wrapped with IExtension.Stub.asInterface. A host stub
 * then captures whatever publishUpdate receives. onUpdate starts the work, and App.waitFor polls
 * until the stub has seen data.
 */
package talravex.jan.UNIWeather.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.dashclock.api.DashClockExtension;
import com.google.android.apps.dashclock.api.ExtensionData;
import com.google.android.apps.dashclock.api.internal.IExtension;
import com.google.android.apps.dashclock.api.internal.IExtensionHost;
import com.securepreferences.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Locale;
import java.util.concurrent.atomic.AtomicReference;

import forecast.WeatherUpdater;
import localserver.ServerWeather;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.dashclock.Activity_DashclockSettings;
import talravex.jan.UNIWeather.dashclock.Dashclock_Service;
import testsupport.App;

/** The DashClock extension with its settings screen, bound the way the DashClock app binds it. */
@RunWith(RobolectricTestRunner.class)
public class ServicesDashclockTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private SecurePreferences prefs;

    @Before
    public void setUp() {
        // These preferences come from the shared test support; the test reads the stored city from
        // them to compare with the published body.
        prefs = App.forServices();
    }

    @Test
    public void extensionPublishesStoredWeatherAndItsClickOpensTheApp() throws Exception {
        // The update must succeed so there is stored weather to publish; w holds the values
        // served, from which the expected texts are derived.
        assertTrue(new WeatherUpdater(app).update());
        ServerWeather w = App.served();

        // Its settings screen: the pack it shows is the one the extension uses; the first item becomes the pressure.
        Activity_DashclockSettings settings = Robolectric.buildActivity(Activity_DashclockSettings.class).setup().get();
        assertEquals("Smiling Weather", ((TextView) settings.findViewById(R.id.textPack)).getText().toString());
        // Clicking the first settings row opens a dialog whose ListView holds the choices.
        settings.findViewById(R.id.layoutSettFirst).performClick();
        ListView list = ShadowDialog.getLatestDialog().findViewById(R.id.list);
        // getView builds a real row for position 5, so the click listener gets a view as well as
        // position 5 and id 5.
        list.performItemClick(list.getAdapter().getView(5, null, list), 5, 5);

        // The action plus an explicit class makes this the same bind intent a DashClock host
        // sends.
        Intent bind = new Intent(DashClockExtension.ACTION_EXTENSION).setClass(app, Dashclock_Service.class);
        // onBind returns the binder, and asInterface turns it into an IExtension the test can call
        // directly.
        IExtension extension = IExtension.Stub.asInterface(Robolectric.buildService(Dashclock_Service.class, bind).create().get().onBind(bind));
        // An AtomicReference lets the callback store the data on whatever thread it runs, and the
        // polling below read it safely.
        AtomicReference<ExtensionData> published = new AtomicReference<>();
        // Only publishUpdate records anything; the other host callbacks are no-ops because the
        // test does not check them.
        extension.onInitialize(new IExtensionHost.Stub() {
            @Override public void publishUpdate(ExtensionData data) { published.set(data); }
            @Override public void addWatchContentUris(String[] uris) { }
            @Override public void setUpdateWhenScreenOn(boolean on) { }
            @Override public void removeAllWatchContentUris() { }
        }, false);
        extension.onUpdate(DashClockExtension.UPDATE_REASON_INITIAL);
        // The published data may arrive after onUpdate returns, so the test waits until the
        // reference is set.
        App.waitFor(() -> published.get() != null);

        ExtensionData data = published.get();
        // Math.round of the float gives the whole degrees, so 21.6 becomes "22°".
        assertTrue(data.status(), data.status().startsWith(Math.round(w.temperature) + "°"));
        // Locale.ROOT keeps ASCII digits whatever the default locale is, so pressure 1013.4 gives
        // "1013 hPa".
        assertEquals(String.format(Locale.ROOT, "%d hPa", Math.round(w.pressure)), data.expandedTitle());
        assertEquals(prefs.getString("selectedCityString", null), data.expandedBody());
        // The icon must be a real resource (non-zero) and differ from the default black action
        // icon.
        assertTrue("a weather icon of the pack", data.icon() != 0 && data.icon() != R.drawable.ic_action_black_ikona);
        assertEquals(Menu_Fragments.class.getName(), data.clickIntent().getComponent().getClassName());
    }
}
