/*
 * Follows a small current-weather widget from placement to first drawing. It reads the configure
 * activity named in the provider's XML info and checks that the activity answers
 * ACTION_APPWIDGET_CONFIGURE. It then opens that activity with the new widget id, picks red text,
 * and accepts. That must return RESULT_OK with the id and leave an alarm whose firing sends
 * actionFirstStart and draws the widget in red. A second widget is left without accepting, which
 * must give RESULT_CANCELED. Deleting that second widget must not remove the first widget's alarm.
 */
package talravex.jan.UNIWeather.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.text;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.res.XmlResourceParser;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.jaredrummler.android.colorpicker.ColorPickerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowDialog;

import talravex.jan.UNIWeather.R;

/** A widget placed through the widget host goes through the configure screen its provider info names (the eight share the path). */
@RunWith(RobolectricTestRunner.class)
public class WidgetConfigureTest {

    @Test
    public void configureScreenAnswersTheHostAndItsFirstStartDrawsTheSetting() throws Exception {
        Application context = RuntimeEnvironment.getApplication();
        WidgetsTest.prepare();
        WidgetsTest.download(context);
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(context));

        // the host: the provider info's configure screen, found through its intent filter
        XmlResourceParser info = context.getResources().getXml(R.xml.widget_current_small_info);
        // The loop skips events until the first start tag, the root element that holds the
        // configure attribute.
        while (info.next() != XmlResourceParser.START_TAG) {
        }
        // The attribute is read in the Android namespace and holds the activity's full class name,
        // which is compared with activityInfo.name.
        String screen = info.getAttributeValue("http://schemas.android.com/apk/res/android", "configure");
        Intent configure = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE).setPackage(context.getPackageName());
        assertTrue(context.getPackageManager().queryIntentActivities(configure, 0).stream()
                .anyMatch(found -> found.activityInfo.name.equals(screen)));
        // An explicit component makes the intent open exactly the screen the info names.
        configure.setComponent(new ComponentName(context, screen));

        int id = host.createWidget(Widget_Current_Small_AppWidgetProvider.class, R.layout.widget_current_small_appwidgetprovider);
        Activity sett = Robolectric.buildActivity(Widget_Current_Small_Sett.class,
                new Intent(configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id)).setup().get();
        sett.findViewById(R.id.layoutColorText).performClick();
        View dialog = ShadowDialog.getLatestDialog().findViewById(R.id.color_picker_view).getRootView();
        ((ColorPickerView) dialog.findViewById(R.id.color_picker_view)).setColor(Color.RED, true);
        ((Button) dialog.findViewById(R.id.btnOk)).performClick();
        ((Toolbar) sett.findViewById(R.id.myToolbar)).getMenu().performIdentifierAction(R.id.action_accept, 0);
        WidgetsTest.idle();
        assertEquals(Activity.RESULT_OK, shadowOf(sett).getResultCode());
        // The -1 default makes a result without the widget id fail this check.
        assertEquals(id, shadowOf(sett).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));

        // the alarm the screen set sends the provider's INTENT_FIRST_START, which draws the widget
        TextView temperature = host.getViewFor(id).findViewById(R.id.txtTemp);
        // Before the alarm fires, the widget is not yet drawn in the new colour.
        assertNotEquals(Color.RED, temperature.getCurrentTextColor());
        ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        assertEquals(Widget_Current_Small_AppWidgetProvider.actionFirstStart, shadowOf(alarm.operation).getSavedIntent().getAction());
        // Firing the alarm delivers the first-start intent to the provider, which redraws the
        // widget from the stored data.
        alarms.fireAlarm(alarm);
        WidgetsTest.idle();
        View widget = host.getViewFor(id);
        assertEquals(new WidgetsTest.Stored(context).temperature(), text(widget, R.id.txtTemp));
        assertEquals(Color.RED, ((TextView) widget.findViewById(R.id.txtTemp)).getCurrentTextColor());

        // leaving a new widget's screen without accepting
        int next = host.createWidget(Widget_Current_Small_AppWidgetProvider.class, R.layout.widget_current_small_appwidgetprovider);
        ActivityController<Widget_Current_Small_Sett> left = Robolectric.buildActivity(Widget_Current_Small_Sett.class,
                new Intent(configure).putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, next)).setup();
        left.get().onBackPressed();
        // The full pause, stop and destroy sequence is run after back is pressed, before the
        // result is read.
        left.pause().stop().destroy();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(left.get()).getResultCode());

        // the host deletes that one; the placed widget keeps its update alarm
        context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_DELETED)
                .setComponent(new ComponentName(context, Widget_Current_Small_AppWidgetProvider.class))
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, next));
        WidgetsTest.idle();
        // After the delete broadcast for the second widget, a first-start alarm must still be
        // scheduled.
        assertTrue(alarms.getScheduledAlarms().stream().anyMatch(scheduled -> Widget_Current_Small_AppWidgetProvider.actionFirstStart
                .equals(shadowOf(scheduled.operation).getSavedIntent().getAction())));
    }
}
