/*
 * Shows the hourly forecast for the selected city in a vertical list. onCreateView reads
 * preferences to pick the light or dark layout, binds the views and calls loadData, which the host
 * can also call again. loadData loads the hourly data only when the city's hourly flag is set,
 * passing the coordinates and time-format settings to the loader, then drops past hours and
 * attaches an adapter matching the theme. Any failure in loading hides the list layout, and a
 * tapped row opens the hourly row screen with its position in the untrimmed data.
 */
package app.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import app.ui.adapters.HourlyAdapter;
import app.ui.adapters.HourlyForecastAdapter;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import astro.NightModeChecker;

import forecast.HourlyForecast;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Activity_HourlyRow;

public class HourlyWeatherFragment extends BaseFragment {

    private RelativeLayout layoutMain;
    private ListView listView;

    private HourlyForecast hourlyData;

    private boolean showAmPm;
    private boolean leadingZero;
    private int tempUnit;
    private int windUnit;
    private int pressureUnit;
    private int precipUnit;
    private int visibilityUnit;
    /**
     * Count of leading hours removed by computeStartIndex; added to tapped positions so the row
     * screen indexes the full data.
     */
    private int startIndex;

    private String dateFormatValue;
    private String latitude;
    private String longitude;
    private String cityId;
    private String weatherId;

    private View rootView;

    // Drops the hours that already lie in the past, keeping the latest past one.
    private void computeStartIndex() {
        startIndex = 0;
        Date currentDate;
        Date weatherDate;
        Calendar calendar = Calendar.getInstance();
        DateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

        // Counts times before now and stops at one exactly equal to now; for 09:00, 10:00, 11:00,
        // 12:00 at 10:30 the count is 2, and an unparsable time ends the scan.
        for (String dateText : hourlyData.getIsoTimes()) {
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

        // Steps back one so the hour in progress stays first: the count of 2 becomes 1, so the
        // list starts at 10:00.
        if (startIndex > 0) {
            startIndex--;
        }

        // Trims only when a later entry would remain; with all four hours past the count becomes
        // 3, nothing is removed and startIndex resets to 0.
        if (startIndex < hourlyData.getDisplayTimes().size() - 1) {
            for (int i = 0; i < startIndex; i++) {
                hourlyData.removeFirst();
            }
        } else {
            startIndex = 0;
        }
    }

    private void bindViews() {
        layoutMain = (RelativeLayout) rootView.findViewById(R.id.layoutMain);
        listView = (ListView) rootView.findViewById(R.id.list);
    }

    private void loadPreferences() {
        prefs = BaseApplication.getSecurePreferences();
        lightTheme = prefs.getBoolean("lightThemeBool", false);
        tempUnit = prefs.getInt("selectedTempInt", -1);
        windUnit = prefs.getInt("selectedWindInt", -1);
        precipUnit = prefs.getInt("selectedPrecipInt", -1);
        visibilityUnit = prefs.getInt("selectedVisibilityInt", -1);
        pressureUnit = prefs.getInt("selectedPressureInt", -1);
        cityId = prefs.getString("selectedIdentificatorString", "MyPos");
        weatherId = prefs.getString("weatherIdentificatorString", "smil");
        showAmPm = prefs.getBoolean("amPmBoolean", false);
        leadingZero = prefs.getBoolean("leadingZeroBoolean", true);
        // Coordinates are stored per city under keys prefixed by the city id, with "-" when
        // absent; they are passed to the forecast loader.
        latitude = prefs.getString(cityId + "selectedCityLatitudeString", "-");
        longitude = prefs.getString(cityId + "selectedCityLongitudeString", "-");
        int dateFormatPosition = prefs.getInt("selectedDateFormatPositionInt", 0);
        boolean showAmPm = prefs.getBoolean("amPmBoolean", false);
        // Picks the pattern at the stored position from the am/pm array or the 24-hour array,
        // according to the am/pm setting read just above.
        dateFormatValue = getResources().getStringArray(showAmPm ?
                R.array.date_format_ampm_values : R.array.date_format_values)[dateFormatPosition];

        NightModeChecker nightModeChecker = new NightModeChecker(getContext());
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    /**
     * Adds startIndex so a tap on the first row after dropping one hour sends 1.
     */
    private void onHourlyItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), Activity_HourlyRow.class);
        intent.putExtra("rowPosition", position + startIndex);
        startActivity(intent);
    }

    /**
     * The light theme uses HourlyAdapter with the white item layout, otherwise
     * HourlyForecastAdapter with the dark one; both receive the trimmed data, and a failure hides
     * the list.
     */
    private void setupAdapter() {
        try {
            if (lightTheme) {
                HourlyAdapter adapter = new HourlyAdapter(
                        getContext(),
                        R.layout.white_hourly_item,
                        hourlyData
                );

                listView.setAdapter(adapter);
            } else {
                HourlyForecastAdapter adapter = new HourlyForecastAdapter(
                        getContext(),
                        R.layout.hourly_item,
                        hourlyData
                );

                listView.setAdapter(adapter);
            }

            listView.setOnItemClickListener((parent, view, position, id) -> this.onHourlyItemClick(parent, view, position, id));
            layoutMain.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            layoutMain.setVisibility(View.GONE);
        }
    }

    public void loadData() {
        try {
            loadPreferences();
            // The "hourly" flag for this city marks stored hourly data; without it the list is
            // hidden and nothing is loaded.
            boolean loaded = prefs.getBoolean("hourly" + cityId, false);

            if (loaded) {
                hourlyData = new HourlyForecast(getContext(), cityId);
                hourlyData.setUnits(tempUnit, windUnit, pressureUnit, precipUnit, visibilityUnit, weatherId);
                hourlyData.resetLists();
                // The loader receives the coordinates, both time-format settings and the chosen
                // date pattern, all read by loadPreferences just above.
                hourlyData.loadForecast(latitude, longitude, showAmPm, leadingZero, dateFormatValue);
                computeStartIndex();
                setupAdapter();
            } else {
                layoutMain.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // layoutMain is still null if this throws before bindViews has run.
            if (layoutMain != null) {
                layoutMain.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Preferences are read first because lightTheme decides which layout is inflated; loadData
        // reads them again.
        loadPreferences();

        if (lightTheme)
            rootView = inflater.inflate(R.layout.white_fragment_list, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_list, container, false);

        bindViews();
        loadData();

        return rootView;
    }
}
