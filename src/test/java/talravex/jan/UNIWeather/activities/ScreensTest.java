/*
 * Drives the unit converter, icon-pack chooser, help list, bonus screen and current-conditions
 * screen under Robolectric, each reached through the launcher's drawer or Settings rows as a user
 * would reach it. Every test starts from a cleared secure preference store holding only a stored
 * position, launches the screen from the intent the launcher fired, and checks what it shows. The
 * expected values come from the cached forecast or from the same sun, moon and zodiac helpers the
 * app uses. Helpers find views, tap buttons by their label, choose spinner entries and run menu
 * items. Several of them idle the main looper afterwards, so posted work has run before the
 * asserts.
 */
package talravex.jan.UNIWeather.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.App.idle;
import static testsupport.App.pick;
import static testsupport.App.start;
import static testsupport.App.tapDrawerRow;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.securepreferences.SecurePreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import astro.MoonPhaseCalculator;
import astro.SunTimesCalculator;
import forecast.WeatherUpdater;
import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import testsupport.App;

/** Unit converter, icon packs, help, bonus and current conditions, each opened where the app opens it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Robolectric's application, used in the tests for resources, system services and intents.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Store returned by the position setup; tests read the stored coordinates and the chosen icon
     * pack from it.
     */
    private SecurePreferences prefs;

    @Before
    public void setUp() {
        // Wipes what earlier tests stored, so each test starts from only what the next line
        // writes; clearing after myPosition would erase the position again.
        BaseApplication.getSecurePreferences().edit().clear().commit();
        prefs = App.myPosition(App.PERMISSIONS);
        // not a first start: the launcher starts no refresh of its own that would race the tests' readers
        prefs.edit().putBoolean("firstTimeBool", false).commit();
    }

    /** Starts the launcher and taps a drawer row; returns the launcher. */
    private static Menu_Fragments fromDrawer(int row) {
        // setup() takes the launcher through create, start and resume, so its drawer exists before
        // the tap.
        Menu_Fragments main = Robolectric.buildActivity(Menu_Fragments.class).setup().get();
        // Lets the work the launcher posted while starting finish, so the drawer row is ready to
        // be tapped.
        idle(1000);
        tapDrawerRow(main, row);
        return main;
    }

    /** Starts the launcher, opens Settings (drawer row 7) and taps the row with the given id. */
    private static Menu_Fragments openSettingsRow(int rowId) {
        Menu_Fragments main = fromDrawer(7);
        // The tapped row starts another screen or opens a dialog; callers read the started intent
        // from the launcher's shadow.
        main.findViewById(rowId).performClick();
        idle(1000);
        return main;
    }

    /**
     * Assumes the view with that id is a TextView.
     */
    private static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Maps the drawable back to the resource it was loaded from, giving a name such as one
     * starting "smil_" or "rewe_"; tests tell the icon packs apart by this prefix, so the drawable
     * must come from a resource id.
     */
    static String drawableName(ImageView view) {
        return view.getResources().getResourceEntryName(shadowOf(view.getDrawable()).getCreatedFromResId());
    }

    /**
     * Runs the toolbar item as if the user chose it, then idles so whatever it opens is in place.
     */
    static void clickMenu(android.app.Activity a, int itemId) {
        Toolbar toolbar = a.findViewById(R.id.myToolbar);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
        idle(1000);
    }

    /** Taps the one button of the screen that reads the label, as a user finds it. */
    private static void press(android.app.Activity a, String label) {
        ArrayList<View> found = new ArrayList<>();
        // This search matches any view whose text contains the label, ignoring case, so a short
        // label can also match longer texts.
        a.getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        // Keeps only buttons whose text equals the label exactly.
        found.removeIf(v -> !(v instanceof Button) || !((Button) v).getText().toString().equals(label));
        // Exactly one match, else the label is missing or ambiguous; the label doubles as the
        // failure message.
        assertEquals(label, 1, found.size());
        // getGlobalVisibleRect is false for a button that is not on screen, so a hidden key cannot
        // be pressed.
        assertTrue(label, found.get(0).getGlobalVisibleRect(new Rect()));
        found.get(0).performClick();
    }

    private static void select(Spinner spinner, int position) {
        // The selection callback runs only once the looper idles, so the converter has recomputed
        // before the next check.
        spinner.setSelection(position);
        idle(1000);
    }

    @Test
    public void unitConverterConvertsInTwoCategoriesAndNumberSystems() {
        Menu_Fragments main = openSettingsRow(R.id.layoutUnitConverter);
        // The converter is started from the very intent the Settings row fired.
        Activity_UnitConverter conv = start(Activity_UnitConverter.class, shadowOf(main).getNextStartedActivity());
        Spinner in = conv.findViewById(R.id.spinnerInput);
        Spinner out = conv.findViewById(R.id.spinnerOutput);

        clickMenu(conv, R.id.action_units);
        pick(21); // length: km -> m
        select(in, 1);
        select(out, 0);
        press(conv, "1");
        press(conv, "5");
        // Keys 1 then 5 give 15 km, which is 15 × 1000 = 15000.0 m.
        assertEquals("15000.0", text(conv, R.id.textOutput));
        // Swap turns the units round with the texts: 15000 m is 15 km; swapped back, as before.
        conv.findViewById(R.id.btnChange).performClick();
        assertEquals("15000.0", text(conv, R.id.textInput));
        assertEquals("15.0", text(conv, R.id.textOutput));
        conv.findViewById(R.id.btnChange).performClick();
        assertEquals("15000.0", text(conv, R.id.textOutput));

        clickMenu(conv, R.id.action_units);
        pick(1); // speed: the same 15, now m/s -> km/h
        select(in, 0);
        select(out, 1);
        // The typed 15 survives the category change; 15 m/s × 3.6 = 54.0 km/h.
        assertEquals("54.0", text(conv, R.id.textOutput));

        // An emptied field shows "-" and a recompute leaves the output as it is.
        press(conv, "Clear");
        // Changing the output spinner forces a recompute on the emptied input.
        select(out, 2);
        assertEquals("-", text(conv, R.id.textInput));
        assertEquals("-", text(conv, R.id.textOutput));

        // Number system: decimal to binary and decimal to hex (radix 10 in, 2 / 16 out).
        clickMenu(conv, R.id.action_units);
        pick(14);
        select(in, 1);
        select(out, 0);
        // Every key types what it reads; the sign goes in front.
        for (String key : "0 1 2 3 4 5 6 7 8 9 , ±".split(" ")) press(conv, key);
        // "±" puts "- " in front instead of appending, so after all twelve keys the input reads "-
        // " followed by the ten digits and the comma.
        assertEquals("- 0123456789,", text(conv, R.id.textInput));
        press(conv, "Clear");
        press(conv, "2");
        press(conv, "5");
        press(conv, "5");
        // 255 = 128+64+32+16+8+4+2+1, so eight ones in binary.
        assertEquals("11111111", text(conv, R.id.textOutput));
        select(out, 2);
        // The same 255 with radix 16 out is 15 × 16 + 15, shown in lower case as "ff".
        assertEquals("ff", text(conv, R.id.textOutput));
    }

    /** The zodiac sign index (0 Capricorn .. 11 Sagittarius) of a 0-based month and a day. */
    static int zodiacIndex(int month, int day) {
        // Day of each month, index 0 being January, on which the next sign begins.
        int[] nextSignStarts = {20, 18, 20, 20, 21, 21, 23, 23, 23, 23, 22, 22};
        // July 30 is month 6 and 30 ≥ 23, giving 7; January 5 is month 0 and 5 < 20, giving 0; on
        // a late December day month 11 wraps to 0 through % 12.
        return day >= nextSignStarts[month] ? (month + 1) % 12 : month;
    }

    @Test
    public void currentShowsTheStoredConditionsAndTodaysSigns() {
        Intent intent = new Intent(app, Activity_Current.class);
        Activity_Current empty = start(Activity_Current.class, intent);
        // Started before any forecast is cached, the screen hides its full layout.
        assertEquals(View.GONE, empty.findViewById(R.id.layoutFull).getVisibility());

        // The update must succeed, because the second start reads the conditions it stores.
        assertTrue(new WeatherUpdater(app).update());
        Activity_Current current = start(Activity_Current.class, intent);
        // Reads the same cache the screen reads, so the expectations follow whatever the update
        // stored.
        forecast.WeatherCacheReader stored = App.stored("MyPos");
        assertEquals(View.VISIBLE, current.findViewById(R.id.layoutFull).getVisibility());
        // The screen rounds the stored temperature, so "21.6" shows as "22°"; startsWith allows
        // any unit text after the degree sign.
        assertTrue(text(current, R.id.txtTempNumber).startsWith(Math.round(Float.parseFloat(stored.getTemperature())) + "°"));
        assertEquals(stored.getHumidity() + "%", text(current, R.id.txtHumidityValue));
        assertTrue(drawableName(current.findViewById(R.id.imgNow)).startsWith("smil_"));

        Calendar today = Calendar.getInstance();
        // Today's sunrise is recomputed from the stored longitude and latitude, passed in that
        // order, to compare with the screen's HH:mm text.
        SunTimesCalculator sun = new SunTimesCalculator(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH), today.get(Calendar.YEAR),
                Double.parseDouble(prefs.getString("MyPosselectedCityLongitudeString", "-")), Double.parseDouble(prefs.getString("MyPosselectedCityLatitudeString", "-")));
        sun.computeOfficialTimes();
        assertEquals(new SimpleDateFormat("HH:mm", Locale.getDefault()).format(sun.getSunrise()), text(current, R.id.txtSunriseValue));

        // Today's sign, its element, and the element's own description in the element dialog.
        int sign = zodiacIndex(today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
        assertEquals(app.getResources().getStringArray(R.array.about_zodiac_value)[sign], text(current, R.id.txtZodiacValue));
        // The element index is the sign index plus one, mod 4; for index 7 that is 8 % 4 = 0.
        String element = app.getResources().getStringArray(R.array.about_element_value)[(sign + 1) % 4];
        assertEquals(element, text(current, R.id.txtElementValue));
        // Tapping the element row opens a dialog whose title and description come from the element
        // arrays at that same index.
        current.findViewById(R.id.layoutElement).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(element, ((TextView) dialog.findViewById(R.id.txtTitle)).getText().toString());
        assertEquals(app.getResources().getStringArray(R.array.about_element_desc)[(sign + 1) % 4],
                ((TextView) dialog.findViewById(R.id.txtDesc)).getText().toString());
    }

    @Test
    public void choosingAnIconPackChangesTheCurrentScreensIcons() {
        // Caches a forecast first, so the icon screen and later the current screen have conditions
        // to draw.
        assertTrue(new WeatherUpdater(app).update());
        // Drawer row 11 starts the icon chooser; its first image shows the default pack, whose
        // resource names start "smil_".
        Activity_Icons icons = start(Activity_Icons.class, shadowOf(fromDrawer(11)).getNextStartedActivity());
        assertTrue(drawableName(icons.findViewById(R.id.image1)).startsWith("smil_"));

        GridView packs = icons.findViewById(R.id.layoutPack);
        // Clicks the second pack through a view the adapter builds, as an item click needs a view,
        // a position and an id.
        packs.performItemClick(packs.getAdapter().getView(1, null, packs), 1, 1);
        assertTrue(drawableName(icons.findViewById(R.id.image3)).startsWith("rewe_"));
        assertEquals(View.VISIBLE, icons.findViewById(R.id.bttnAccept).getVisibility());
        icons.findViewById(R.id.bttnAccept).performClick();
        // Accepting stores the pack's name prefix under this key.
        assertEquals("rewe", prefs.getString("weatherIdentificatorString", ""));

        Activity_Current current = start(Activity_Current.class, new Intent(app, Activity_Current.class));
        // A fresh current screen reads the stored prefix, so its icon now comes from the chosen
        // pack.
        assertTrue(drawableName(current.findViewById(R.id.imgNow)).startsWith("rewe_"));
    }

    @Test
    public void eachHelpTopicOpensFromSettings() {
        // One value array per help item, in the order of help_items; the next assert checks only
        // the counts.
        int[] topics = {R.array.about_bft_value, R.array.about_dew_value, R.array.about_element_value, R.array.about_hurricane_value,
                R.array.about_chinese_sign_value, R.array.about_temp_value, R.array.about_tornado_value,
                R.array.about_wind_warnings_value, R.array.about_zodiac_value};
        String[] items = app.getResources().getStringArray(R.array.help_items);
        assertEquals(topics.length, items.length);
        Menu_Fragments main = openSettingsRow(R.id.layoutHelp);
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                // Each topic after the first taps the help row again, to reopen the topics for the
                // next pick.
                main.findViewById(R.id.layoutHelp).performClick();
                idle(1000);
            }
            pick(i);
            Activity_Help help = start(Activity_Help.class, shadowOf(main).getNextStartedActivity());
            // The toolbar title is the item text after " - "; for "X - Y", indexOf gives 1 and +3
            // skips the separator, leaving "Y".
            assertEquals(items[i].substring(items[i].indexOf(" - ") + 3), ((Toolbar) help.findViewById(R.id.myToolbar)).getTitle().toString());
            ListView list = help.findViewById(R.id.listview);
            // One list row per entry of the topic's value array.
            assertEquals(app.getResources().getStringArray(topics[i]).length, list.getAdapter().getCount());
            View row = list.getAdapter().getView(0, null, list);
            // Tapping the first row opens a dialog titled with that row's value text.
            list.performItemClick(row, 0, 0);
            TextView title = ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.txtTitle);
            assertEquals(((TextView) row.findViewById(R.id.txtValue)).getText().toString(), title.getText().toString());
        }
    }

    @Test
    public void bonusShowsSignsSunMoonTurnsTheCompassAndTimesAStorm() throws InterruptedException {
        SensorManager sensors = app.getSystemService(SensorManager.class);
        // The sensor is added to the shadow manager before the bonus screen starts, so the screen
        // can find it and listen to it.
        Sensor orientation = ShadowSensor.newInstance(Sensor.TYPE_ORIENTATION);
        shadowOf(sensors).addSensor(orientation);
        // Drawer row 9 starts the bonus screen.
        Activity_Bonus bonus = start(Activity_Bonus.class, shadowOf(fromDrawer(9)).getNextStartedActivity());

        // Each row holds year, 0-based month, day, then the expected zodiac, Chinese sign, element
        // and zodiac drawable number; 6/30 is July 30 (index 7) and 0/5 is January 5 (index 0),
        // matching zodiacIndex.
        String[][] births = {{"1990", "6", "30", "Leo", "Horse", "Fire", "7"}, {"1985", "0", "5", "Capricorn", "Ox", "Earth", "0"}};
        for (String[] b : births) {
            bonus.findViewById(R.id.bttnZodiacDate).performClick();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            ((DatePicker) dialog.findViewById(R.id.datePicker)).updateDate(Integer.parseInt(b[0]), Integer.parseInt(b[1]), Integer.parseInt(b[2]));
            // OK applies the date set on the dialog's picker to the screen.
            dialog.findViewById(R.id.btnOk).performClick();
            assertEquals(b[3], text(bonus, R.id.txtZodiacValue));
            assertEquals(b[4], text(bonus, R.id.txtChineseSignValue));
            assertEquals(b[5], text(bonus, R.id.txtElementValue));
            assertEquals("zodiac_" + b[6], drawableName(bonus.findViewById(R.id.imgZodiac)));
            // The element's drawable number and its description both follow the element's position
            // in about_element_value.
            int element = java.util.Arrays.asList(app.getResources().getStringArray(R.array.about_element_value)).indexOf(b[5]);
            assertEquals("element_" + element, drawableName(bonus.findViewById(R.id.imgElement)));
            assertEquals(app.getResources().getStringArray(R.array.about_element_desc)[element], text(bonus, R.id.txtElementDesc));
        }

        Calendar today = Calendar.getInstance();
        // The bonus screen's sun times are checked at fixed coordinates, longitude 17.11 and
        // latitude 48.15 in the constructor's order, not at the stored position.
        SunTimesCalculator sun = new SunTimesCalculator(today.get(Calendar.DAY_OF_MONTH), today.get(Calendar.MONTH), today.get(Calendar.YEAR), 17.11f, 48.15f);
        sun.computeOfficialTimes();
        SimpleDateFormat hhmm = new SimpleDateFormat("HH:mm", Locale.getDefault());
        assertEquals(hhmm.format(sun.getSunrise()), text(bonus, R.id.txtSunrise));
        assertEquals(hhmm.format(sun.getSunset()), text(bonus, R.id.txtSunset));
        MoonPhaseCalculator moon = new MoonPhaseCalculator();
        moon.setDate(today);
        // Today's phase index picks the expected name from moon_value.
        assertEquals(app.getResources().getStringArray(R.array.moon_value)[moon.getPhase()], text(bonus, R.id.txtMoonValue));

        ((ViewPager) bonus.findViewById(R.id.viewpager)).setCurrentItem(2);
        // Page index 2 holds the compass; idling lets it settle on that page before the sensor
        // event is sent.
        idle(1000);
        // An azimuth of 90.4 with pitch 1 and roll 2.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(orientation)
                .setValues(new float[]{90.4f, 1f, 2f}).setTimestamp(1).build());
        // The compass view keeps whole degrees, so 90.4 becomes 90; the value is read by
        // reflection from its field named degrees.
        assertEquals(90f, (float) ReflectionHelpers.getField(bonus.findViewById(R.id.mycompassview), "degrees"), 0f);
        // The text keeps the raw azimuth, 90.4.
        assertTrue(text(bonus, R.id.txtX).endsWith("90.4"));

        // Storm timer: 5 to 9 s between the taps count as 1 mi (sound needs about 5 s a mile), 1 km.
        bonus.findViewById(R.id.btnTimer).performClick();
        // A real 5.1 s pause between the two taps, just inside the 5 to 9 s band.
        Thread.sleep(5100);
        bonus.findViewById(R.id.btnTimer).performClick();
        assertEquals("1 mi, 1 km", text(bonus, R.id.txtResult));
    }
}
