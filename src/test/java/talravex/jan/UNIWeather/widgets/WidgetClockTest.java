/*
 * Checks the large widgets with widgets created through Robolectric's AppWidgetManager shadow,
 * after WidgetsTest.prepare and download have stored weather. The clock test has the host rebuild
 * views on every full update. Each widget's clock text is set to "old" and its weather texts are
 * recorded. The test then sends ACTION_TIME_TICK and requires the current HH:mm with unchanged
 * weather text. A second test checks that the hourly+daily widget shows the first daily high
 * temperature.
 */
package talravex.jan.UNIWeather.widgets;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.text;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.securepreferences.SecurePreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAppWidgetManager;

import talravex.jan.UNIWeather.R;

/** The large widgets' minute clock, and the hourly+daily widget's data check. */
@RunWith(RobolectricTestRunner.class)
public class WidgetClockTest {
    private Application context;
    private SecurePreferences prefs;
    private ShadowAppWidgetManager host;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = WidgetsTest.prepare();
        host = shadowOf(AppWidgetManager.getInstance(context));
        WidgetsTest.download(context);
    }

    @Test
    public void clockTickUpdatesTheTimeAndKeepsTheWeather() {
        // A real host replaces the whole widget on updateAppWidget; only a partial update keeps it.
        host.setAlwaysRecreateViewsDuringUpdate(true);
        Class<?>[] large = {Widget_Current_Large_AppWidgetProvider.class, Widget_Daily_Large_AppWidgetProvider.class,
                Widget_Hourly_Large_AppWidgetProvider.class, Widget_Hourly_Daily_Large_AppWidgetProvider.class};
        int[] ids = new int[large.length];
        String[] weather = new String[large.length];
        for (int i = 0; i < large.length; i++) {
            // asSubclass turns the Class<?> into the AppWidgetProvider subclass type createWidget
            // needs; layoutOf supplies each provider's layout.
            ids[i] = host.createWidget(large[i].asSubclass(android.appwidget.AppWidgetProvider.class), WidgetsTest.layoutOf(large[i]));
            View widget = host.getViewFor(ids[i]);
            // Temperature and update text are joined into one string that the tick must leave
            // unchanged.
            weather[i] = text(widget, R.id.txtTemp) + text(widget, R.id.txtUpdate);
            ((TextView) widget.findViewById(R.id.txtClock)).setText("old");
        }

        context.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        WidgetsTest.idle();

        // The expected time uses the same HH:mm format and default locale, computed after the tick
        // has been handled.
        String now = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date());
        for (int i = 0; i < large.length; i++) {
            View widget = host.getViewFor(ids[i]);
            assertEquals(large[i].getSimpleName(), now, text(widget, R.id.txtClock));
            assertEquals(large[i].getSimpleName(), weather[i], text(widget, R.id.txtTemp) + text(widget, R.id.txtUpdate));
        }
    }

    @Test
    public void hourlyDailyWidgetDrawsFromTheDailyAndCurrentData() {
        // hourlyMyPos is set to false before the widget is created, so the widget is drawn with
        // that setting.
        prefs.edit().putBoolean("hourlyMyPos", false).commit();
        int id = host.createWidget(Widget_Hourly_Daily_Large_AppWidgetProvider.class,
                R.layout.widget_hourly_daily_large_appwidgetprovider);
        // Stored reads the downloaded data again, giving the first daily high the widget must
        // show.
        assertEquals(new WidgetsTest.Stored(context).daily.getHighTemps().get(0), text(host.getViewFor(id), R.id.txtTemp1));
    }
}
