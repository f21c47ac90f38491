/*
 * Shows the daily forecast for the selected city in a vertical list, with a light or dark adapter
 * matching the theme. onCreateView reads preferences to pick the layout, binds the views and calls
 * loadData, which the host can also call again. loadData loads the stored daily forecast only when
 * the city's daily flag is set, removes past days and attaches the adapter; any failure hides the
 * list layout. Tapping a day opens the daily row screen with that day's position in the untrimmed
 * data.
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

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import forecast.ForecastData;

import app.ui.adapters.DailyForecastAdapter;
import app.ui.adapters.WhiteDailyForecastAdapter;

import astro.NightModeChecker;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;
import talravex.jan.UNIWeather.activities.Activity_DailyRow;

public class DailyWeatherFragment extends BaseFragment {

    private RelativeLayout layoutMain;
    private ListView listView;

    private ForecastData dailyWeather;

    private int tempUnit;
    private int windUnit;
    private int pressureUnit;
    /**
     * Count of leading days removed by computeStartIndex; added to tapped positions so the row
     * screen indexes the full data.
     */
    private int startIndex;
    private String cityId;
    private String weatherId;

    private View rootView;

    // Drops the days that already lie in the past, keeping the latest past one.
    private void computeStartIndex() {
        startIndex = 0;
        Date currentDate;
        Date weatherDate;
        Calendar calendar = Calendar.getInstance();
        DateFormat isoFormatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());

        // Counts dates before now and stops at one exactly equal to now; for yesterday, today and
        // tomorrow at midnight viewed at noon, the count is 2.
        for (String isoDate : dailyWeather.getIsoDates()) {
            try {
                currentDate = calendar.getTime();
                weatherDate = isoFormatter.parse(isoDate);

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

        // Steps back one so the current day stays first: the count of 2 becomes 1 and only
        // yesterday is dropped.
        if (startIndex > 0) {
            startIndex--;
        }

        // When every date is past nothing is removed and startIndex resets to 0, keeping click
        // positions unshifted.
        if (startIndex < dailyWeather.getIsoDates().size() - 1) {
            for (int i = 0; i < startIndex; i++) {
                dailyWeather.removeFirstEntries();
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
        pressureUnit = prefs.getInt("selectedPressureInt", -1);
        cityId = prefs.getString("selectedIdentificatorString", "MyPos");
        weatherId = prefs.getString("weatherIdentificatorString", "smil");

        NightModeChecker nightModeChecker = new NightModeChecker(getContext());
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    private void onDailyItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getContext(), Activity_DailyRow.class);
        intent.putExtra("rowPosition", position + startIndex);
        startActivity(intent);
    }

    /**
     * The light theme uses the white adapter and item layout, otherwise the dark ones; both
     * receive the trimmed forecast. A failure here hides the list.
     */
    private void setupAdapter() {
        try {
            if (lightTheme) {
                WhiteDailyForecastAdapter adapter = new WhiteDailyForecastAdapter(
                        getContext(),
                        R.layout.white_daily_item,
                        dailyWeather
                );

                listView.setAdapter(adapter);
            } else {
                DailyForecastAdapter adapter = new DailyForecastAdapter(
                        getContext(),
                        R.layout.daily_item,
                        dailyWeather
                );

                listView.setAdapter(adapter);
            }

            listView.setOnItemClickListener((parent, view, position, id) -> this.onDailyItemClick(parent, view, position, id));
            layoutMain.setVisibility(View.VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
            layoutMain.setVisibility(View.GONE);
        }
    }

    public void loadData() {
        try {
            loadPreferences();
            // The "daily" flag for this city marks stored daily data; without it the list is
            // hidden and nothing is loaded.
            boolean loaded = prefs.getBoolean("daily" + cityId, false);

            if (loaded) {
                dailyWeather = new ForecastData(getContext(), cityId);
                // Units are applied and the data reset before the daily forecast is loaded and
                // trimmed.
                dailyWeather.setUnits(tempUnit, windUnit, pressureUnit, weatherId);
                dailyWeather.reset();
                dailyWeather.loadDailyForecast();
                computeStartIndex();
                setupAdapter();
            } else {
                layoutMain.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // layoutMain is still null if this throws before bindViews has run.
            if (layoutMain != null)
                layoutMain.setVisibility(View.GONE);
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
