/*
 * Draws one chart at a time from the hourly forecast of the selected city, and lets the user
 * switch charts through a list dialog. onCreateView loads preferences, inflates the themed layout,
 * creates the formatter and views, then init wires the select button and calls refreshChart.
 * refreshChart reloads preferences and, when the city's hourly flag is set, builds a new
 * HourlyForecast into data and calls drawChart with graphMode. Modes 0–5 are time line charts
 * built by buildTimeSeries and configureRenderer; modes 6–8 are stacked bar charts built by
 * buildBarData, applyRendererSettings and buildDataset. Every builder reads the shared data,
 * labelPattern and the colour and size fields that loadPreferences fills, so those must be set
 * first.
 */
package app.fragments;

import android.app.AlertDialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.ui.adapters.RadioListAdapter;

import astro.NightModeChecker;


import forecast.HourlyForecast;
import forecast.WeatherFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.CategorySeries;
import org.achartengine.model.TimeSeries;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

/**
 * Fragment holding the chart container and the select button; all chart state is rebuilt on each
 * refreshChart rather than kept between modes.
 */
public class WeatherGraphFragment extends BaseFragment {
    private View rootView;
    private ImageView selectButton;
    /**
     * Index of the chart to draw, taken directly from the clicked position in the dialog list;
     * only 0 to 8 have a branch in drawChart.
     */
    public int graphMode = 0;

    private RelativeLayout mainLayout;
    private LinearLayout layoutGraph;

    /**
     * The chart most recently built by drawChart; it replaces whatever layoutGraph held before.
     */
    GraphicalView mChartView;
    private WeatherFormatter format;
    /**
     * Assigned only by buildBarData, for the bar modes; the line modes build their own local
     * renderer in drawChart instead.
     */
    private XYMultipleSeriesRenderer renderer;

    /**
     * Replaced on each refreshChart when the hourly flag is set; every chart builder reads its
     * lists and min/max values, so it must be assigned before drawChart runs.
     */
    private HourlyForecast data;

    @SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
    private int pointSize, lineWidth, labelsTextSize, axisTextSize, currentColor, chartTitleTextSize, valueTextSize;
    @SuppressWarnings("FieldCanBeLocal")
    private int redColor, blueColor, lightBlueColor, lighterBlueColor, backgroundColor, textColor, snowColor;

    /**
     * Unit choices read from preferences, -1 when never saved; they go to HourlyForecast.setUnits
     * and to the formatter for axis titles.
     */
    private int temperatureUnit, windUnit, precipUnit, visibilityUnit, pressureUnit;
    /**
     * City and forecast keys from preferences; selectedCityId also builds the "hourly" flag key in
     * refreshChart.
     */
    private String forecastIdentificator, selectedCityId;

    /**
     * Needs rootView already inflated, and must run before init because setupSelectButton and
     * refreshChart use these views.
     */
    private void initViews() {
        mainLayout = rootView.findViewById(R.id.layoutMain);

        layoutGraph = rootView.findViewById(R.id.layoutGraph);
        selectButton = rootView.findViewById(R.id.imgSelect);
    }

    /**
     * Turns one list of numeric strings into two time series: every point in the first, and in the
     * second a pair of neighbouring points at the first entry not earlier than now. Times come
     * from parsing each display time with labelPattern; if parsing fails, index i gets dt +
     * i*21600000 ms, so i=2 gives now - 259200000 + 43200000. Values go through
     * Double.parseDouble, so a non-numeric entry throws to drawChart's catch. The loop runs over
     * the temperature count, so the given list needs at least that many entries.
     */
    private XYMultipleSeriesDataset buildTimeSeries(ArrayList<String> values, XYMultipleSeriesDataset multipleSeriesDataset) {
        // Computed once so all fallback times within one call share the same base and stay evenly
        // spaced.
        long dt = new Date().getTime() - 259200000;

        // Must match the format of the display times, or every parse falls back to the spaced
        // times.
        DateFormat df = new SimpleDateFormat(labelPattern, Locale.getDefault());
        // the second series holds the two points around the current time
        TimeSeries fullSeries = new TimeSeries("Graph"), highlightSeries = new TimeSeries("Graph2");

        // Read once, so every comparison in the loop is against the same instant.
        Calendar current = java.util.Calendar.getInstance();
        // Keeps the highlight to a single pair; once set, both branches below are skipped for the
        // rest of the loop.
        boolean currentAdded = false;
        Date neighbourDate = null;

        for(int i=0; i<data.getTemperatures().size(); i++) {
            Date date;
            try {
                date = df.parse(data.getDisplayTimes().get(i));
            }
            catch(Exception e) {
                date = new Date(dt + (i*86400000L/4));
            }

            // An exact match is handled first, but it adds the same pair as the first-later-date
            // branch below.
            if(current.getTime().compareTo(date) == 0 && !currentAdded) //when equal
            {
                currentAdded = true;

                // Index 0 has no earlier point, so it is paired with the next one instead.
                if(i == 0) {
                    highlightSeries.add(date, Double.parseDouble(values.get(i)));

                    try {
                        neighbourDate = df.parse(data.getDisplayTimes().get(i+1));
                    }
                    catch(Exception e) {
                        // use the same spaced fallback time as the main series
                        neighbourDate = new Date(dt + ((i+1)*86400000L/4));
                    }

                    highlightSeries.add(neighbourDate, Double.parseDouble(values.get(i+1)));
                }
                else {
                    // Otherwise the earlier neighbour is added before the matched point, keeping
                    // the pair in time order.
                    try {
                        neighbourDate = df.parse(data.getDisplayTimes().get(i-1));
                    }
                    catch(Exception e) {
                        // use the same spaced fallback time as the main series
                        neighbourDate = new Date(dt + ((i-1)*86400000L/4));
                    }

                    highlightSeries.add(neighbourDate, Double.parseDouble(values.get(i-1)));
                    highlightSeries.add(date, Double.parseDouble(values.get(i)));
                }
            }
            else if(current.getTime().compareTo(date) <0 && !currentAdded) //first date after the current time
            {
                currentAdded = true;

                // Same pairing as above: the next point at index 0, otherwise the previous point
                // followed by this one.
                if(i == 0) {
                    highlightSeries.add(date, Double.parseDouble(values.get(i)));

                    try {
                        neighbourDate = df.parse(data.getDisplayTimes().get(i+1));
                    }
                    catch(Exception e) {
                        // use the same spaced fallback time as the main series
                        neighbourDate = new Date(dt + ((i+1)*86400000L/4));
                    }

                    highlightSeries.add(neighbourDate, Double.parseDouble(values.get(i+1)));
                }
                else {
                    try {
                        neighbourDate = df.parse(data.getDisplayTimes().get(i-1));
                    }
                    catch(Exception e) {
                        // use the same spaced fallback time as the main series
                        neighbourDate = new Date(dt + ((i-1)*86400000L/4));
                    }

                    highlightSeries.add(neighbourDate, Double.parseDouble(values.get(i-1)));
                    highlightSeries.add(date, Double.parseDouble(values.get(i)));
                }
            }

            // Every index goes into the full series, whether or not it was also highlighted.
            fullSeries.add(date, Double.parseDouble(values.get(i)));
        }

        // Order matters: series 0 is drawn by r1 and series 1 by r2, matching the order
        // configureRenderer adds their renderers.
        multipleSeriesDataset.addSeries(fullSeries);
        multipleSeriesDataset.addSeries(highlightSeries);
        return multipleSeriesDataset;
    }

    /**
     * Sets up a two-series line chart. The visible x range runs from the first display time to the
     * middle one (index size/2), so with 40 entries, entries 0 to 20 show at first and the rest is
     * reached by panning. Y runs from 0 when minToZero, else minValue - yMargin, up to 101 when
     * maxTo100, else maxValue + yMargin; temperatures from -3 to 12 with margin 2 give -5 to 14.
     * If the first time fails to parse, the axis ranges and background are skipped but styling
     * still applies.
     */
    private XYMultipleSeriesRenderer configureRenderer(XYMultipleSeriesRenderer renderer, XYSeriesRenderer r1, XYSeriesRenderer r2, String xTitle, boolean lineDisplayed, boolean fillBelow, String chartTitle, int lineColor, int fillColor, int minValue, int maxValue, boolean minToZero, boolean maxTo100, int yMargin) {
        renderer.setXTitle(xTitle);

        DateFormat df = new SimpleDateFormat(labelPattern, Locale.getDefault());

        try {
            // A parse failure here jumps past all the axis settings in this block.
            long dateFrom = df.parse(data.getDisplayTimes().get(0)).getTime();
            long dateHalf = df.parse(data.getDisplayTimes().get(data.getDisplayTimes().size()/2)).getTime();

            renderer.setXAxisMin(dateFrom);
            renderer.setXAxisMax(dateHalf);

            if(minToZero) {
                renderer.setYAxisMin(0);
            }
            else {
                renderer.setYAxisMin(minValue-yMargin);
            }

            if(maxTo100) {
                renderer.setYAxisMax(101);
            }
            else {
                renderer.setYAxisMax(maxValue+yMargin);
            }

            renderer.setApplyBackgroundColor(true);
            renderer.setBackgroundColor(backgroundColor);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        try {
            // Pan limits span first to last display time, while their y limits use minValue and
            // maxValue without the margin.
            double[] apanRange = { df.parse(data.getDisplayTimes().get(0)).getTime(), df.parse(data.getDisplayTimes().get(data.getDisplayTimes().size()-1)).getTime(), minValue, maxValue};
            renderer.setPanLimits(apanRange);
        }
        catch(Exception e) {
            e.printStackTrace();
        }

        renderer.setAxesColor(textColor);
        renderer.setXLabelsColor(textColor);
        renderer.setYLabelsColor(0, textColor);

        renderer.setPointSize(pointSize);
        renderer.setAxisTitleTextSize(axisTextSize);
        renderer.setChartTitleTextSize(chartTitleTextSize);
        renderer.setLabelsTextSize(labelsTextSize);
        renderer.setLegendTextSize(labelsTextSize);

        r1.setLineWidth(lineWidth);
        r2.setLineWidth(lineWidth);
        r1.setChartValuesTextSize(valueTextSize);
        r2.setChartValuesTextSize(valueTextSize);
        r1.setChartValuesTextAlign(Paint.Align.RIGHT);
        r2.setChartValuesTextAlign(Paint.Align.RIGHT);

        renderer.setChartTitle(chartTitle);

        renderer.setApplyBackgroundColor(true);
        renderer.setMarginsColor(backgroundColor);

        r1.setColor(lineColor);
        // The highlight series uses currentColor so the pair around now stands out from the main
        // line.
        r2.setColor(currentColor);

        // The same fill object is added to both renderers, so the highlighted pair gets the same
        // fill as the main line.
        if(fillBelow) {
            XYSeriesRenderer.FillOutsideLine fill;

            fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);

            fill.setColor(fillColor);
            r1.addFillOutsideLine(fill);
            r2.addFillOutsideLine(fill);
        }

        // Small POINT markers when the line style is wanted, filled circles otherwise.
        if(lineDisplayed) {
            r1.setPointStyle(PointStyle.POINT);
            r2.setPointStyle(PointStyle.POINT);

            r1.setPointStrokeWidth(3);
            r2.setPointStrokeWidth(3);
        }
        else {
            r1.setPointStyle(PointStyle.CIRCLE);
            r2.setPointStyle(PointStyle.CIRCLE);

            r1.setPointStrokeWidth(0.5f);
            r2.setPointStrokeWidth(0.5f);

            r1.setFillPoints(true);
            r2.setFillPoints(true);
        }

        // Only horizontal panning is allowed and zoom is off, so the y range set above stays
        // fixed.
        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);
        renderer.setYLabels(7);
        renderer.setXLabels(4);

        renderer.setShowLegend(false);

        renderer.setShowGrid(false);
        renderer.setShowGridX(true);
        renderer.setAntialiasing(true);

        r1.setDisplayChartValues(true);
        r2.setDisplayChartValues(true);

        // Added in series order so r1 draws fullSeries and r2 the highlight series.
        renderer.addSeriesRenderer(r1);
        renderer.addSeriesRenderer(r2);

        return renderer;
    }

    /** The pattern WeatherFormatter.formatDateTime writes the time labels in. */
    private String labelPattern = "dd.MM.yy HH:mm";

    /**
     * Reloads everything the charts depend on: label pattern, theme, units, city and forecast
     * keys, pixel sizes and colours. It uses getActivity, so the fragment must be attached; it
     * runs in onCreateView and again at the start of every refreshChart, so setting changes take
     * effect on the next redraw.
     */
    private void loadPreferences() {
        preferences = BaseApplication.getSecurePreferences();
        // Replaces the field's initial pattern on every call: 12-hour with an AM/PM marker when
        // amPmBoolean is set, 24-hour otherwise.
        labelPattern = preferences.getBoolean("amPmBoolean", false) ? "dd.MM.yy h:mm aa" : "dd.MM.yy H:mm";

        useLightThemeBool = preferences.getBoolean("lightThemeBool", false);

        // -1 is the value when nothing was saved; it is passed on unchanged.
        temperatureUnit = preferences.getInt("selectedTempInt", -1);
        windUnit = preferences.getInt("selectedWindInt", -1);
        precipUnit = preferences.getInt("selectedPrecipInt", -1);
        visibilityUnit = preferences.getInt("selectedVisibilityInt", -1);
        pressureUnit = preferences.getInt("selectedPressureInt", -1);

        selectedCityId = preferences.getString("selectedIdentificatorString", "MyPos"); //settings
        forecastIdentificator = preferences.getString("weatherIdentificatorString", "smil"); //settings

        // Pixel sizes used by both renderer builders for points, lines and text.
        pointSize = getActivity().getResources().getDimensionPixelSize(R.dimen.graph_point);
        labelsTextSize = getActivity().getResources().getDimensionPixelSize(R.dimen.graph_labels);
        lineWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.graph_line);
        axisTextSize = getActivity().getResources().getDimensionPixelSize(R.dimen.graph_axis_table);
        chartTitleTextSize = getActivity().getResources().getDimensionPixelSize(R.dimen.graph_chart_title);
        valueTextSize = getActivity().getResources().getDimensionPixelSize(R.dimen.graph_chart_value);

        // The night-mode result is applied first, so the colours, the layout choice in
        // onCreateView and the dialog all follow the same theme.
        useLightThemeBool = new NightModeChecker(getActivity()).applyNightMode(useLightThemeBool);

        // Picks the light or dark palette only after the night-mode result, so one theme covers
        // all colours.
        if(useLightThemeBool) {
            redColor = getActivity().getResources().getColor(R.color.white_graph_red_2);
            blueColor = getActivity().getResources().getColor(R.color.white_graph_blue_2);
            lightBlueColor = getActivity().getResources().getColor(R.color.white_graph_blue_light_2);
            lighterBlueColor = getActivity().getResources().getColor(R.color.white_graph_blue_lighter_2);
            backgroundColor = getActivity().getResources().getColor(R.color.white_graph_bg_2);
            currentColor = getActivity().getResources().getColor(R.color.white_graph_current);
            textColor = getActivity().getResources().getColor(R.color.white_graph_txt_2);
            snowColor = getActivity().getResources().getColor(R.color.white_graph_snow);
        }
        else {
            redColor = getActivity().getResources().getColor(R.color.graph_red_2);
            blueColor = getActivity().getResources().getColor(R.color.graph_blue_2);
            lightBlueColor = getActivity().getResources().getColor(R.color.graph_blue_light_2);
            lighterBlueColor = getActivity().getResources().getColor(R.color.graph_blue_lighter_2);
            backgroundColor = getActivity().getResources().getColor(R.color.graph_bg_2);
            currentColor = getActivity().getResources().getColor(R.color.graph_current);
            textColor = getActivity().getResources().getColor(R.color.graph_txt_2);
            snowColor = getActivity().getResources().getColor(R.color.graph_snow);
        }
    }

    /**
     * Prepares a bar chart: stores a one-series renderer in the renderer field, adds date labels,
     * applies axis settings and returns one array whose length is the display-time count. Only
     * that length is used later; buildDataset reads the bar heights from the list itself. The
     * visible x range is 0 to list.size()/3 with integer division, so 12 entries show 0 to 4 and
     * panning reaches the rest up to size + 1.
     */
    private List<double[]> buildBarData(int chartColor, int labelsColor, ArrayList<String> list, int bgrdColor, String tabTitle, String chartTitle, boolean minToZero, boolean maxTo100, int yMargin, int minValue, int maxValue) {
        // Stored in the field because drawChart passes this.renderer to ChartFactory.getBarChartView after this
        // method returns.
        renderer = createRenderer(chartColor, labelsTextSize);
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        int step;

        // A non-empty list labels every fifth bar; an empty list never enters the loop, so 0 has
        // no effect.
        if(list.size() > 0)
            step = 5;
        else
            step = 0;

        int nextLabel = 1;
        DateFormat df = new SimpleDateFormat(labelPattern, Locale.getDefault());
        DateFormat milestone = new SimpleDateFormat("dd.MM", Locale.getDefault());

        Date date;
        long dt;

        // label every step-th bar, starting with the second one
        for (int i=0; i< list.size(); i++)
        {
            // Labels land at i = 1, 6, 11, ...; with 12 entries x labels go at 2, 7 and 12.
            if(i == nextLabel) {
                try {
                    date = df.parse(data.getDisplayTimes().get(i));
                }
                catch(Exception e) {
                    // Same fallback as buildTimeSeries: 259200000 ms before now plus i*21600000
                    // ms.
                    dt = new Date().getTime() - 259200000;
                    date = new Date(dt + (i*86400000L/4));
                }

                // Spacing and background are set only inside the label branch, so they apply only
                // when the list has at least two entries.
                renderer.setBarSpacing(isTablet(getActivity()) ? 1 : 2);
                renderer.setApplyBackgroundColor(true);
                renderer.setBackgroundColor(bgrdColor);
                // Placed at i + 1 to match the bar positions of the category series; the label
                // shows day and month only.
                renderer.addXTextLabel(i + 1, milestone.format(date));
                nextLabel += step;
            }
        }

        // Only the length matters; the values are ignored by buildDataset.
        double[] zeros = new double[data.getDisplayTimes().size()];

        List<double[]> values = new ArrayList<double[]>();
        values.add(zeros);

        // list.size()/3 sets how many bars fit before panning is needed.
        applyRendererSettings(renderer, chartTitle, tabTitle, 0.0, list.size()/3, minValue, maxValue, minToZero, maxTo100, yMargin);

        return values;
    }

    /**
     * Builds the chart for the given mode and swaps it into layoutGraph. Modes 0–5 use time line
     * charts with "dd.MM" x labels; modes 0 and 1 have plain lines with a margin of 2, while 2–5
     * add a fill with margin 5. Humidity is fixed to 0..101, and wind and visibility start at 0.
     * Modes 6–8 are stacked bars. Any exception, from parsing, indexing or the chart library, is
     * printed and the previous chart stays in the layout, because the swap happens last.
     */
    private void drawChart(int graphMode) {
        try {
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            XYMultipleSeriesRenderer multipleSeriesRenderer = new XYMultipleSeriesRenderer();
            XYSeriesRenderer r1 = new XYSeriesRenderer();
            XYSeriesRenderer r2 = new XYSeriesRenderer();

            if(graphMode == 0)
            {
                // Temperature: red line and no fill, y bounds from the forecast's min and max
                // widened by 2.
                dataset = buildTimeSeries(data.getTemperatures(), dataset);
                multipleSeriesRenderer = configureRenderer(multipleSeriesRenderer, r1, r2, getActivity().getResources().getString(R.string.time), false, false, getActivity().getResources().getString(R.string.temp) + " " + format.getTemperatureUnit(temperatureUnit), redColor, blueColor, data.getMinTemp(), data.getMaxTemp(), false, false, 2);

                mChartView = ChartFactory.getTimeChartView(getActivity(), dataset, multipleSeriesRenderer, "dd.MM");
            }
            else if(graphMode == 1)
            {
                dataset = buildTimeSeries(data.getComforts(), dataset);
                multipleSeriesRenderer = configureRenderer(multipleSeriesRenderer, r1, r2, getActivity().getResources().getString(R.string.time), false, false, getActivity().getResources().getString(R.string.current_windchill) + " " + format.getTemperatureUnit(temperatureUnit), redColor, blueColor, data.getMinComfort(), data.getMaxComfort(), false, false, 2);

                mChartView = ChartFactory.getTimeChartView(getActivity(), dataset, multipleSeriesRenderer, "dd.MM");
            }
            else if(graphMode == 2)
            {
                dataset = buildTimeSeries(data.getHumidities(), dataset);
                multipleSeriesRenderer = configureRenderer(multipleSeriesRenderer, r1, r2, getActivity().getResources().getString(R.string.time), true, true, getActivity().getResources().getString(R.string.current_humidity) + " %", lightBlueColor, lighterBlueColor, data.getMinHumidity(), data.getMaxHumidity(), true, true, 5);

                mChartView = ChartFactory.getTimeChartView(getActivity(), dataset, multipleSeriesRenderer, "dd.MM");
            }
            else if(graphMode == 3)
            {
                dataset = buildTimeSeries(data.getWindSpeeds(), dataset);
                multipleSeriesRenderer = configureRenderer(multipleSeriesRenderer, r1, r2, getActivity().getResources().getString(R.string.time), true, true, getActivity().getResources().getString(R.string.current_wind) + " " + format.getWindSpeedUnit(windUnit), lightBlueColor, lighterBlueColor, data.getMinWind(), data.getMaxWind(), true, false, 5);

                mChartView = ChartFactory.getTimeChartView(getActivity(), dataset, multipleSeriesRenderer, "dd.MM");
            }
            else if(graphMode == 4)
            {
                dataset = buildTimeSeries(data.getVisibilities(), dataset);
                multipleSeriesRenderer = configureRenderer(multipleSeriesRenderer, r1, r2, getActivity().getResources().getString(R.string.time), true, true, getActivity().getResources().getString(R.string.current_visibility) + " " + format.getLengthUnitLabel(visibilityUnit), lightBlueColor, lighterBlueColor, data.getMinVisibility(), data.getMaxVisibility(), true, false, 5);

                mChartView = ChartFactory.getTimeChartView(getActivity(), dataset, multipleSeriesRenderer, "dd.MM");
            }
            else if(graphMode == 5)
            {
                dataset = buildTimeSeries(data.getDewPoints(), dataset);
                multipleSeriesRenderer = configureRenderer(multipleSeriesRenderer, r1, r2, getActivity().getResources().getString(R.string.time), true, true, getActivity().getResources().getString(R.string.current_dew) + " " + format.getTemperatureUnit(temperatureUnit), lightBlueColor, lighterBlueColor, data.getMinDewPoint(), data.getMaxDewPoint(), false, false, 5);

                mChartView = ChartFactory.getTimeChartView(getActivity(), dataset, multipleSeriesRenderer, "dd.MM");
            }
            else if(graphMode == 6)
            {
                // buildBarData runs in its own statement before the next line reads this.renderer,
                // which it has just assigned.
                List<double[]> values = buildBarData(lightBlueColor, textColor, data.getPrecipProbs(), backgroundColor, getActivity().getResources().getString(R.string.time), getActivity().getResources().getString(R.string.current_precib_prob) + " %", true, true, 5, data.getMinPrecipProb(), data.getMaxPrecipProb());

                mChartView = ChartFactory.getBarChartView(getActivity(), buildDataset(new String[] {""}, values, data.getPrecipProbs()), this.renderer, BarChart.Type.STACKED);

            }
            else if(graphMode == 7)
            {
                // Rainfall: y starts at 0 and the top is the max with zero margin.
                List<double[]> values = buildBarData(lightBlueColor, textColor, data.getRainfalls(), backgroundColor, getActivity().getResources().getString(R.string.time), getActivity().getResources().getString(R.string.current_rainfall) + " " + format.getLengthUnitName(precipUnit), true, false, 0, data.getMinRainfall(), data.getMaxRainfall());

                mChartView = ChartFactory.getBarChartView(getActivity(), buildDataset(new String[] {""}, values, data.getRainfalls()), this.renderer, BarChart.Type.STACKED);
            }
            else if(graphMode == 8)
            {
                // Snowfall uses the snow colour and a margin of 1 above the max.
                List<double[]> values = buildBarData(snowColor, textColor, data.getSnowfalls(), backgroundColor, getActivity().getResources().getString(R.string.time), getActivity().getResources().getString(R.string.current_snowfall) + " " + format.getLengthUnitName(precipUnit), true, false, 1, data.getMinSnowfall(), data.getMaxSnowfall());

                mChartView = ChartFactory.getBarChartView(getActivity(), buildDataset(new String[] {""}, values, data.getSnowfalls()), this.renderer, BarChart.Type.STACKED);
            }

            // Removal comes only after the new chart is built, so a failure above keeps the old
            // chart visible.
            layoutGraph.removeAllViewsInLayout();
            layoutGraph.addView(mChartView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    /**
     * Opens a themed list dialog of chart modes. The adapter gets the current graphMode to show
     * the selected entry. Picking an item stores its position as the new mode, runs a full
     * refreshChart, which also reloads preferences and the forecast, and then closes the dialog.
     */
    private void setupSelectButton() {
        selectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Layout follows useLightThemeBool as last set by loadPreferences.
                View dialogView = LayoutInflater.from(WeatherGraphFragment.this.getActivity()).inflate(useLightThemeBool ? R.layout.white_dialog_list_custom : R.layout.dialog_list_custom, null);

                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(WeatherGraphFragment.this.getActivity());
                dialogBuilder.setView(dialogView);

                final TextView title = dialogView.findViewById(R.id.txtTitle);
                final ListView list = dialogView.findViewById(R.id.list);

                dialogBuilder.setCancelable(true);

                final AlertDialog dialog = dialogBuilder.create();
                dialog.show();

                title.setText(getResources().getString(R.string.menu_5days_graph));

                list.setAdapter(new RadioListAdapter(WeatherGraphFragment.this.getActivity(), R.layout.item_dialog_list, WeatherGraphFragment.this.getActivity().getResources().getStringArray(R.array.graph_mode_hourly), WeatherGraphFragment.this.graphMode, WeatherGraphFragment.this.useLightThemeBool));
                list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Position is used as the mode directly, so the graph_mode_hourly array
                        // must stay in the same order as the drawChart branches.
                        WeatherGraphFragment.this.graphMode = position;
                        WeatherGraphFragment.this.refreshChart();
                        dialog.cancel();
                    }
                });
            }
        });
    }

    @SuppressWarnings("WeakerAccess")
    protected XYMultipleSeriesDataset buildDataset(String[] titles, List<double[]> values, ArrayList<String> list) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;

        for (int i = 0; i < length; i++) {
            CategorySeries series = new CategorySeries("");
            double[] xV = values.get(i);
            int seriesLength = xV.length;

            for (int k = 0; k < seriesLength; k++) {

                series.add(Double.parseDouble(list.get(k)));
            }

            // Converted to an XY series because the bar chart view takes an XY dataset.
            dataset.addSeries(series.toXYSeries());
        }
        return dataset;
    }

    @SuppressWarnings("WeakerAccess")
    protected XYMultipleSeriesRenderer createRenderer(int color, int width) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        SimpleSeriesRenderer r = new SimpleSeriesRenderer();
        r.setColor(color);
        r.setDisplayChartValues(true);
        r.setChartValuesTextSize(width);
        r.setChartValuesTextAlign(Paint.Align.CENTER);
        renderer.addSeriesRenderer(r);
        return renderer;
    }

    @SuppressWarnings("WeakerAccess")
    protected void applyRendererSettings(XYMultipleSeriesRenderer renderer, String titleChart, String titleTab, double minX, double maxX, double minY, double maxY, boolean minToZero, boolean maxTo100, int yMargin) {
        renderer.setPanLimits(new double[] { minX, data.getDisplayTimes().size() + 1, minY, maxY });

        renderer.setMarginsColor(Color.argb(0, 1, 1, 1));

        renderer.setPanEnabled(true, false);
        renderer.setZoomEnabled(false, false);

        renderer.setYLabels(7);
        // -1 leaves x labelling to the text labels added in buildBarData.
        renderer.setXLabels(-1);

        renderer.setShowLegend(false);
        renderer.setShowGrid(false);

        // Same bound rules as configureRenderer: 0 and 101 when the flags are set, otherwise min
        // and max widened by yMargin.
        if(minToZero) {
            renderer.setYAxisMin(0);
        }
        else {
            renderer.setYAxisMin(minY-yMargin);
        }

        if(maxTo100) {
            renderer.setYAxisMax(101);
        }
        else {
            renderer.setYAxisMax(maxY+yMargin);
        }

        renderer.setAxesColor(textColor);
        renderer.setXLabelsColor(textColor);
        renderer.setYLabelsColor(0, textColor);

        renderer.setPointSize(pointSize);
        renderer.setAxisTitleTextSize(axisTextSize);
        renderer.setChartTitleTextSize(chartTitleTextSize);
        renderer.setLabelsTextSize(labelsTextSize);
        renderer.setLegendTextSize(labelsTextSize);

        renderer.setChartTitle(titleChart);
        renderer.setXTitle(titleTab);

        renderer.setApplyBackgroundColor(true);
        renderer.setMarginsColor(backgroundColor);
        renderer.setApplyBackgroundColor(true);
        renderer.setBackgroundColor(backgroundColor);

        renderer.setXAxisMin(minX);
        renderer.setXAxisMax(maxX);
    }

    /**
     * The listener is set before the first draw; both need initViews to have run.
     */
    public void init() {
        setupSelectButton();
        refreshChart();
    }

    /**
     * Redraws from scratch: it reloads preferences, then checks a per-city flag, so city "MyPos"
     * reads "hourlyMyPos". When the flag is set, it builds the forecast, sets units, calls
     * resetLists and loadRanges in that order, then draws the chart and shows the layout.
     * Otherwise it hides the whole main layout. Exceptions are printed and the views are left as
     * they were.
     */
    public void refreshChart() {
        try	{
            loadPreferences();

            if(preferences.getBoolean("hourly"+selectedCityId, false)) {
                data = new HourlyForecast(getActivity(), selectedCityId);
                data.setUnits(temperatureUnit, windUnit, pressureUnit, precipUnit, visibilityUnit, forecastIdentificator);
                data.resetLists();
                // Runs before drawChart, which reads the forecast's min and max getters for every
                // mode's y bounds.
                data.loadRanges();

                drawChart(graphMode);
                mainLayout.setVisibility(View.VISIBLE);
            }
            else {
                mainLayout.setVisibility(View.GONE);
            }
        }
        catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * loadPreferences must come first because the layout choice depends on the theme. format must
     * exist before init, because drawChart uses it for unit labels. initViews must come before
     * init, because the button and layouts are used there.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        loadPreferences();

        rootView = useLightThemeBool ? inflater.inflate(R.layout.white_fragment_graph, container, false) : inflater.inflate(R.layout.fragment_graph, container, false);
        format = new WeatherFormatter(getActivity());

        initViews();
        init();

        return rootView;
    }
}
