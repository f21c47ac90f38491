/*
 * Runs two widget scenarios once for each row of widgets(), and each row names a provider, its
 * settings screen, view ids, and functions that work out the expected texts. setUp clears the
 * secure preferences, points the app at the local server with My position at Bratislava, and takes
 * the widget manager's shadow that places the widgets. Expected values are never fixed strings.
 * They come from a fresh Stored, built only after a refresh or download has written the weather,
 * so they are read as the app's own readers read them. The first test refreshes an empty widget.
 * The second downloads first, then changes colour, size and one spinner item in the settings
 * screen and checks that the widget shows them.
 */
package talravex.jan.UNIWeather.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;
import static testsupport.App.text;

import android.app.Activity;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.AbsSpinner;
import android.widget.Button;
import android.widget.RemoteViews;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import org.robolectric.RuntimeEnvironment;

import com.jaredrummler.android.colorpicker.ColorPickerView;
import com.securepreferences.SecurePreferences;

import java.util.Arrays;
import java.util.List;
import java.util.function.Function;

import forecast.ForecastData;
import forecast.HourlyForecast;
import forecast.WeatherCacheReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.ForType;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Menu_Fragments;
import talravex.jan.UNIWeather.service.MyService;
import talravex.jan.UNIWeather.widgets_prefs.*;
import testsupport.App;

/** The eight home-screen widgets placed through the widget host, against the local server. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class WidgetsTest {

    /**
     * The host's part of a partial update: apply the actions to the widget's shown view. This and
     * RealSpinner are set for every test in robolectric.properties.
     */
    @Implements(AppWidgetManager.class)
    public static class Host extends ShadowAppWidgetManager {
        /**
         * Reapplying the actions onto the view the host already shows changes only what the
         * partial update names and leaves the rest of the widget, so getViewFor afterwards
         * reflects the change.
         */
        @Implementation
        protected void partiallyUpdateAppWidget(int appWidgetId, RemoteViews views) {
            views.reapply(RuntimeEnvironment.getApplication(), getViewFor(appWidgetId));
        }
    }

    /**
     * A spinner as on a device: a selection reaches the listener only through layout, and only
     * when it changed (Robolectric's own shadow calls the listener on every setSelection, which
     * loops with screens that select again from their listener).
     */
    @Implements(AbsSpinner.class)
    public static class RealSpinner extends ShadowAbsSpinner {
        /**
         * The real spinner behind this shadow, injected by Robolectric, so its framework code can
         * be called.
         */
        @RealObject AbsSpinner spinner;

        /**
         * Reflector interface onto AbsSpinner whose Direct method skips the shadow and runs the
         * framework's own setSelection.
         */
        @ForType(AbsSpinner.class)
        interface Direct {
            @org.robolectric.util.reflector.Direct
            void setSelection(int position);
        }

        @Implementation
        protected void setSelection(int position) {
            // Calling through the reflector runs the framework code instead of this method, so
            // this does not recurse into itself, and the listener then fires from layout as on a
            // device.
            reflector(Direct.class, spinner).setSelection(position);
        }
    }


    /** The place's stored weather, read with the app's own readers. */
    static class Stored {
        /**
         * Read fresh after each refresh, so they hold what the refresh just stored for "MyPos".
         */
        WeatherCacheReader current;
        ForecastData daily;
        HourlyForecast hourly;

        /**
         * Each reader gets its units and is reset before it loads, the same sequence App.hourly
         * uses for the hourly reader. This way the compared strings come out as the widgets read
         * them.
         */
        Stored(Context context) {
            current = App.stored("MyPos");
            daily = new ForecastData(context, "MyPos");
            daily.setUnits(-1, -1, -1, "smil");
            daily.reset();
            daily.loadDailySummaries();
            hourly = new HourlyForecast(context, "MyPos");
            hourly.setUnits(-1, -1, -1, -1, -1, "smil");
            hourly.resetLists();
            hourly.loadDetailForecast();
        }

        /**
         * Rounds the stored string to a whole degree. For example "21.6" parses to 21.6, rounds to
         * 22 and gives "22°C". A stored value that is not a number throws NumberFormatException.
         */
        String temperature() {
            return Math.round(Float.parseFloat(current.getTemperature())) + "°C";
        }
    }

    /**
     * The "{0}" name labels each run with the row's first column, such as current_small.
     */
    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static List<Object[]> widgets() {
        // Kept as functions rather than values, because the weather exists only after a test's
        // refresh; each is applied to a new Stored at assertion time.
        Function<Stored, String> temp = Stored::temperature;
        Function<Stored, String> humidity = s -> s.current.getHumidity() + "%";
        return Arrays.asList(new Object[][]{
                // name, provider, settings screen, refresh view, shown view, its value;
                // size slider 1's view and base size; spinner, choice, view showing it, its value
                {"current_small", Widget_Current_Small_AppWidgetProvider.class, Widget_Prefs_Current_Small_Sett.class,
                        R.id.layoutRefresh, R.id.txtTemp, temp, R.id.txtTemp, 18f,
                        R.id.spinnerItem1, 2, R.id.txtTemp, humidity},
                {"current_middle", Widget_Current_Middle_AppWidgetProvider.class, Widget_Prefs_Current_Middle_Sett.class,
                        R.id.layoutRefresh, R.id.txtTemp, temp, R.id.txtTemp, 38f,
                        R.id.spinnerItem1, 2, R.id.txtTemp, humidity},
                {"current_large", Widget_Current_Large_AppWidgetProvider.class, Widget_Prefs_Current_Large_Sett.class,
                        R.id.layoutRefresh, R.id.txtTemp, temp, R.id.txtCity, 14f,
                        R.id.spinnerItem1, 1, R.id.txtValue1, humidity},
                {"daily_small", Widget_Daily_Small_AppWidgetProvider.class, Widget_Prefs_Daily_Small_Sett.class,
                        R.id.layout5, R.id.txtTemp1, (Function<Stored, String>) s -> s.daily.getHighTemps().get(0), R.id.txtTemp1, 14f,
                        R.id.spinnerItem1, 2, R.id.txtTemp1, (Function<Stored, String>) s -> s.daily.getHighFeelsLikes().get(0)},
                {"daily_large", Widget_Daily_Large_AppWidgetProvider.class, Widget_Prefs_Daily_Large_Sett.class,
                        R.id.layoutRefresh, R.id.txtTemp, (Function<Stored, String>) s -> s.daily.getHighTemps().get(0), R.id.txtClock, 30f,
                        R.id.spinnerItem1, 9, R.id.txtTemp1, (Function<Stored, String>) s -> s.daily.getWindShortNames().get(1)},
                {"hourly_small", Widget_Hourly_Small_AppWidgetProvider.class, Widget_Prefs_Hourly_Small_Sett.class,
                        R.id.layout5, R.id.txtTemp1, (Function<Stored, String>) s -> s.hourly.getTemperatures().get(0), R.id.txtTemp1, 14f,
                        R.id.spinnerItem1, 2, R.id.txtTemp1, (Function<Stored, String>) s -> s.hourly.getHumidities().get(0)},
                {"hourly_large", Widget_Hourly_Large_AppWidgetProvider.class, Widget_Prefs_Hourly_Large_Sett.class,
                        R.id.layoutRefresh, R.id.txtTemp, (Function<Stored, String>) s -> s.hourly.getTemperatures().get(0), R.id.txtClock, 30f,
                        R.id.spinnerItem1, 2, R.id.txtTemp1, (Function<Stored, String>) s -> s.hourly.getHumidities().get(1)},
                {"hourly_daily_large", Widget_Hourly_Daily_Large_AppWidgetProvider.class, Widget_Prefs_Hourly_Daily_Large_Sett.class,
                        R.id.layoutRefresh, R.id.txtTemp1, (Function<Stored, String>) s -> s.daily.getHighTemps().get(0), R.id.txtClock, 30f,
                        R.id.spinnerItem2, 14, R.id.txtTemp1, (Function<Stored, String>) s -> s.daily.getTempRanges().get(0)},
        });
    }

    private final Class<? extends AppWidgetProvider> provider;
    private final Class<? extends Activity> settings;
    private final int refreshId, shownId, sizeId, spinnerId, choice, choiceId;
    private final float sizeBase;
    private final Function<Stored, String> shown, chosen;

    private Application context;
    private SecurePreferences prefs;
    private ShadowAppWidgetManager host;

    /**
     * The name column only labels the run and is not kept.
     */
    public WidgetsTest(String name, Class<? extends AppWidgetProvider> provider, Class<? extends Activity> settings,
                       int refreshId, int shownId, Function<Stored, String> shown, int sizeId, float sizeBase,
                       int spinnerId, int choice, int choiceId, Function<Stored, String> chosen) {
        this.provider = provider;
        this.settings = settings;
        this.refreshId = refreshId;
        this.shownId = shownId;
        this.shown = shown;
        this.sizeId = sizeId;
        this.sizeBase = sizeBase;
        this.spinnerId = spinnerId;
        this.choice = choice;
        this.choiceId = choiceId;
        this.chosen = chosen;
    }

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        // prepare comes first so the widget manager and everything after it see empty storage and
        // Bratislava.
        prefs = prepare();
        // The shadow is the Host registered in robolectric.properties. It creates widgets and
        // returns the view each one shows.
        host = shadowOf(AppWidgetManager.getInstance(context));
    }

    /** Nothing stored; the app pointed at the local server, "My position" in Bratislava. */
    static SecurePreferences prepare() {
        // Clearing everything first means no weather from an earlier run survives, so a new widget
        // starts at "--".
        BaseApplication.getSecurePreferences().edit().clear().commit();
        SecurePreferences prefs = App.bratislava();
        prefs.edit().putInt("WEATHER_PROVIDER", 1).putString("languageOwmString", "en").commit();
        return prefs;
    }

    /**
     * Runs what is due on the main looper now without moving its clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the service the widget's refresh started, as the system would, until it stops. */
    static void runStartedService(Application context) {
        // peek leaves the intent queued, so App.runStartedRefresh can still take it with
        // getNextStartedService.
        Intent started = shadowOf(context).peekNextStartedService();
        assertNotNull("refresh started no service", started);
        assertEquals("INTENT_DOWNLOADING", started.getAction());
        App.runStartedRefresh();
        // Runs what the service posted to the main looper, such as widget updates, before the test
        // reads the views.
        idle();
    }

    /** Stores the place's weather from the local server, as a widget's refresh does. */
    static void download(Application context) {
        // Starts the same service and action a widget refresh uses, for tests that need stored
        // weather before any widget exists.
        context.startService(new Intent(context, MyService.class).setAction("INTENT_DOWNLOADING"));
        runStartedService(context);
    }

    private void assertShowsStoredWeather(View widget) {
        Stored stored = new Stored(context);
        assertEquals(shown.apply(stored), text(widget, shownId));
        // Layouts without a city view skip the city check.
        if (widget.findViewById(R.id.txtCity) != null) {
            assertEquals("Bratislava", text(widget, R.id.txtCity));
        }
    }

    @Test
    public void emptyUntilRefreshThenShowsThePlacesWeather() {
        // Placing the widget runs the provider; with nothing stored since setUp it can show only
        // placeholders.
        int id = host.createWidget(provider, layoutOf(provider));
        View widget = host.getViewFor(id);
        assertEquals("--", text(widget, shownId));

        // The refresh view starts MyService with INTENT_DOWNLOADING, which runStartedService
        // checks and then runs.
        widget.findViewById(refreshId).performClick();
        runStartedService(context);

        // The host view is fetched again after the refresh, so the assertions read whatever the
        // provider's later updates left on it.
        assertShowsStoredWeather(host.getViewFor(id));

        // Tapping the widget's body opens the launcher activity.
        host.getViewFor(id).findViewById(R.id.layoutFull).performClick();
        assertEquals(Menu_Fragments.class.getName(), shadowOf(context).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void gearOpensSettingsAndASavedChangeShowsOnTheWidget() {
        // Downloading before placing the widget lets it show stored weather from its first update.
        download(context);
        int id = host.createWidget(provider, layoutOf(provider));
        assertShowsStoredWeather(host.getViewFor(id));

        host.getViewFor(id).findViewById(R.id.imgPrefs).performClick();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(settings.getName(), opened.getComponent().getClassName());
        // Built from the very intent the gear sent, so the screen gets whatever extras identify
        // this widget.
        Activity screen = Robolectric.buildActivity(settings, opened).setup().get();
        idle();

        screen.findViewById(R.id.layoutColorText).performClick();
        // The picker sits inside the dialog, and its root view is searched to reach the dialog's
        // OK button.
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.color_picker_view).getRootView();
        ((ColorPickerView) dialog.findViewById(R.id.color_picker_view)).setColor(Color.RED, true);
        ((Button) dialog.findViewById(R.id.btnOk)).performClick();
        ((SeekBar) screen.findViewById(R.id.seekbarItem1)).setProgress(150);
        ((Spinner) screen.findViewById(spinnerId)).setSelection(choice);
        // The spinner's listener fires only through layout (see RealSpinner), so the choice must
        // be idled in before accept is pressed, or it would not be saved.
        idle();
        ((Toolbar) screen.findViewById(R.id.myToolbar)).getMenu().performIdentifierAction(R.id.action_accept, 0);
        // Lets the save and the widget update it posts run before the widget is read.
        idle();
        assertTrue(screen.isFinishing());

        View widget = host.getViewFor(id);
        // The spinner choice must show in choiceId with the value the row's function reads, and in
        // the picked colour.
        assertEquals(chosen.apply(new Stored(context)), text(widget, choiceId));
        assertEquals(Color.RED, ((TextView) widget.findViewById(choiceId)).getCurrentTextColor());
        // Dividing pixels by scaledDensity gives sp. For current_small with slider progress 150,
        // the expected size is 18 × 1.5 = 27 sp, within 0.01.
        float sp = ((TextView) widget.findViewById(sizeId)).getTextSize() / context.getResources().getDisplayMetrics().scaledDensity;
        assertEquals(sizeBase * 1.5f, sp, 0.01f);
    }

    static int layoutOf(Class<?> provider) {
        // Widget_Current_Small_AppWidgetProvider becomes Widget_Current_Small, then
        // widget_current_small, then widget_current_small_appwidgetprovider. getIdentifier returns
        // 0 when no layout has that name.
        String name = provider.getSimpleName().replace("_AppWidgetProvider", "").toLowerCase() + "_appwidgetprovider";
        Context context = RuntimeEnvironment.getApplication();
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }
}
