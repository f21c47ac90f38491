/*
 * Shows the selected city's current conditions, a horizontal strip of upcoming hourly values, and
 * sunrise and sunset times, all built from stored weather data gated by per-city preference flags.
 * onCreateView reads preferences to choose the light or dark layout, binds and styles the views,
 * then calls loadWeather, which the host can also call again later. loadWeather rereads
 * preferences, loads the current conditions and the short hourly forecast, computes sun times,
 * trims past hours and hands everything to populateViews. The fields are shared state filled in
 * that order: populateViews relies on converter, forecastData, timeFormat and sunCalculator having
 * been set by the earlier steps. Any failure hides the whole content layout rather than showing
 * partial data.
 */
package app.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.transition.DrawableCrossFadeFactory;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.ui.adapters.CurrentWeatherAdapter;

import astro.NightModeChecker;
import astro.SunTimesCalculator;

import forecast.HourlyForecast;
import forecast.WeatherCacheReader;
import forecast.WeatherFormatter;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Activity_HourlyRow;
import talravex.jan.UNIWeather.views.HorizontalListView;

public class CurrentWeatherFragment extends BaseFragment {

    /**
     * Cross-fade factory with cross-fading enabled, shared by every Glide load of the
     * current-condition image so a new icon fades over the previous one.
     */
    private final DrawableCrossFadeFactory requestOptions = new DrawableCrossFadeFactory.Builder().setCrossFadeEnabled(true).build();

    private WeatherFormatter converter;
    private WeatherCacheReader currentWeather;
    private CurrentWeatherAdapter hourlyAdapter;
    private HourlyForecast forecastData;
    private SunTimesCalculator sunCalculator;

    /**
     * Unit selections read from preferences, -1 when never set, and passed unchanged to the
     * forecast loader and the formatter.
     */
    private int tempUnit;
    private int windUnit;
    private int pressureUnit;
    private int precipUnit;
    private int visibilityUnit;

    /**
     * Date patterns from one of four resource arrays chosen by the am/pm and leading-zero
     * settings; dateFormatPosition indexes into this array when the update time is formatted.
     */
    private String[] dateFormatValues;
    private int dateFormatPosition;

    /**
     * Today's date, captured in loadPreferences on every loadWeather. month comes from
     * Calendar.MONTH, so January is 0.
     */
    private int year;
    private int month;
    private int dayOfMonth;

    /**
     * Count of past forecast entries removed by skipPastHours; added back to a tapped row's
     * position so the row screen gets the index in the untrimmed list.
     */
    private int startIndex;
    /**
     * Parsed once in loadWeather and reused for both the temperature text and the feels-like
     * calculation.
     */
    private float currentTemp;
    private float imageAlpha;
    private boolean showCurrentImage;
    private boolean showWarning;
    private int unitsPosition;
    private boolean showDate;
    private String latitude;
    private String longitude;
    private String cityId;
    private String weatherId;

    /**
     * Set in loadSunTimes only when sunrise and sunset are valid, and reused by populateViews so
     * the tiles use the same pattern as the dialog texts.
     */
    SimpleDateFormat timeFormat;
    private String sunriseText;
    private String sunsetText;
    /**
     * Result of loadSunTimes; when false the tiles show "--:--" and timeFormat and sunCalculator
     * are not read.
     */
    private boolean hasSunData;

    private View transparentImage;
    private LinearLayout sunriseLayout;
    private LinearLayout sunsetLayout;
    private LinearLayout rainfallLayout;
    private LinearLayout snowfallLayout;
    private TextView sunriseValueText;
    private TextView sunsetValueText;
    private TextView rainfallValueText;
    private TextView snowfallValueText;
    private TextView tempNumberText;
    private TextView tempDescriptionText;
    private TextView chillText;
    private TextView updateText;
    private TextView updateDay;
    private ImageView currentImage;
    private HorizontalListView hourlyList;
    private LinearLayout fullLayout;

    private View rootView;

    // Computes today's sun times for the selected city and builds the dialog texts.
    private boolean loadSunTimes() {
        boolean result = false;

        // "-" is the preference default, so a city without stored coordinates gets no sun times
        // and the method returns false.
        if (!latitude.equals("-") && !longitude.equals("-")) {
            // Longitude is passed before latitude; a non-numeric stored value makes parseDouble
            // throw, which loadWeather catches by hiding the layout.
            sunCalculator = new SunTimesCalculator(dayOfMonth, month, year,
                    Double.parseDouble(longitude), Double.parseDouble(latitude));

            sunCalculator.computeOfficialTimes();
            sunCalculator.computeCivilTimes();
            sunCalculator.computeNauticalTimes();
            sunCalculator.computeAstroTimes();

            boolean officSunrise = sunCalculator.isSunriseValid();
            boolean officSunset = sunCalculator.isSunsetValid();
            boolean nautSunrise = sunCalculator.isNauticalDawnValid();
            boolean nautSunset = sunCalculator.isNauticalDuskValid();
            boolean astrSunrise = sunCalculator.isAstroDawnValid();
            boolean astrSunset = sunCalculator.isAstroDuskValid();

            // Official sunrise and sunset must both be valid; otherwise nothing is formatted, no
            // click listeners are attached and the method returns false.
            if (officSunrise && officSunset) {
                boolean showAmPm = prefs.getBoolean("amPmBoolean", false);
                boolean showLeadingZeros = prefs.getBoolean("leadingZeroBoolean", true);

                // Four patterns from two settings: for 7:05 in the morning, am/pm with leading
                // zeros gives "07:05 AM" in an English locale, 24-hour without leading zeros gives
                // "7:05".
                if (showAmPm) {
                    if (showLeadingZeros) {
                        timeFormat = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
                    } else {
                        timeFormat = new SimpleDateFormat("h:mm aa", Locale.getDefault());
                    }
                } else {
                    if (showLeadingZeros) {
                        timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
                    } else {
                        timeFormat = new SimpleDateFormat("H:mm", Locale.getDefault());
                    }
                }

                // One line per twilight level; nautical and astronomical times fall back to "-"
                // when the calculator marks them invalid, while official and civil times are
                // formatted without a check.
                sunriseText = getResources().getString(R.string.current_sunrise) + " - " + timeFormat.format(sunCalculator.getSunrise()) + "\n"
                        + getResources().getString(R.string.civil_sunrise) + " - " + timeFormat.format(sunCalculator.getCivilDawn()) + "\n"
                        + getResources().getString(R.string.nautical_sunrise) + " - " + (nautSunrise ? timeFormat.format(sunCalculator.getNauticalDawn()) : "-") + "\n"
                        + getResources().getString(R.string.astro_sunrise) + " - " + (astrSunrise ? timeFormat.format(sunCalculator.getAstroDawn()) : "-");

                sunsetText = getResources().getString(R.string.current_sunset) + " - " + timeFormat.format(sunCalculator.getSunset()) + "\n"
                        + getResources().getString(R.string.civil_sunset) + " - " + timeFormat.format(sunCalculator.getCivilDusk()) + "\n"
                        + getResources().getString(R.string.nautical_sunset) + " - " + (nautSunset ? timeFormat.format(sunCalculator.getNauticalDusk()) : "-") + "\n"
                        + getResources().getString(R.string.astro_sunset) + " - " + (astrSunset ? timeFormat.format(sunCalculator.getAstroDusk()) : "-");

                // Listeners are attached only on this path, so the tiles stay unclickable when sun
                // data is missing.
                sunriseLayout.setOnClickListener(this::onSunriseClick);
                sunsetLayout.setOnClickListener(this::onSunsetClick);

                result = true;
            }
        }

        return result;
    }

    // Drops the forecast entries that already lie in the past, keeping the latest past one.
    private void skipPastHours() {
        startIndex = 0;
        Date currentDate;
        Date weatherDate;
        // The calendar is fetched once, so every comparison in the loop uses the same current time
        // even though getTime is called per entry.
        Calendar calendar = Calendar.getInstance();
        DateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

        // Counts entries strictly before now and stops at one exactly equal to now; a future entry
        // does not stop the loop. For times 09:00, 10:00, 11:00, 12:00 at 10:30 the count is 2.
        for (String dateText : forecastData.getIsoTimes()) {
            try {
                currentDate = calendar.getTime();
                weatherDate = isoFormatter.parse(dateText);

                if (currentDate.compareTo(weatherDate) > 0) {
                    startIndex++;
                } else if (currentDate.compareTo(weatherDate) == 0) {
                    break;
                }
            } catch (ParseException e) {
                e.printStackTrace();
                break;
            }
        }

        // Steps back one so the hour in progress stays first: the count of 2 above becomes 1, so
        // the list starts at 10:00.
        if (startIndex > 0) {
            startIndex--;
        }

        // Trims only when a later entry would remain; with four entries all past the count becomes
        // 3, which is not below 3, so nothing is removed and startIndex resets to 0 to keep click
        // positions unshifted.
        if (startIndex < forecastData.getDisplayTimes().size() - 1) {
            for (int n = 0; n < startIndex; n++) {
                forecastData.removeFirst();
            }
        } else {
            startIndex = 0;
        }
    }

    private void bindViews() {
        transparentImage = rootView.findViewById(R.id.imgTransparent);
        sunriseLayout = (LinearLayout) rootView.findViewById(R.id.layoutSunrise);
        sunsetLayout = (LinearLayout) rootView.findViewById(R.id.layoutSunset);
        rainfallLayout = (LinearLayout) rootView.findViewById(R.id.layoutRainfall);
        snowfallLayout = (LinearLayout) rootView.findViewById(R.id.layoutSnowfall);
        sunriseValueText = (TextView) rootView.findViewById(R.id.txtSunriseValue);
        sunsetValueText = (TextView) rootView.findViewById(R.id.txtSunsetValue);
        hourlyList = (HorizontalListView) rootView.findViewById(R.id.listview);
        fullLayout = (LinearLayout) rootView.findViewById(R.id.layoutFull);
        rainfallValueText = (TextView) rootView.findViewById(R.id.txtRainfallValue);
        snowfallValueText = (TextView) rootView.findViewById(R.id.txtSnowfallValue);
        updateText = (TextView) rootView.findViewById(R.id.txtUpdate);
        updateDay = (TextView) rootView.findViewById(R.id.txtUpdateDay);
        currentImage = (ImageView) rootView.findViewById(R.id.imgNow);
        tempNumberText = (TextView) rootView.findViewById(R.id.txtTempNumber);
        tempDescriptionText = (TextView) rootView.findViewById(R.id.txtTempText);
        chillText = (TextView) rootView.findViewById(R.id.txtChillText);
    }

    /**
     * Maps the stored row-value choice to one forecast column: 0 temperature, 1 comfort, 2
     * humidity, 3 wind speed, 4 wind short, 5 precipitation probability, 6 visibility, 7 rainfall;
     * any other value, including a negative one, falls through to snowfall.
     */
    private ArrayList<String> getRowValues(int unitsPosition) {
        if (unitsPosition == 0) {
            return forecastData.getTemperatures();
        } else if (unitsPosition == 1) {
            return forecastData.getComforts();
        } else if (unitsPosition == 2) {
            return forecastData.getHumidities();
        } else if (unitsPosition == 3) {
            return forecastData.getWindSpeeds();
        } else if (unitsPosition == 4) {
            return forecastData.getWindShorts();
        } else if (unitsPosition == 5) {
            return forecastData.getPrecipProbs();
        } else if (unitsPosition == 6) {
            return forecastData.getVisibilities();
        } else if (unitsPosition == 7) {
            return forecastData.getRainfalls();
        } else {
            return forecastData.getSnowfalls();
        }
    }

    /**
     * Sets prefs, theme, units, city and coordinates that every other method reads; it runs from
     * both onCreateView and loadWeather, so settings and today's date are refreshed on each
     * reload.
     */
    private void loadPreferences() {
        prefs = BaseApplication.getSecurePreferences();
        lightTheme = prefs.getBoolean("lightThemeBool", false);
        showCurrentImage = prefs.getBoolean("currentImageBoolean", true);
        imageAlpha = prefs.getFloat("imgTransparencyFloat", 0.3f);
        showWarning = prefs.getBoolean("currentDisplayWarningBoolean", true);
        tempUnit = prefs.getInt("selectedTempInt", -1);
        windUnit = prefs.getInt("selectedWindInt", -1);
        precipUnit = prefs.getInt("selectedPrecipInt", -1);
        pressureUnit = prefs.getInt("selectedPressureInt", -1);
        visibilityUnit = prefs.getInt("selectedVisibilityInt", -1);
        unitsPosition = prefs.getInt("currentUnitsInt", 0);
        showDate = prefs.getBoolean("currentDateBool", true);
        cityId = prefs.getString("selectedIdentificatorString", "MyPos");
        weatherId = prefs.getString("weatherIdentificatorString", "smil");
        // Coordinates are stored per city under keys prefixed by the city id, with "-" as the
        // missing marker checked in loadSunTimes.
        latitude = prefs.getString(cityId + "selectedCityLatitudeString", "-");
        longitude = prefs.getString(cityId + "selectedCityLongitudeString", "-");
        dateFormatPosition = prefs.getInt("selectedDateFormatPositionInt", 0);
        boolean showAmPm = prefs.getBoolean("amPmBoolean", false);
        boolean showLeadingZeros = prefs.getBoolean("leadingZeroBoolean", true);

        if (showAmPm) {
            dateFormatValues = showLeadingZeros ?
                    getResources().getStringArray(R.array.date_format_ampm_values) :
                    getResources().getStringArray(R.array.date_format_ampm_nolead_values);
        } else {
            dateFormatValues = showLeadingZeros ?
                    getResources().getStringArray(R.array.date_format_values) :
                    getResources().getStringArray(R.array.date_format_nolead_values);
        }

        Calendar calendar = Calendar.getInstance();
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        dayOfMonth = calendar.get(Calendar.DAY_OF_MONTH);

        // The night-mode checker may override the stored theme choice; its result is what picks
        // the layout in onCreateView.
        NightModeChecker nightModeChecker = new NightModeChecker(getContext());
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    /**
     * Registered only after loadSunTimes succeeded, so sunriseText is always built before this can
     * run.
     */
    private void onSunriseClick(View view) {
        showDialog(getResources().getString(R.string.current_sunrise), sunriseText);
    }

    private void onSunsetClick(View view) {
        showDialog(getResources().getString(R.string.current_sunset), sunsetText);
    }

    /**
     * Adds startIndex so the row screen receives the position in the full forecast: with one past
     * hour dropped, tapping the first row sends 1.
     */
    private void onHourlyItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), Activity_HourlyRow.class);
        intent.putExtra("rowPosition", position + startIndex);
        startActivity(intent);
    }

    // Scales the texts by the user's size percentage and applies the chosen color.
    private void applyTextStyle() {
        // Size is a percentage of the layout's text size, 100 when unset.
        int textSize = prefs.getInt("sizeCurrentInt", 100);
        int textColor = prefs.getInt("colorCurrentInt", Color.WHITE);

        // Multiplies the current pixel size, e.g. 24px at 150 becomes 36px; because it scales what
        // is already set, it runs once right after inflation.
        tempNumberText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempNumberText.getTextSize() * (textSize / 100f));
        tempDescriptionText.setTextSize(TypedValue.COMPLEX_UNIT_PX, tempDescriptionText.getTextSize() * (textSize / 100f));
        chillText.setTextSize(TypedValue.COMPLEX_UNIT_PX, chillText.getTextSize() * (textSize / 100f));
        updateText.setTextSize(TypedValue.COMPLEX_UNIT_PX, updateText.getTextSize() * (textSize / 100f));
        updateDay.setTextSize(TypedValue.COMPLEX_UNIT_PX, updateDay.getTextSize() * (textSize / 100f));

        sunriseValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sunriseValueText.getTextSize() * (textSize / 100f));
        sunsetValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, sunsetValueText.getTextSize() * (textSize / 100f));
        rainfallValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rainfallValueText.getTextSize() * (textSize / 100f));
        snowfallValueText.setTextSize(TypedValue.COMPLEX_UNIT_PX, snowfallValueText.getTextSize() * (textSize / 100f));

        // Only the temperature, description, feels-like, update and sun texts are recolored;
        // rainfall and snowfall values keep the layout's color.
        tempNumberText.setTextColor(textColor);
        tempDescriptionText.setTextColor(textColor);
        chillText.setTextColor(textColor);
        updateText.setTextColor(textColor);
        updateDay.setTextColor(textColor);

        sunriseValueText.setTextColor(textColor);
        sunsetValueText.setTextColor(textColor);
    }

    private void populateViews() {
        // Every step shares one try: any exception, such as an empty forecast list or an
        // out-of-range date format position, hides the whole layout instead of leaving it half
        // filled.
        try {
            updateText.setText(converter.formatTimeOrDate(
                    currentWeather.getIso8601(),
                    dateFormatValues[dateFormatPosition],
                    false));

            updateDay.setText(converter.formatWeekday(currentWeather.getIso8601()));

            tempNumberText.setText("" + converter.formatTemperature(currentTemp, tempUnit));
            // The feels-like value combines currentTemp with the wind speed and humidity parsed
            // from the current conditions, in the chosen temperature unit.
            chillText.setText(getResources().getString(R.string.current_windchill) + ": " +
                    converter.formatFeelsLike(
                            currentTemp,
                            converter.parseRoundedFloat(currentWeather.getWindSpeed(), true),
                            converter.parseRoundedFloat(currentWeather.getHumidity(), false),
                            tempUnit));

            tempDescriptionText.setText(currentWeather.getDescription());

            // "*" as the first rainfall entry marks no value and hides the tile; after
            // skipPastHours that first entry is the hour in progress.
            if (!forecastData.getRainfalls().get(0).equals("*")) {
                rainfallLayout.setVisibility(View.VISIBLE);
                float rainfallValue = converter.parseFloatOrZero(forecastData.getRainfalls().get(0));
                rainfallValueText.setText("" + converter.formatLength(rainfallValue, precipUnit));
            } else {
                rainfallLayout.setVisibility(View.GONE);
            }

            if (!forecastData.getSnowfalls().get(0).equals("*")) {
                snowfallLayout.setVisibility(View.VISIBLE);
                float snowfallValue = converter.parseFloatOrZero(forecastData.getSnowfalls().get(0));
                snowfallValueText.setText("" + converter.formatLength(snowfallValue, precipUnit));
            } else {
                snowfallLayout.setVisibility(View.GONE);
            }

            // The drawable name joins the icon code and the lowercased daylight value;
            // getIdentifier returns 0 when no drawable has that name.
            if (showCurrentImage && converter.isExternalStorageMounted()) {
                int imageId = getResources().getIdentifier(
                        "uniweather_" + currentWeather.getIcon() + "_" + currentWeather.getDaylight().toLowerCase(),
                        "drawable",
                        getContext().getPackageName());

                Glide.with(currentImage).load(imageId).transition(DrawableTransitionOptions.withCrossFade(requestOptions)).into(currentImage);
            }

            // On a reload the previous adapter is emptied before a new one replaces it.
            if (hourlyAdapter != null) {
                hourlyAdapter.clear();
            }

            // Built from the trimmed lists, so row positions are offset by startIndex from the
            // stored data, which onHourlyItemClick undoes.
            hourlyAdapter = new CurrentWeatherAdapter(
                    getContext(),
                    R.layout.current_item,
                    forecastData.getDisplayTimes(),
                    forecastData.getDayLabels(),
                    forecastData.getIconIds(),
                    getRowValues(unitsPosition),
                    showWarning,
                    forecastData.getRainfalls(),
                    forecastData.getSnowfalls()
            );

            hourlyList.setAdapter(hourlyAdapter);
            hourlyList.setOnItemClickListener((parent, view, position, id) -> this.onHourlyItemClick(parent, view, position, id));

            // timeFormat and sunCalculator are read only when loadSunTimes succeeded during this
            // same load.
            if (hasSunData) {
                sunriseValueText.setText(timeFormat.format(sunCalculator.getSunrise()));
                sunsetValueText.setText(timeFormat.format(sunCalculator.getSunset()));
            } else {
                sunriseValueText.setText("--:--");
                sunsetValueText.setText("--:--");
            }

            fullLayout.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            fullLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true once populateViews has run, even if that method hid the layout after its own
     * failure; returns false when either data flag for the city is missing or an earlier step
     * throws.
     */
    public boolean loadWeather() {
        boolean result = false;

        try {
            // Rereads the selected city, as the main screen calls this after a city change.
            loadPreferences();
            // Both flags for the current city must be set; with either missing the layout is
            // hidden and nothing is loaded.
            boolean hasCurrentData = prefs.getBoolean("current" + cityId, false);
            boolean hasHourlyData = prefs.getBoolean("hourly" + cityId, false);

            if (hasCurrentData && hasHourlyData) {
                // View.setAlpha exists only from API level 11, hence the version check.
                if (isSdkAtLeast(Build.VERSION_CODES.HONEYCOMB)) {
                    transparentImage.setAlpha(imageAlpha);
                }

                currentWeather = new WeatherCacheReader(getContext(), cityId);
                currentWeather.load();

                // Units are set and the lists reset before the short forecast is loaded;
                // skipPastHours and populateViews then read and trim these lists.
                forecastData = new HourlyForecast(getContext(), cityId);
                forecastData.setUnits(tempUnit, windUnit, pressureUnit, precipUnit, visibilityUnit, weatherId);
                forecastData.resetLists();
                forecastData.loadShortForecast();

                converter = new WeatherFormatter(getContext());
                currentTemp = converter.parseRoundedFloat(currentWeather.getTemperature(), false);
                // Runs before populateViews, which reads timeFormat and sunCalculator whenever
                // this returns true.
                hasSunData = loadSunTimes();

                skipPastHours();
                populateViews();

                result = true;
            } else {
                fullLayout.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // fullLayout is still null if this throws before bindViews has run.
            if (fullLayout != null)
                fullLayout.setVisibility(View.GONE);
        }

        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are read first because lightTheme decides which layout is inflated;
        // loadWeather reads them again.
        loadPreferences();

        if (lightTheme)
            rootView = inflater.inflate(R.layout.white_fragment_current, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_current, container, false);

        // Views must be bound before styling and loading, which both write to them.
        bindViews();
        applyTextStyle();
        loadWeather();

        return rootView;
    }
}
