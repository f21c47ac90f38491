/*
 * Shows four swipeable pages: a zodiac, Chinese sign and element readout for a chosen day;
 * sunrise, sunset and moon phase for a chosen date at a stored position; a compass fed by the
 * orientation sensor; and a stopwatch that turns a time gap into a distance. onCreate loads
 * preferences and string arrays, sets both date sets to today and gives a BonusPagerAdapter to the
 * ViewPager. Each time a page is inflated, bindPage stores its views in activity fields and the
 * matching update method fills them. Date dialogs and the stopwatch button share one click
 * listener, which rewrites the date fields and reruns the update methods.
 */
package talravex.jan.UNIWeather.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

import astro.MoonPhaseCalculator;
import astro.NightModeChecker;
import astro.SunTimesCalculator;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.model.MyCompassView;

/**
 * Zpracování a zobrazení bonusových údajů.
 */

public class Activity_Bonus extends BaseActivity implements SensorEventListener {

    /**
     * Read once in loadPreferences and used only for the stopwatch format; updateSun reads the
     * same preference again on every call instead.
     */
    private boolean amPm;
    /**
     * Stays true until initOnce runs, and while it is true updateMoon does nothing.
     */
    private boolean firstRun = true;
    /**
     * Two-state switch for the stopwatch button: true means the next click starts timing, false
     * means it stops. bindPage resets it to true whenever the storm page is inflated.
     */
    private boolean timerReady;

    /**
     * day, month and year hold the date for the sun and moon page; month is zero-based, as in
     * Calendar.
     */
    private int day;
    private int chineseIndex;
    /**
     * Shares one date with zodiacMonth and zodiacDay for the astrology page; 0 means no date yet
     * and makes updateZodiac show placeholders.
     */
    private int chineseYear = 0;
    private int elementIndex;
    private int month;
    /**
     * 0 means no date yet; showSunMoon then prints a placeholder instead of the date.
     */
    private int year = 0;
    private int zodiacDay;
    private int zodiacIndex;
    /**
     * Element code written by zodiacOf, in the range 1–4, and read back by updateZodiac through
     * elementOf.
     */
    private int zodiacElement;
    private int zodiacMonth;

    /**
     * Overwritten in loadPreferences with the stored position, or with a built-in default when
     * none is stored; updateSun skips its work if either coordinate is exactly 0.
     */
    private double myLatitude = 0.00;
    private double myLongitude = 0.00;

    private Button dateButton;
    private Button zodiacDateButton;
    private Button timerButton;

    private MyCompassView compassView;

    /**
     * Side results of chineseSignOf, elementOf and zodiacOf: each method returns the name and
     * leaves the description here for updateZodiac to show.
     */
    private String chineseDesc;
    private String elementDesc;
    /**
     * The value, description and image-name arrays of each kind are read as parallel arrays, so
     * one index picks the matching entry in all three.
     */
    private String[] chineseDescs;
    private String[] chineseImageNames;
    private String[] chineseValues;
    private String[] elementImageNames;
    private String[] elementDescs;
    private String[] elementValues;
    private String[] moonDescs;
    private String[] moonValues;
    private String[] titles;
    private String[] zodiacDescs;
    private String[] zodiacImageNames;
    private String[] zodiacValues;
    /**
     * Outputs of updateSun, passed to showSunMoon; they stay "--:--" when no valid times can be
     * computed.
     */
    private String sunriseText = "--:--";
    private String sunsetText = "--:--";
    private String zodiacDesc;

    /**
     * Set on the first stopwatch click and read on the second to compute the elapsed time.
     */
    private Calendar timerStart;

    /**
     * Null until registerSensor runs, which happens first when the compass page is inflated.
     */
    private SensorManager sensorManager;

    private TextView axisXText;
    private TextView axisYText;
    private TextView axisZText;
    private TextView intervalText;
    private TextView maxRangeText;
    private TextView moonDescText;
    private TextView moonValueText;
    private TextView nameText;
    private TextView powerText;
    private TextView resolutionText;
    private TextView resultText;
    private TextView sunriseView;
    private TextView sunsetView;
    private TextView zodiacDescText;
    private TextView zodiacValueText;
    private TextView chineseSignDescText;
    private TextView chineseSignValueText;
    private TextView elementDescText;
    private TextView elementValueText;
    private TextView vendorText;
    private TextView versionText;

    private ImageView moonImage;
    private ImageView zodiacImage;
    private ImageView chineseSignImage;
    private ImageView elementImage;

    /**
     * Aktualizuje fázi měsíce pro vybrané datum.
     * Ziská aktuální fázi Měsíce pro daný den a její textový popis,
     * nastaví korespondující obrázek měsíce.
     */
    private void updateMoon() {

        // Until initOnce clears firstRun, the moon text and image are left alone.
        if (!firstRun) {

            Calendar gregorianMoonDate = new GregorianCalendar();
            // Month is zero-based. The calculator's phase is used directly as an index into
            // moonValues and moonDescs and as the drawable suffix, so phase 3 shows moon_3.
            gregorianMoonDate.set(year, month, day);
            MoonPhaseCalculator calcMoon = new MoonPhaseCalculator();
            calcMoon.setDate(gregorianMoonDate);
            int iMoonPhase = calcMoon.getPhase();
            moonValueText.setText(moonValues[iMoonPhase]);
            moonDescText.setText(moonDescs[iMoonPhase]);
            // getIdentifier looks the drawable up by name at runtime and returns 0 when no
            // drawable has that name.
            int imgID = getResources().getIdentifier("moon_" + iMoonPhase, "drawable", getPackageName());
            moonImage.setImageResource(imgID);

        }
    }

    /**
     * Aktualizuje informace o časech východu a západu Slunce pro dané datum.
     * Ziská aktuální časy východu a západu Slunce pro dané datum na základě délky,
     * šířky, aktuálního data a nastavení formátu 24/12hod.
     */
    private void updateSun() {

        // Both coordinates must be nonzero, so a position lying exactly on the equator or the
        // prime meridian also skips the calculation and keeps the previous texts.
        if (myLatitude != 0 && myLongitude != 0) {

            // Setting the date and reading the fields back through Calendar gives the calculator a
            // normalised day, month and year; month stays zero-based.
            Calendar calendarSun = Calendar.getInstance();
            calendarSun.set(year, month, day);
            SunTimesCalculator calcSun = new SunTimesCalculator(calendarSun.get(Calendar.DAY_OF_MONTH), calendarSun.get(Calendar.MONTH), calendarSun.get(Calendar.YEAR), myLongitude, myLatitude);
            calcSun.computeOfficialTimes();
            boolean riseValid = calcSun.isSunriseValid();
            boolean setValid = calcSun.isSunsetValid();

            // If either time is not valid, sunriseText and sunsetText show the "--:--"
            // placeholders.
            sunriseText = sunsetText = "--:--";
            if (riseValid && setValid) {

                DateFormat dateFormat;
                // Both format preferences are read on each call, so a change takes effect the next
                // time a date is picked or the page is rebuilt.
                boolean prefAmPm = preferences.getBoolean("amPmBoolean", false);
                boolean prefLeadingZero = preferences.getBoolean("leadingZeroBoolean", true);

                if (prefAmPm) {

                    // "h" counts hours 1–12 and "H" counts hours 0–23. The doubled letter pads to
                    // two digits, so "hh:mm aa" gives "07:05 PM" and "h:mm aa" gives "7:05 PM".
                    if (prefLeadingZero)
                        dateFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                    else
                        dateFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());

                } else {

                    // Same padding rule on the 24-hour clock: "HH:mm" gives "07:05" and "H:mm"
                    // gives "7:05".
                    if (prefLeadingZero)
                        dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    else
                        dateFormat = new SimpleDateFormat("H:mm", Locale.getDefault());

                }

                // The calculator's sunrise and sunset are formatted in the device's default locale
                // and time zone.
                sunriseText = dateFormat.format(calcSun.getSunrise());
                sunsetText = dateFormat.format(calcSun.getSunset());
            }
        }
    }

    /**
     * Na základě měsíce a dne v roce spočte astrologické znamení.
     *
     * @param iMonth Číselná reprezentace měsíce v roce.
     * @param iDay Pořadové číslo dne v daném měsíci.
     * @return String Astrologické znamení v daném datu.
     */
    private String zodiacOf(int iMonth, int iDay) {

        // iMonth is zero-based, so 11 is December and 0 is January. Each branch covers a sign that
        // spans the end of one month and the start of the next, and the day ranges cover every
        // possible day. For example, month index 2 with day 25 fails the first three tests and
        // matches the fourth, giving index 3 and element code 1.
        if ((iMonth == 11 && iDay >= 22 && iDay <= 31) || (iMonth == 0 && iDay >= 1 && iDay <= 19)) {

            // zodiacIndex indexes zodiacImageNames in updateZodiac; zodiacElement is the element
            // code that elementOf takes.
            zodiacIndex = 0;
            // Element codes follow the cycle 2, 3, 4, 1 across the twelve signs in order.
            zodiacElement = 2;
            zodiacDesc = zodiacDescs[0];
            return zodiacValues[0];

        } else if ((iMonth == 0 && iDay >= 20 && iDay <= 31) || (iMonth == 1 && iDay >= 1 && iDay <= 17)) {

            zodiacIndex = 1;
            zodiacElement = 3;
            zodiacDesc = zodiacDescs[1];
            return zodiacValues[1];

        } else if ((iMonth == 1 && iDay >= 18 && iDay <= 29) || (iMonth == 2 && iDay >= 1 && iDay <= 19)) {

            zodiacIndex = 2;
            zodiacElement = 4;
            zodiacDesc = zodiacDescs[2];
            return zodiacValues[2];

        } else if ((iMonth == 2 && iDay >= 20 && iDay <= 31) || (iMonth == 3 && iDay >= 1 && iDay <= 19)) {

            zodiacIndex = 3;
            zodiacElement = 1;
            zodiacDesc = zodiacDescs[3];
            return zodiacValues[3];

        } else if ((iMonth == 3 && iDay >= 20 && iDay <= 30) || (iMonth == 4 && iDay >= 1 && iDay <= 20)) {

            zodiacIndex = 4;
            zodiacElement = 2;
            zodiacDesc = zodiacDescs[4];
            return zodiacValues[4];

        } else if ((iMonth == 4 && iDay >= 21 && iDay <= 31) || (iMonth == 5 && iDay >= 1 && iDay <= 20)) {

            zodiacIndex = 5;
            zodiacElement = 3;
            zodiacDesc = zodiacDescs[5];
            return zodiacValues[5];

        } else if ((iMonth == 5 && iDay >= 21 && iDay <= 30) || (iMonth == 6 && iDay >= 1 && iDay <= 22)) {

            zodiacIndex = 6;
            zodiacElement = 4;
            zodiacDesc = zodiacDescs[6];
            return zodiacValues[6];

        } else if ((iMonth == 6 && iDay >= 23 && iDay <= 31) || (iMonth == 7 && iDay >= 1 && iDay <= 22)) {

            zodiacIndex = 7;
            zodiacElement = 1;
            zodiacDesc = zodiacDescs[7];
            return zodiacValues[7];

        } else if ((iMonth == 7 && iDay >= 23 && iDay <= 31) || (iMonth == 8 && iDay >= 1 && iDay <= 22)) {

            zodiacIndex = 8;
            zodiacElement = 2;
            zodiacDesc = zodiacDescs[8];
            return zodiacValues[8];

        } else if ((iMonth == 8 && iDay >= 23 && iDay <= 30) || (iMonth == 9 && iDay >= 1 && iDay <= 22)) {

            zodiacIndex = 9;
            zodiacElement = 3;
            zodiacDesc = zodiacDescs[9];
            return zodiacValues[9];

        } else if ((iMonth == 9 && iDay >= 23 && iDay <= 31) || (iMonth == 10 && iDay >= 1 && iDay <= 21)) {

            zodiacIndex = 10;
            zodiacElement = 4;
            zodiacDesc = zodiacDescs[10];
            return zodiacValues[10];

        } else if ((iMonth == 10 && iDay >= 22 && iDay <= 30) || (iMonth == 11 && iDay >= 1 && iDay <= 21)) {

            zodiacIndex = 11;
            zodiacElement = 1;
            zodiacDesc = zodiacDescs[11];
            return zodiacValues[11];

        } else {

            // Reached only for a day outside every range. This branch resets zodiacIndex but
            // leaves zodiacDesc and zodiacElement at their previous values.
            zodiacIndex = 0;
            return "-";

        }
    }

    /**
     * Na základě aktuálního roku určí Čínské znamení.
     * Podle zadaného roku určí Čínské znamení a textový popis.
     *
     * @param iYear Aktuální rok.
     * @return String Textový popis daného znamení.
     */
    private String chineseSignOf(int iYear) {

        // Java's % keeps the sign of the dividend, so years before 1900 give a negative remainder
        // and take the "-" branch. For a year 29 after 1900, 29 % 12 = 5 picks index 5.
        int iChinese = (iYear - 1900) % 12;

        // The upper test can never be true after % 12; the "-" branch leaves chineseIndex at its
        // previous value.
        if ((iChinese < 0) || (iChinese > 11)) {

            chineseDesc = "-";
            return "-";

        } else {

            chineseDesc = chineseDescs[iChinese];
            chineseIndex = iChinese;
            return chineseValues[iChinese];

        }
    }

    /**
     * Určí element podle zadaného čísla.
     * Nastaví popis a index daného elementu.
     *
     * @param iZodiac Číselná reprezentace elementu.
     * @return String Informace o daném elementu.
     */
    private String elementOf(int iZodiac) {

        // Codes 1, 2 and 3 map to indexes 0, 1 and 2. Any other code, including 4 and an unset 0,
        // falls to index 3.
        if (iZodiac == 1) {

            elementDesc = elementDescs[0];
            elementIndex = 0;
            return elementValues[0];

        } else if (iZodiac == 2) {

            elementDesc = elementDescs[1];
            elementIndex = 1;
            return elementValues[1];

        } else if (iZodiac == 3) {

            elementDesc = elementDescs[2];
            elementIndex = 2;
            return elementValues[2];

        } else {

            elementDesc = elementDescs[3];
            elementIndex = 3;
            return elementValues[3];

        }
    }

    /**
     * Připraví jednotlivé stránky seznamu pro zobrazení.
     * Podle unikátního ID stránky (0 = astrologie; 1 = informace o Slunci a Měsíci; 2 = kompas; 3 = bouřka;)
     * připraví přislušné prvky pro zobrazení.
     *
     * @param currentView View aktuální stránky seznamu.
     * @param iPos Číselná reprezentace dané stránky.
     */
    private void bindPage(View currentView, int iPos) {

        // Only the fields of the page being bound are replaced. The update methods write through
        // these fields, so a page has to be bound before its update method runs, which
        // instantiateItem does.
        if (iPos == 0) {

            zodiacImage = currentView.findViewById(R.id.imgZodiac);
            zodiacValueText = currentView.findViewById(R.id.txtZodiacValue);
            zodiacDescText = currentView.findViewById(R.id.txtZodiacDesc);
            chineseSignImage = currentView.findViewById(R.id.imgChineseSign);
            chineseSignValueText = currentView.findViewById(R.id.txtChineseSignValue);
            chineseSignDescText = currentView.findViewById(R.id.txtChineseSignDesc);
            elementImage = currentView.findViewById(R.id.imgElement);
            elementValueText = currentView.findViewById(R.id.txtElementValue);
            elementDescText = currentView.findViewById(R.id.txtElementDesc);
            zodiacDateButton = currentView.findViewById(R.id.bttnZodiacDate);
            // Both date buttons and the stopwatch button use the same listener, which tells them
            // apart by comparing the clicked view.
            zodiacDateButton.setOnClickListener(clickListener);

        } else if (iPos == 1) {

            sunriseView = currentView.findViewById(R.id.txtSunrise);
            sunsetView = currentView.findViewById(R.id.txtSunset);

            moonImage = currentView.findViewById(R.id.imgMoon);
            moonValueText = currentView.findViewById(R.id.txtMoonValue);
            moonDescText = currentView.findViewById(R.id.txtMoonDesc);

            dateButton = currentView.findViewById(R.id.bttnDate);
            dateButton.setOnClickListener(clickListener);

        } else if (iPos == 2) {

            compassView = currentView.findViewById(R.id.mycompassview);
            axisXText = currentView.findViewById(R.id.txtX);
            axisYText = currentView.findViewById(R.id.txtY);
            axisZText = currentView.findViewById(R.id.txtZ);
            resolutionText = currentView.findViewById(R.id.txtRes);
            powerText = currentView.findViewById(R.id.txtPower);
            nameText = currentView.findViewById(R.id.txtName);
            maxRangeText = currentView.findViewById(R.id.txtMaxRange);
            vendorText = currentView.findViewById(R.id.txtVendor);
            versionText = currentView.findViewById(R.id.txtVersion);

        } else if (iPos == 3) {

            intervalText = currentView.findViewById(R.id.txtInterval);
            resultText = currentView.findViewById(R.id.txtResult);

            timerButton = currentView.findViewById(R.id.btnTimer);
            timerButton.setOnClickListener(clickListener);

            // Inflating the storm page again puts the stopwatch back into its start state,
            // whatever the button showed before.
            timerReady = true;
        }
    }

    /**
     * Inicializovat uložené globalní nastavení.
     */
    private void loadPreferences() {

        // Assigns the shared preferences field that updateSun also reads later.
        preferences = BaseApplication.getSecurePreferences();

        // Načti technické parametry

        lightTheme = preferences.getBoolean("lightThemeBool", false);
        // lightTheme from storage is passed through NightModeChecker at the end of this method,
        // which can change it before onCreate picks the layouts.
        amPm = preferences.getBoolean("amPmBoolean", false);
        boolean fullscreen = preferences.getBoolean("fullscreenBool", false);

        // Získej souřadnice

        myLatitude = preferences.getFloat("myPosLatFloat", (float) 51.508743);
        // Stored as floats, so the coordinates carry float precision when widened to double.
        myLongitude = preferences.getFloat("myPosLonFloat", (float) -0.116944);

        // Získej texty jednotlivých pojmů

        zodiacValues = getResources().getStringArray(R.array.about_zodiac_value);
        zodiacDescs = getResources().getStringArray(R.array.about_zodiac_desc);
        zodiacImageNames = getResources().getStringArray(R.array.about_zodiac_image);

        chineseValues = getResources().getStringArray(R.array.about_chinese_sign_value);
        chineseDescs = getResources().getStringArray(R.array.about_chinese_sign_desc);
        chineseImageNames = getResources().getStringArray(R.array.about_chinese_sign_image);

        elementValues = getResources().getStringArray(R.array.about_element_value);
        elementImageNames = getResources().getStringArray(R.array.about_element_image);
        elementDescs = getResources().getStringArray(R.array.about_element_desc);

        // The length of titles sets the number of pages in onCreate and supplies each page's tab
        // title.
        titles = getResources().getStringArray(R.array.bonus_titles);

        moonDescs = getResources().getStringArray(R.array.moon_desc);
        moonValues = getResources().getStringArray(R.array.moon_value);

        // Zapni celoobrazovku
        if (fullscreen) {

            // Ukaž celoobrazovku
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // Zapni nočný režim, pokud má být povolen
        NightModeChecker nightModeChecker = new NightModeChecker(getApplicationContext());
        // Runs after all other settings are read, so the theme choice it returns is the value
        // onCreate and the adapter use.
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    /**
     * Inicializuj při prvním otevření.
     */
    private void initOnce() {
        // Any exception inside the first-run updates is caught and ignored, and firstRun is
        // already false by then, so this block runs at most once.
        try {

            if (firstRun) {

                firstRun = false;

                updateSun();
                updateMoon();

                // Called from onCreate before the ViewPager adapter is set.
                showSunMoon(sunriseText, sunsetText);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Inicializuj datumy na aktuální datum.
     */
    private void initToday() {

        // Both date sets start from the same moment, so the astrology page and the sun and moon
        // page show the same day until one of them is changed.
        Calendar today = Calendar.getInstance();

        year = chineseYear = today.get(Calendar.YEAR); // Aktuální rok
        month = zodiacMonth = today.get(Calendar.MONTH); // Aktuální měsíc
        day = zodiacDay = today.get(Calendar.DAY_OF_MONTH); // Aktuální den
    }

    /**
     * Zpracuje kliknutí na položku v Toolbaru.
     * Lze tak i zajistit zpět na hlavní obrazovku.
     *
     * @param item Kliknutá položka.
     * @return boolean Vždy vrátí true.
     */
    private boolean handleHomeItem(MenuItem item) {

        // Returning true for every item marks any toolbar menu click as handled, but only the home
        // item closes the activity.
        if (item.getItemId() == android.R.id.home) {

            finish();
        }

        return true;
    }

    /**
     * Zaregistruj sensor orientace.
     * Zaregistruj si v aplikaci první dostupný sensor orientace.
     */
    private void registerSensor() {

        // TYPE_ORIENTATION is a deprecated Android sensor type. When the device lists none, no
        // listener is registered and the compass page gets no updates.
        sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        List<Sensor> listSensor = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);

        if (listSensor.size() > 0) {

            // SENSOR_DELAY_UI asks for a rate suited to updating the screen.
            sensorManager.registerListener(this, listSensor.get(0), SensorManager.SENSOR_DELAY_UI);
        }
    }

    /**
     * Vstup na dané vybrané obrazovce.
     * Při vstupu na danou obrazovku nastaví zobrazené údaje.
     */
    private class BonusPagerAdapter extends PagerAdapter {

        /**
         * Taken from titles.length, so getPageTitle can index titles for any position the pager
         * asks for.
         */
        private final int pageCount;

        /**
         * Each holds the last view inflated for that page.
         */
        private View compassPage;
        private View sunMoonPage;
        private View zodiacPage;
        private View stormPage;

        public BonusPagerAdapter(int a_pageCount) {

            pageCount = a_pageCount;
        }

        @Override
        public void destroyItem(@NonNull final ViewGroup collection, int position, @NonNull final Object view) {
            // Pages that scroll out of range are removed here and inflated again later by
            // instantiateItem, which rebinds the activity's fields to the new views.
            collection.removeView((View) view);
        }

        @Override
        public int getCount() {
            return (pageCount);
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // POSITION_NONE tells ViewPager that no page keeps its position after
            // notifyDataSetChanged, so all pages are rebuilt.
            return POSITION_NONE;
        }

        @Override
        public CharSequence getPageTitle(int position) {

            return (titles[position]);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull final ViewGroup collection, int position) {
            // The inflated view is itself the page key returned to ViewPager, which
            // isViewFromObject checks by identity.
            final View currentView;

            // Inflating with a null parent means the layout's root layout parameters are not
            // applied; the view is added to the pager afterwards.
            LayoutInflater inflater = (LayoutInflater) collection.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            switch (position) {

                case 0:

                    // Znamení zvěrokruhu
                    currentView = inflater.inflate(lightTheme ? R.layout.white_bonus_zodiac : R.layout.bonus_zodiac, null);
                    zodiacPage = currentView;
                    bindPage(currentView, 0);
                    // The astrology page is filled right after binding, from chineseYear,
                    // zodiacMonth and zodiacDay.
                    updateZodiac();
                    break;

                case 1:

                    // Informace o Slunci a Měsíci
                    currentView = inflater.inflate(lightTheme ? R.layout.white_bonus_sunmoon : R.layout.bonus_sunmoon, null);
                    sunMoonPage = currentView;
                    bindPage(currentView, 1);
                    // Recomputed on every inflation, so returning to this page shows the values
                    // for the currently chosen date.
                    updateSun();
                    updateMoon();
                    showSunMoon(sunriseText, sunsetText);
                    break;

                case 2:

                    // Kompas
                    currentView = inflater.inflate(lightTheme ? R.layout.white_bonus_compass : R.layout.bonus_compass, null);
                    compassPage = currentView;
                    bindPage(currentView, 2);
                    // Registration happens each time this page is inflated, and sets
                    // sensorManager, which onPause and onResume check.
                    registerSensor();
                    break;

                case 3:

                    // Bouřka
                    currentView = inflater.inflate(lightTheme ? R.layout.white_bonus_storm : R.layout.bonus_storm, null);
                    stormPage = currentView;
                    bindPage(currentView, 3);
                    // This page has no data to compute; it only needs its views bound for the
                    // stopwatch.
                    break;

                default:

                    // další části
                    currentView = inflater.inflate(0, null);
                    collection.addView(currentView, 0);
                    return (currentView);
            }

            collection.addView(currentView, 0);
            return (currentView);
        }

        @Override
        public boolean isViewFromObject(@NonNull final View arg0, @NonNull final Object arg1) {

            // Matches because instantiateItem returns the inflated view itself.
            return (arg0 == arg1);
        }
    }

    /**
     * Nastaví Toolbar s tlačítkem zpět.
     */
    private void setupToolbar() {

        Toolbar toolBar = findViewById(R.id.myToolbar);
        // The title is set before setSupportActionBar so the action bar starts with it.
        toolBar.setTitle(getApplicationContext().getResources().getString(R.string.menu_bonus));
        toolBar.inflateMenu(R.menu.menu_empty);
        setSupportActionBar(toolBar);

        if (getSupportActionBar() != null) {

            //noinspection ConstantConditions
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // Toolbar menu clicks go to handleHomeItem, which closes the activity for the home item.
        toolBar.setOnMenuItemClickListener(this::handleHomeItem);

    }

    /**
     * Vykreslení zobrazení pro vybrané datum.
     */
    @SuppressLint("SetTextI18n")
    private void updateZodiac() {

        // Uses the zodiac date set, which is independent of the sun and moon date. zodiacOf and
        // chineseSignOf must run before the image lookups, because they set zodiacIndex and
        // chineseIndex.
        if (chineseYear != 0) {

            zodiacValueText.setText(zodiacOf(zodiacMonth, zodiacDay));
            zodiacDescText.setText(zodiacDesc);

            chineseSignValueText.setText(chineseSignOf(chineseYear));
            chineseSignDescText.setText(chineseDesc);

            // zodiacElement here is the code just written by the zodiacOf call above, so the
            // element matches the shown sign.
            elementValueText.setText(elementOf(zodiacElement));
            elementDescText.setText(elementDesc);

            // Image names come from string arrays and are resolved to drawable ids at runtime.
            int imgZodiacID = getResources().getIdentifier(zodiacImageNames[zodiacIndex], "drawable", getPackageName());
            int imgChineseID = getResources().getIdentifier(chineseImageNames[chineseIndex], "drawable", getPackageName());
            int imgElementID = getResources().getIdentifier(elementImageNames[elementIndex], "drawable", getPackageName());

            zodiacImage.setImageResource(imgZodiacID);
            chineseSignImage.setImageResource(imgChineseID);
            elementImage.setImageResource(imgElementID);

            // Shows only day and month, as the zodiac depends on neither the year nor the Chinese
            // sign; month index 2 with day 25 shows "25.3".
            zodiacDateButton.setText(getResources().getString(R.string.date) + ": " + zodiacDay + "." + (zodiacMonth + 1));
        } else {

            zodiacDateButton.setText(getResources().getString(R.string.date) + ": --.--");
        }
    }

    /**
     * Zobraz údaje z příslušného sensoru.
     * Údaje, které jsou k dispozici o daném sensoru orientace, jsou zobrazeny
     * s texty, které přísluší dané obrazovce.
     *
     * @param event Informace o Sensoru.
     */
    @SuppressLint("SetTextI18n")
    private void showSensorInfo(SensorEvent event) {

        // For the orientation sensor the three values are read as the X, Y and Z axes; the
        // remaining lines show fixed sensor properties.
        axisXText.setText(getResources().getString(R.string.axisX) + ": " + event.values[0]);
        axisYText.setText(getResources().getString(R.string.axisY) + ": " + event.values[1]);
        axisZText.setText(getResources().getString(R.string.axisZ) + ": " + event.values[2]);
        resolutionText.setText(getResources().getString(R.string.resolution) + ": " + event.sensor.getResolution());
        // getPower reports current draw in milliamperes, hence the suffix.
        powerText.setText(getResources().getString(R.string.power) + ": " + event.sensor.getPower() + "mA");
        nameText.setText(getResources().getString(R.string.name) + ": " + event.sensor.getName());
        maxRangeText.setText(getResources().getString(R.string.max_range) + ": " + event.sensor.getMaximumRange());
        vendorText.setText(getResources().getString(R.string.vendor) + ": " + event.sensor.getVendor());
        versionText.setText(getResources().getString(R.string.sensor_version) + ": " + event.sensor.getVersion());
    }

    /**
     * Zpracuje kliknutí na tlačítka výběru data a stopek.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @SuppressLint({"SimpleDateFormat", "SetTextI18n"})
        @Override
        public void onClick(View v) {

            // Both date dialogs inflate the same layout, chosen by theme. They differ only in
            // which date set they start from and write back to.
            if (v.equals(dateButton)) {

                View dialogView = LayoutInflater.from(Activity_Bonus.this).inflate(!lightTheme ? R.layout.dialog_date : R.layout.white_dialog_date, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Bonus.this);
                dialogBuilder.setView(dialogView);

                final TextView txtTitle = dialogView.findViewById(R.id.txtTitle);
                final Button btnOk = dialogView.findViewById(R.id.btnOk);
                final Button btnCancel = dialogView.findViewById(R.id.btnCancel);

                final DatePicker datePicker = dialogView.findViewById(R.id.datePicker);

                dialogBuilder.setCancelable(true);
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                txtTitle.setText(getResources().getString(R.string.dialog_set));

                // The picker opens on the current sun and moon date; month is zero-based for both
                // Calendar and DatePicker.
                datePicker.init(year, month, day, null);

                btnOk.setOnClickListener(v1 -> onSunMoonDatePicked(datePicker, alertDialog, v1));

                // Cancel only closes the dialog, so the previous date stays in place.
                btnCancel.setOnClickListener(v12 -> alertDialog.cancel());

            } else if (v.equals(zodiacDateButton)) {

                View dialogView = LayoutInflater.from(Activity_Bonus.this).inflate(!lightTheme ? R.layout.dialog_date : R.layout.white_dialog_date, null);
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(Activity_Bonus.this);
                dialogBuilder.setView(dialogView);

                final TextView txtTitle = dialogView.findViewById(R.id.txtTitle);
                final Button btnOk = dialogView.findViewById(R.id.btnOk);
                final Button btnCancel = dialogView.findViewById(R.id.btnCancel);

                final DatePicker datePicker = dialogView.findViewById(R.id.datePicker);

                dialogBuilder.setCancelable(true);
                final AlertDialog alertDialog = dialogBuilder.create();
                alertDialog.show();

                txtTitle.setText(getResources().getString(R.string.dialog_set));

                // Starts from the astrology date set, where chineseYear holds the year.
                datePicker.init(chineseYear, zodiacMonth, zodiacDay, null);

                btnOk.setOnClickListener(v13 -> onZodiacDatePicked(datePicker, alertDialog, v13));

                btnCancel.setOnClickListener(v14 -> alertDialog.cancel());

            } else if (v.equals(timerButton)) {

                // Shows the wall-clock times of the start and stop clicks; amPm was fixed when the
                // activity was created.
                DateFormat df;

                if (amPm)
                    df = new SimpleDateFormat("hh:mm:ss aa", Locale.getDefault());
                else
                    df = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

                if (timerReady) {

                    timerReady = false;
                    // The start time is kept for the stopping click, which subtracts it.
                    timerStart = Calendar.getInstance();
                    timerButton.setText(R.string.timer_stop);
                    intervalText.setText(df.format(timerStart.getTime()));
                    resultText.setText("---");

                } else {

                    timerReady = true;
                    Calendar timerEnd = Calendar.getInstance();
                    timerButton.setText(R.string.timer_start);
                    // The interval text shows both clock times joined by " - ".
                    intervalText.setText(df.format(timerStart.getTime()) + " - " + df.format(timerEnd.getTime()));
                    // Elapsed milliseconds are cut to whole seconds and then divided by five with
                    // integer division, as sound travels about one mile in five seconds. For
                    // example, 12.8 s gives 12 s, then 2 mi, then 3 km (2 × 1.609344 = 3.22,
                    // truncated).
                    int distanceMiles = (int) ((timerEnd.getTime().getTime() - timerStart.getTime().getTime()) / 1000) / 5;
                    // The kilometre figure is truncated toward zero by the int cast.
                    resultText.setText(distanceMiles + " mi, " + ((int) (distanceMiles * 1.609344)) + " km");

                }
            }
        }

        /**
         * Převezme datum zvoleného pro zvěrokruh a obnoví zobrazení znamení.
         */
        private void onZodiacDatePicked(DatePicker datePicker, AlertDialog alertDialog, View view12) {
            // Writes only the astrology date set, so the sun and moon page keeps its date.
            chineseYear = datePicker.getYear();
            zodiacMonth = datePicker.getMonth();
            zodiacDay = datePicker.getDayOfMonth();
            updateZodiac();
            // The dialog closes only after the page has been redrawn with the new date.
            alertDialog.cancel();
        }

        /**
         * Převezme datum zvolené pro Slunce a Měsíc a obnoví zobrazené údaje.
         */
        private void onSunMoonDatePicked(DatePicker datePicker, AlertDialog alertDialog, View view1) {
            // Writes only the sun and moon date set, so the astrology page keeps its date.
            year = datePicker.getYear();
            month = datePicker.getMonth();
            day = datePicker.getDayOfMonth();
            // updateSun and updateMoon refresh sunriseText, sunsetText and the moon views, and
            // showSunMoon then puts the times and date on screen, so this order is needed.
            updateSun();
            updateMoon();
            showSunMoon(sunriseText, sunsetText);
            alertDialog.cancel();
        }
    };

    /**
     * Zobrazení hlavních údajů o Slunci a Měsíci.
     * Zajištění, aby čas východu a západu Slunce a také datum, jež slouží
     * pro výpočet fáze měsíce, je správně zobrazeno na obrazovce.
     */
    @SuppressLint("SetTextI18n")
    private void showSunMoon(String a_sunrise, String a_sunset) {

        // The times are passed in rather than read from fields, but every caller passes
        // sunriseText and sunsetText.
        sunriseView.setText(a_sunrise);
        sunsetView.setText(a_sunset);

        // Shows day, month and year with a one-based month: day 5 with month index 2 gives "5.3."
        // followed by the year.
        if (year != 0)
            dateButton.setText(getResources().getString(R.string.date) + ": " + day + "." + (month + 1) + "." + year);
        else
            dateButton.setText(getResources().getString(R.string.date) + ": --.--.----");
    }

    /**
     * Accuracy changes are ignored; SensorEventListener requires the method.
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Tvorba aplikace v rámci zobrazení na obrazovce.
     * Inicializace atypických prostředků (zobrazených bonusů).
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {

        // loadPreferences must run before the theme and layout are chosen, because it decides
        // lightTheme and sets the fullscreen flag, which has to come before setContentView.
        super.onCreate(savedInstanceState);

        // Načti uložené parametry
        loadPreferences();

        // Zobraz stránku
        if (lightTheme) {

            // Světlý režim
            setTheme(R.style.AppTheme_white);
            // setTheme has to come before setContentView so the inflated views take the chosen
            // style.
            setContentView(R.layout.white_activity_bonus);

        } else {

            // Tmavý režim
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_bonus);

        }

        // Nastav a inicializuj Toolbar
        setupToolbar();

        // Nastav aktuální datum
        initToday();

        // Inicializuj prvky po prvním spuštění
        initOnce();

        // Připrav ViewPagera
        BonusPagerAdapter bonusPagerAdapter = new BonusPagerAdapter(titles.length);
        ViewPager viewPager = findViewById(R.id.viewpager);
        viewPager.setAdapter(bonusPagerAdapter);
        // A 1-pixel gap between pages, filled with a divider drawable that matches the theme.
        viewPager.setPageMargin(1);

        if (lightTheme)
            viewPager.setPageMarginDrawable(R.drawable.white_viewpager_delimiter);
        else
            viewPager.setPageMarginDrawable(R.drawable.viewpager_delimiter);

    }

    /**
     * Vytvoření menu v Toolbaru.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Vlož položky do "Back" Toolbaru
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        // The menu adds no items; returning true lets the toolbar show it.
        return true;
    }

    /**
     * Pozastavení aktivity.
     * Odregistruje posluchače sensoru.
     */
    @Override
    public void onPause() {

        // sensorManager is set only once the compass page has been inflated.
        if (sensorManager != null)
            sensorManager.unregisterListener(this);

        // Unregistering before super.onPause stops sensor updates while the activity is not in the
        // foreground.
        super.onPause();
    }

    /**
     * Obnovení aktivity.
     * Znovu zaregistruje posluchače sensoru.
     */
    @Override
    public void onResume() {

        // Registering again only after the compass page has been shown matches onPause, which
        // unregisters only in that case.
        super.onResume();

        // sensorManager is set only once the compass page has been inflated.
        if (sensorManager != null)
            registerSensor();
    }

    /**
     * Zničení aktivity.
     * Před zničením odregistruje posluchače sensoru.
     */
    @Override
    public void onDestroy() {

        // sensorManager is still null if the compass page was never shown; the try keeps that case
        // from stopping the call to super.onDestroy.
        try {

            sensorManager.unregisterListener(this);

        } catch (Exception e) {

        }

        super.onDestroy();

    }

    /**
     * Zpracuje výběr položky menu.
     * Tlačítko zpět ukončí aktivitu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The back arrow closes the activity; other items go to the superclass.
        if (item.getItemId() == android.R.id.home) {

            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {

        try {

            // For the orientation sensor, values[0] is the azimuth in degrees. Math.round turns
            // 123.6 into 124, which is stored again as a float.
            float bearing = Math.round(event.values[0]);
            // The needle is turned before the text fields are rewritten, so an error in
            // showSensorInfo still leaves the needle updated.
            compassView.setDegrees(bearing);
            showSensorInfo(event);

        } catch (Exception e) {

            // On any error the needle is set back to 0 degrees.
            e.printStackTrace();
            compassView.setDegrees(0);

        }
    }

}
