/*
 * Shows the cached current weather for the selected location, along with sunrise and sunset times
 * and zodiac, Chinese sign and element entries for today's date. onCreate reads preferences to
 * pick the light or dark layout and loads the sign and element string arrays. Each onResume binds
 * the views again and calls refreshWeather, which reloads preferences and reads the cache for the
 * stored location id. It then derives the feels-like, dew point, speed of sound and vapour
 * pressure strings, fills the sun-times block and then the main block. The zodiac lookup sets the
 * element index and description fields that the element lookup and the tap dialogs read later, so
 * these calls depend on their order.
 */
package talravex.jan.UNIWeather.activities;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import forecast.WeatherFormatter;
import forecast.WeatherCacheReader;

import astro.NightModeChecker;
import astro.SunTimesCalculator;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

public class Activity_Current extends BaseActivity {

    //variables
    private WeatherFormatter formatter;

    private String latitude;
    private String longitude;
    /**
     * Pattern array chosen by the am/pm and leading-zero preferences; dateFormatPosition indexes
     * into it when the update time is shown.
     */
    private String[] dateFormats;
    private String cityName;
    private String locationId;

    /**
     * Icon set name handed to the formatter to pick the weather icon, read from preferences with a
     * default of "smil".
     */
    private String iconSet;

    /**
     * Value and description arrays come in pairs from resources, and entries at the same index
     * belong together; the indexes come from getZodiac, getChineseSign and getElement.
     */
    private String[] zodiacValues;
    private String[] chineseSignValues;
    private String[] elementValues;
    private String[] zodiacDescriptions;
    private String[] elementDescriptions;
    private String[] chineseSignDescriptions;

    private int dateFormatPosition;
    private int temperatureUnit;
    private int windUnit;
    private int pressureUnit;

    /**
     * Today's date as captured the last time preferences were loaded; month is zero-based, as
     * Calendar returns it.
     */
    private int year;
    private int month;
    private int dayOfMonth;
    /**
     * Set by getZodiac as a side effect and read by getElement; it stays 0 until a zodiac branch
     * matches, and getElement maps 0 to its last entry.
     */
    private int elementIndex;

    private boolean showZodiac;

    private float temperature;
    private float windSpeed;
    private float pressure;

    /**
     * Strings derived and formatted in refreshWeather before displayWeather copies them into the
     * views.
     */
    private String chillValue;
    private String dewValue;
    private String vaporPressureValue;
    private String speedOfSoundValue;

    /**
     * Dialog texts filled as side effects of the sign lookups or of showSunTimes, then shown when
     * the matching row is tapped.
     */
    private String zodiacDescription;
    private String chineseSignDescription;
    private String elementDescription;
    private String sunriseDetails;
    private String sunsetDetails;

    private LinearLayout sunriseSunsetLayout;
    private LinearLayout sunriseLayout;
    private LinearLayout sunsetLayout;
    private LinearLayout fullLayout;
    private LinearLayout zodiacLayout;
    private LinearLayout showZodiacLayout;
    private LinearLayout chineseSignLayout;
    private LinearLayout elementLayout;

    private TextView updateText;
    private TextView updateDayText;
    private TextView temperatureDescriptionText;
    private TextView humidityText;
    private TextView pressureText;
    private TextView temperatureText;
    private TextView chillText;
    private TextView windText;
    private TextView dewText;
    private TextView vaporPressureText;
    private TextView zodiacText;
    private TextView chineseSignText;
    private TextView elementText;
    private TextView speedOfSoundText;
    private TextView sunriseText;
    private TextView sunsetText;
    private TextView civilSunriseText;
    private TextView civilSunsetText;

    private ImageView nowImage;
    private ImageView windImage;

    /**
     * Cache reader for the current location, replaced on every refresh that finds cached data.
     */
    private WeatherCacheReader weatherData;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Preferences must be read before setContentView because they decide the theme and layout,
        // and the toolbar title comes from cityName read here.
        loadPreferences();

        //kontrola ci sa ma pouzit biela tema
        if (lightTheme) {
            setTheme(R.style.AppTheme_white);
            setContentView(R.layout.white_activity_current);
        } else {
            setTheme(R.style.AppTheme);
            setContentView(R.layout.activity_current);
        }

        setupToolbar();

        // The sign arrays are loaded once here; every later lookup indexes into them.
        loadArrays();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_empty, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The up arrow closes this screen; other items fall through to the default handling.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();
        // refreshWeather writes text and visibility on these views, so they have to be looked up
        // first.
        bindViews();
        refreshWeather();
    }

    /**
     * Looks up by id every view this screen writes to; it works on whichever of the two layouts
     * onCreate set, so both layouts need these ids.
     */
    private void bindViews() {
        sunriseSunsetLayout = findViewById(R.id.layoutSunriseSunset);
        sunriseLayout = findViewById(R.id.layoutSunrise);
        sunsetLayout = findViewById(R.id.layoutSunset);

        sunriseText = findViewById(R.id.txtSunriseValue);
        sunsetText = findViewById(R.id.txtSunsetValue);
        civilSunriseText = findViewById(R.id.txtCivilSunriseValue);
        civilSunsetText = findViewById(R.id.txtCivilSunsetValue);
        fullLayout = findViewById(R.id.layoutFull);
        zodiacLayout = findViewById(R.id.layoutZodiac);
        showZodiacLayout = findViewById(R.id.layoutShowZodiac);
        chineseSignLayout = findViewById(R.id.layoutChineseSign);
        elementLayout = findViewById(R.id.layoutElement);
        updateText = findViewById(R.id.txtUpdate);
        updateDayText = findViewById(R.id.txtUpdateDay);
        nowImage = findViewById(R.id.imgNow);
        windImage = findViewById(R.id.imgWind);
        temperatureText = findViewById(R.id.txtTempNumber);
        temperatureDescriptionText = findViewById(R.id.txtTempText);
        chillText = findViewById(R.id.txtChillValue);
        humidityText = findViewById(R.id.txtHumidityValue);
        pressureText = findViewById(R.id.txtPressureValue);
        windText = findViewById(R.id.txtWindValue);
        dewText = findViewById(R.id.txtDewValue);
        vaporPressureText = findViewById(R.id.txtVaporPressureValue);
        zodiacText = findViewById(R.id.txtZodiacValue);
        chineseSignText = findViewById(R.id.txtChineseSignValue);
        elementText = findViewById(R.id.txtElementValue);
        speedOfSoundText = findViewById(R.id.txtSpeedSoundValue);
    }

    private void loadArrays() {
        zodiacValues = getResources().getStringArray(R.array.about_zodiac_value);
        zodiacDescriptions = getResources().getStringArray(R.array.about_zodiac_desc);
        chineseSignValues = getResources().getStringArray(R.array.about_chinese_sign_value);
        chineseSignDescriptions = getResources().getStringArray(R.array.about_chinese_sign_desc);
        elementValues = getResources().getStringArray(R.array.about_element_value);
        elementDescriptions = getResources().getStringArray(R.array.about_element_desc);
    }

    /**
     * Reads display settings, the selected location and its coordinates, then picks a date-format
     * array and records today's date. It runs in onCreate and again on each refresh, so unit and
     * location changes are picked up, while the layout chosen in onCreate stays.
     */
    private void loadPreferences() {
        preferences = BaseApplication.getSecurePreferences();
        lightTheme = preferences.getBoolean("lightThemeBool", false);
        showZodiac = preferences.getBoolean("showZodiacBoolean", true);
        temperatureUnit = preferences.getInt("selectedTempInt", -1);
        windUnit = preferences.getInt("selectedWindInt", -1);
        pressureUnit = preferences.getInt("selectedPressureInt", -1);
        locationId = preferences.getString("selectedIdentificatorString", "MyPos");
        cityName = preferences.getString("selectedCityString", getResources().getString(R.string.my_position));
        // Coordinate keys are prefixed with the location id, so each saved location keeps its own
        // pair; "-" marks a missing value and makes showSunTimes hide its block.
        longitude = preferences.getString(locationId + "selectedCityLongitudeString", "-");
        latitude = preferences.getString(locationId + "selectedCityLatitudeString", "-");
        iconSet = preferences.getString("weatherIdentificatorString", "smil");
        dateFormatPosition = preferences.getInt("selectedDateFormatPositionInt", 0);


        boolean isAmPmEnabled = preferences.getBoolean("amPmBoolean", false);
        boolean isLeadingZeroEnabled = preferences.getBoolean("leadingZeroBoolean", true);

        // Four arrays cover the four combinations of am/pm and leading zero.
        if (isAmPmEnabled) {
            dateFormats = isLeadingZeroEnabled
                    ? getResources().getStringArray(R.array.date_format_ampm_values)
                    : getResources().getStringArray(R.array.date_format_ampm_nolead_values);
        } else {
            dateFormats = isLeadingZeroEnabled
                    ? getResources().getStringArray(R.array.date_format_values)
                    : getResources().getStringArray(R.array.date_format_nolead_values);
        }

        // The date is taken once per load and feeds both the zodiac lookups and the sun-time
        // calculation.
        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // The night-mode check may override the stored theme choice; the wind icon suffix follows
        // its result.
        NightModeChecker nightModeChecker = new NightModeChecker(this);
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    /**
     * Reloads settings and, if a cache exists for the location, reads it and fills the screen;
     * without a cache the block is hidden and the user is asked to download data.
     */
    public void refreshWeather() {

        try {
            loadPreferences();

            // A per-location flag, keyed by "current" plus the location id, tells whether cached
            // data was stored.
            boolean cacheExists = preferences.getBoolean("current" + locationId, false);

            if (cacheExists) {
                weatherData = new WeatherCacheReader(this, locationId);
                weatherData.load();
                formatter = new WeatherFormatter(this);

                // Raw cache strings become rounded floats; wind speed is the one parsed with the
                // second argument set to true.
                temperature = formatter.parseRoundedFloat(weatherData.getTemperature(), false);
                float humidity = formatter.parseRoundedFloat(weatherData.getHumidity(), false);
                pressure = formatter.parseRoundedFloat(weatherData.getBaroPressure(), false);
                float dewPoint = formatter.parseRoundedFloat(weatherData.getDewPoint(), false);
                windSpeed = formatter.parseRoundedFloat(weatherData.getWindSpeed(), true);

                // Derived values are formatted here in the user's units, so displayWeather only
                // has to copy strings.
                chillValue = formatter.formatFeelsLike(temperature, windSpeed, humidity, temperatureUnit);
                dewValue = formatter.formatTemperature(dewPoint, temperatureUnit);
                speedOfSoundValue = formatter.formatSpeedOfSound(temperature, windUnit);
                vaporPressureValue = formatter.formatSaturationVapourPressure(temperature, pressureUnit);

                // Sun times are filled before the main block; a malformed coordinate string throws
                // from parseDouble and lands in the catch below, hiding everything.
                showSunTimes();

                displayWeather();
                // Listeners are attached after displayWeather, so the lookups there have already
                // set the descriptions before any tap.
                setupClickListeners();

            } else {
                fullLayout.setVisibility(View.GONE);
                showToast(R.string.download_data);
            }
        } catch (Exception e) {
            // Failures while reading the cache are logged, and the block is hidden rather than
            // left showing what it showed before.
            e.printStackTrace();
            fullLayout.setVisibility(View.GONE);
        }
    }


    /**
     * Writes cached and derived values into the views and makes the block visible; any exception,
     * including an out-of-range date-format position, hides the block instead.
     */
    private void displayWeather() {

        try {
            updateText.setText(formatter.formatTimeOrDate(weatherData.getIso8601(), dateFormats[dateFormatPosition], false));
            updateDayText.setText(formatter.formatWeekday(weatherData.getIso8601()));
            temperatureText.setText(formatter.formatTemperature(temperature, temperatureUnit));
            temperatureDescriptionText.setText(weatherData.getDescription());
            chillText.setText(chillValue);
            dewText.setText(dewValue);
            vaporPressureText.setText(vaporPressureValue);
            humidityText.setText(weatherData.getHumidity() + "%");
            pressureText.setText(formatter.formatPressure(pressure, pressureUnit));
            windText.setText(formatter.formatWindSpeed(windSpeed, windUnit) + ", " + weatherData.getWindShort());
            // getZodiac must run before getElement two lines down, because it sets elementIndex.
            zodiacText.setText(getZodiac(month, dayOfMonth));
            chineseSignText.setText(getChineseSign(year));
            elementText.setText(getElement(elementIndex));
            speedOfSoundText.setText(speedOfSoundValue);
            nowImage.setImageResource(formatter.getWeatherIconResId(weatherData.getIcon(), iconSet));
            fullLayout.setVisibility(View.VISIBLE);

            // The wind direction string is parsed, rounded, mapped to a drawable name, suffixed
            // "_white" for the light theme and resolved by name; this runs after the block is made
            // visible, so a parse failure here hides it again in the catch.
            windImage.setImageResource(getResources().getIdentifier(formatter.getWindDirectionIcon(formatter.roundValue(Float.parseFloat(weatherData.getWindDir()), false)) + (lightTheme ? "_white" : ""), "drawable", getPackageName()));

        } catch (Exception e) {
            fullLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The zodiac row container follows the show-zodiac preference; tapping a sign row opens a
     * dialog with its value and description.
     */
    private void setupClickListeners() {
        showZodiacLayout.setVisibility(showZodiac ? View.VISIBLE : View.GONE);
        zodiacLayout.setOnClickListener(this::onZodiacClick);
        chineseSignLayout.setOnClickListener(this::onChineseSignClick);
        elementLayout.setOnClickListener(this::onElementClick);
    }


    /**
     * Maps a zero-based month and a day to one of twelve entries by date range, storing that
     * entry's description and an element index from 1 to 4 as side effects. For example, 25 March
     * is month 2, day 25: it fails the first three tests and matches the fourth, giving entry 3
     * and element index 1. If no range matches, "-" is returned and the previous index and
     * description stay.
     */
    private String getZodiac(int month, int dayOfMonth) {
        if ((month == 11 && dayOfMonth >= 22 && dayOfMonth <= 31) || (month == 0 && dayOfMonth >= 1 && dayOfMonth <= 19)) {
            elementIndex = 2;
            zodiacDescription = zodiacDescriptions[0];
            return zodiacValues[0];
        } else if ((month == 0 && dayOfMonth >= 20 && dayOfMonth <= 31) || (month == 1 && dayOfMonth >= 1 && dayOfMonth <= 17)) {
            elementIndex = 3;
            zodiacDescription = zodiacDescriptions[1];
            return zodiacValues[1];
        } else if ((month == 1 && dayOfMonth >= 18 && dayOfMonth <= 29) || (month == 2 && dayOfMonth >= 1 && dayOfMonth <= 19)) {
            elementIndex = 4;
            zodiacDescription = zodiacDescriptions[2];
            return zodiacValues[2];
        } else if ((month == 2 && dayOfMonth >= 20 && dayOfMonth <= 31) || (month == 3 && dayOfMonth >= 1 && dayOfMonth <= 19)) {
            elementIndex = 1;
            zodiacDescription = zodiacDescriptions[3];
            return zodiacValues[3];
        } else if ((month == 3 && dayOfMonth >= 20 && dayOfMonth <= 30) || (month == 4 && dayOfMonth >= 1 && dayOfMonth <= 20)) {
            elementIndex = 2;
            zodiacDescription = zodiacDescriptions[4];
            return zodiacValues[4];
        } else if ((month == 4 && dayOfMonth >= 21 && dayOfMonth <= 31) || (month == 5 && dayOfMonth >= 1 && dayOfMonth <= 20)) {
            elementIndex = 3;
            zodiacDescription = zodiacDescriptions[5];
            return zodiacValues[5];
        } else if ((month == 5 && dayOfMonth >= 21 && dayOfMonth <= 30) || (month == 6 && dayOfMonth >= 1 && dayOfMonth <= 22)) {
            elementIndex = 4;
            zodiacDescription = zodiacDescriptions[6];
            return zodiacValues[6];
        } else if ((month == 6 && dayOfMonth >= 23 && dayOfMonth <= 31) || (month == 7 && dayOfMonth >= 1 && dayOfMonth <= 22)) {
            elementIndex = 1;
            zodiacDescription = zodiacDescriptions[7];
            return zodiacValues[7];
        } else if ((month == 7 && dayOfMonth >= 23 && dayOfMonth <= 31) || (month == 8 && dayOfMonth >= 1 && dayOfMonth <= 22)) {
            elementIndex = 2;
            zodiacDescription = zodiacDescriptions[8];
            return zodiacValues[8];
        } else if ((month == 8 && dayOfMonth >= 23 && dayOfMonth <= 30) || (month == 9 && dayOfMonth >= 1 && dayOfMonth <= 22)) {
            elementIndex = 3;
            zodiacDescription = zodiacDescriptions[9];
            return zodiacValues[9];
        } else if ((month == 9 && dayOfMonth >= 23 && dayOfMonth <= 31) || (month == 10 && dayOfMonth >= 1 && dayOfMonth <= 21)) {
            elementIndex = 4;
            zodiacDescription = zodiacDescriptions[10];
            return zodiacValues[10];
        } else if ((month == 10 && dayOfMonth >= 22 && dayOfMonth <= 30) || (month == 11 && dayOfMonth >= 1 && dayOfMonth <= 21)) {
            elementIndex = 1;
            zodiacDescription = zodiacDescriptions[11];
            return zodiacValues[11];
        }
        return "-";
    }

    private String getChineseSign(int year) {
        // The index is the year's offset from 1900 modulo 12, so 2024 gives 124 % 12 = 4; a
        // negative remainder, as for 1896, falls through to "-".
        int signIndex = (year - 1900) % 12;
        if (signIndex >= 0 && signIndex <= 11) {
            chineseSignDescription = chineseSignDescriptions[signIndex];
            return chineseSignValues[signIndex];
        }
        chineseSignDescription = "-";
        return "-";
    }

    /**
     * Element index 1, 2 and 3 map to array entries 0, 1 and 2; any other value, including 4 and
     * the initial 0, maps to entry 3.
     */
    private String getElement(int elementIndex) {
        if (elementIndex == 1) {
            elementDescription = elementDescriptions[0];
            return elementValues[0];
        } else if (elementIndex == 2) {
            elementDescription = elementDescriptions[1];
            return elementValues[1];
        } else if (elementIndex == 3) {
            elementDescription = elementDescriptions[2];
            return elementValues[2];
        } else {
            elementDescription = elementDescriptions[3];
            return elementValues[3];
        }
    }

    /**
     * cityName must already be loaded because it becomes the title; menu clicks go to
     * onHomeSelected.
     */
    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.myToolbar);
        toolbar.setTitle(cityName);
        toolbar.inflateMenu(R.menu.menu_empty);
        toolbar.setOnMenuItemClickListener(this::onHomeSelected);
    }

    /**
     * Returns true for every item, so the toolbar treats each click as handled.
     */
    private boolean onHomeSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return true;
    }

    /**
     * Repeats the lookup so the description field is current when the dialog reads it; the Chinese
     * sign and element handlers work the same way, and the element one uses the index from the
     * last zodiac lookup.
     */
    private void onZodiacClick(View view) {
        showDialog(getZodiac(month, dayOfMonth), zodiacDescription);
    }

    private void onChineseSignClick(View view) {
        showDialog(getChineseSign(year), chineseSignDescription);
    }

    private void onElementClick(View view) {
        showDialog(getElement(elementIndex), elementDescription);
    }

    /**
     * This handler and the sunset one are attached only in showSunTimes, once both times exist, so
     * the details text they show has already been built.
     */
    private void onSunriseClick(View view) {
        showDialog(getResources().getString(R.string.current_sunrise), sunriseDetails);
    }

    private void onSunsetClick(View view) {
        showDialog(getResources().getString(R.string.current_sunset), sunsetDetails);
    }


    /**
     * Computes sun times for today at the stored coordinates and fills the sunrise and sunset
     * rows, or hides the block when a coordinate is missing or sunrise or sunset is not available.
     */
    private void showSunTimes() {

        if (latitude.equals("-") || longitude.equals("-")) {
            sunriseSunsetLayout.setVisibility(View.GONE);
        } else {
            // The calculator receives longitude before latitude, and the month as Calendar's
            // zero-based value.
            SunTimesCalculator sunCalc = new SunTimesCalculator(dayOfMonth, month, year, Double.parseDouble(longitude), Double.parseDouble(latitude));

            // All four computations run before any validity flag is read.
            sunCalc.computeOfficialTimes();
            sunCalc.computeCivilTimes();
            sunCalc.computeNauticalTimes();
            sunCalc.computeAstroTimes();


            // The non-short-circuit & evaluates both checks. The rows need both sunrise and
            // sunset, while nautical and astronomical times are optional and shown as "-" when
            // missing.
            boolean hasSunTimes = sunCalc.isSunriseValid() & sunCalc.isSunsetValid();
            boolean hasNauticalDawn = sunCalc.isNauticalDawnValid();
            boolean hasNauticalDusk = sunCalc.isNauticalDuskValid();
            boolean hasAstroDawn = sunCalc.isAstroDawnValid();
            boolean hasAstroDusk = sunCalc.isAstroDuskValid();

            if (hasSunTimes) {

                // The same preferences that chose the date formats also decide the clock pattern
                // here.
                boolean amPm = preferences.getBoolean("amPmBoolean", false);
                boolean leadingZero = preferences.getBoolean("leadingZeroBoolean", true);


                String format;

                // hh is the 1-12 hour used with am/pm, and HH the 0-23 hour. A single h or H drops
                // the leading zero. For 19:05, "hh:mm aa" gives "07:05 PM" and "H:mm" gives
                // "19:05"; for 7:05, "H:mm" gives "7:05".
                if (amPm) {
                    format = leadingZero ? "hh:mm aa" : "h:mm aa";
                } else {
                    format = leadingZero ? "HH:mm" : "H:mm";
                }
                SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());


                sunriseText.setText(sdf.format(sunCalc.getSunrise()));
                sunsetText.setText(sdf.format(sunCalc.getSunset()));
                civilSunriseText.setText(sdf.format(sunCalc.getCivilDawn()));
                civilSunsetText.setText(sdf.format(sunCalc.getCivilDusk()));

                // Each details text holds four lines separated by newlines, from official to
                // astronomical times, for the tap dialogs.
                sunriseDetails = getResources().getString(R.string.current_sunrise) + " - " + sdf.format(sunCalc.getSunrise()) + "\n"
                        + getResources().getString(R.string.civil_sunrise) + " - " + sdf.format(sunCalc.getCivilDawn()) + "\n"
                        + getResources().getString(R.string.nautical_sunrise) + " - " + (hasNauticalDawn ? sdf.format(sunCalc.getNauticalDawn()) : "-") + "\n"
                        + getResources().getString(R.string.astro_sunrise) + " - " + (hasAstroDawn ? sdf.format(sunCalc.getAstroDawn()) : "-");
                sunsetDetails = getResources().getString(R.string.current_sunset) + " - " + sdf.format(sunCalc.getSunset()) + "\n"
                        + getResources().getString(R.string.civil_sunset) + " - " + sdf.format(sunCalc.getCivilDusk()) + "\n"
                        + getResources().getString(R.string.nautical_sunset) + " - " + (hasNauticalDusk ? sdf.format(sunCalc.getNauticalDusk()) : "-") + "\n"
                        + getResources().getString(R.string.astro_sunset) + " - " + (hasAstroDusk ? sdf.format(sunCalc.getAstroDusk()) : "-");
                sunriseLayout.setOnClickListener(this::onSunriseClick);
                sunsetLayout.setOnClickListener(this::onSunsetClick);
                sunriseSunsetLayout.setVisibility(View.VISIBLE);
            } else {
                sunriseSunsetLayout.setVisibility(View.GONE);
            }
        }
    }
}
