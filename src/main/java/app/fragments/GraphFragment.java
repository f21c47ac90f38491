/*
 * Shows a location's forecast as one of eleven charts, either line charts over time or bar charts
 * with one bar per entry, chosen by graphMode. onCreateView loads preferences and theme colors,
 * inflates the layout, restores graphMode and calls init, which wires the mode button and runs
 * refresh. refresh builds a new ForecastData for the current identifier and, when that location's
 * daily flag is set, calls showGraph. showGraph fills a dataset through fillSeries, fillSeriesPair
 * or buildDailyData with toDataset, styles it through the configure and style methods, and swaps
 * the chart view into graphLayout. The forecast, labelPattern, color, size and renderer fields are
 * shared state and must be set before any chart is built.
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

import app.ui.adapters.RadioListAdapter;

import astro.NightModeChecker;

import forecast.ForecastData;
import forecast.WeatherFormatter;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import talravex.jan.UNIWeather.BaseApplication;
import talravex.jan.UNIWeather.R;

/**
 * Extends BaseFragment, whose prefs and lightTheme fields are read and written here rather than
 * declared.
 */
public class GraphFragment extends BaseFragment {

    /**
     * Index of the chart to draw, 0 to 10 as mapped in showGraph; set from the mode dialog, saved
     * under graphSelectedPositionInt and read back in onCreateView before the first refresh.
     */
    public int graphMode = 0;
    private View rootView;

    /**
     * Theme colors, all filled by loadPreferences from either the light or the dark resource set,
     * so they change whenever preferences are reloaded.
     */
    private int redColor;
    private int textColor;
    /**
     * Sizes in pixels read from dimension resources in loadPreferences and applied to every
     * renderer.
     */
    private int lineWidth;
    private int pointSize;
    private int chartTitleSize;
    private int chartValueSize;
    private int axisTableSize;
    private int labelTextSize;
    private int backgroundColor;
    private int redDarkColor;
    private int blueLighterColor;
    private int blueColor;
    private int currentColor;
    private int snowColor;

    /**
     * Last chart built by showGraph; it outlives each call, so an index that matches no branch
     * puts the previous chart back into graphLayout.
     */
    private GraphicalView chartView;

    /**
     * Unit choices from preferences, -1 when none is stored; passed to ForecastData and to
     * WeatherFormatter for the axis title units.
     */
    private int selectedTemp;
    private int selectedWind;
    private int selectedPressure;
    private int selectedPrecip;

    /**
     * Location key read from preferences; it selects the forecast and the daily flag checked in
     * refresh.
     */
    private String identifier;

    private ForecastData forecast;
    private WeatherFormatter unitFormatter;
    /**
     * Bar chart renderer set by buildDailyData and read by the bar branches of showGraph as
     * this.renderer, because a local variable there has the same name.
     */
    private XYMultipleSeriesRenderer renderer;
    private ImageView modeButton;
    private RelativeLayout mainLayout;
    private LinearLayout graphLayout;
    /**
     * Rebuilt on every fillSeries or fillSeriesPair call; holds one point per forecast entry.
     */
    private TimeSeries tempSeries;
    /**
     * Two-point segment spanning the first entry at or after the current time, drawn in
     * currentColor.
     */
    private TimeSeries highlightSeries;
    private SimpleDateFormat dateFormat;
    /**
     * Base for fallback dates when a label cannot be parsed: 72 hours before the fill call.
     */
    private long startTime;

    /**
     * Needs bindViews to have run, because setupModeButton and refresh use modeButton and
     * mainLayout.
     */
    public void init() {

        setupModeButton();
        refresh();
    }

    /**
     * Rebuilds the forecast from scratch on each call, both on creation and after a mode change;
     * any failure is printed and leaves the layout as it was.
     */
    public void refresh(){
        try {
            // Reloads preferences first so identifier, units, labelPattern and colors are current
            // before the forecast is read or drawn.
            loadPreferences();

            // The graph shows only when the daily flag for this identifier is set; a missing key
            // counts as false and hides the layout.
            if (prefs.getBoolean("daily" + identifier, false)) {

                forecast = new ForecastData(getActivity(), identifier);
                forecast.setUnitsWithRain(selectedTemp, selectedWind, selectedPressure, selectedPrecip, 1, "");
                // reset runs before loadHourlyForecast on every refresh, since a new ForecastData
                // is created each time.
                forecast.reset();
                forecast.loadHourlyForecast();

                // The forecast must be loaded before showGraph, which reads its label and value
                // lists.
                showGraph(graphMode);
                mainLayout.setVisibility(View.VISIBLE);
            }else{
                // Hidden with GONE, so the space the graph would use is released.
                mainLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Looks up the container, the chart holder and the mode button in whichever layout
     * onCreateView inflated.
     */
    private void bindViews() {
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.layoutMain);
        graphLayout = (LinearLayout) rootView.findViewById(R.id.layoutGraph);
        modeButton = (ImageView) rootView.findViewById(R.id.imgSelect);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Preferences load before inflation because lightTheme, already adjusted for night mode,
        // decides which layout is used.
        loadPreferences();

        if (lightTheme)
            rootView = inflater.inflate(R.layout.white_fragment_graph, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_graph, container, false);

        // The formatter must exist before init, because showGraph builds axis titles with its unit
        // names.
        unitFormatter = new WeatherFormatter(getActivity());
        bindViews();
        // Restoring graphMode before init makes the first chart use the saved mode instead of 0.
        if (savedInstanceState != null)
            graphMode = savedInstanceState.getInt("graphSelectedPositionInt", graphMode);
        init();

        return rootView;
    }

    /**
     * Builds the line and highlight series for a single-value chart; maxes holds the values as
     * strings and must have at least as many entries as getHighTemps, which bounds the loop.
     */
    private XYMultipleSeriesDataset fillSeries(ArrayList<String> maxes, XYMultipleSeriesDataset dataset) {
        // 24 * 3 * 3600 * 1000 is 259,200,000 ms, 72 hours, and stays within int range before it
        // is subtracted from the long time.
        startTime = new Date().getTime() - 24 * 3 * 3600 * 1000;

        // Date labels follow labelPattern, the pattern formatDateTime wrote them in; parsing uses the device locale.
        dateFormat = new SimpleDateFormat(labelPattern, Locale.getDefault());

        // Series titles stay unseen, since the renderers turn the legend off.
        tempSeries = new TimeSeries("Graph");
        highlightSeries = new TimeSeries("Graph2");
        Date adjacentDate = null;
        boolean added = false;

        // Holds the current time, which finds where the highlight segment goes.
        Calendar cal = Calendar.getInstance();

        // The loop counts high temperatures even when plotting other values, so every chart has
        // the same number of entries.
        for (int i = 0; i < forecast.getHighTemps().size(); i++) {
            Date entryDate;
            try {
                // Labels are written with labelPattern; parsing them back gives each point's x
                // position in milliseconds.
                entryDate = dateFormat.parse(forecast.getDateLabels().get(i));
            } catch (Exception s) {
                // Fallback places entry i at startTime plus i six-hour steps: 24*3600*1000*i/4 is
                // i*21,600,000 ms, so i = 3 lands 18 hours after startTime.
                entryDate = new Date(startTime + 24 * 3600 * 1000L * i / 4);
            }

            // Date.compareTo compares milliseconds, so this branch and the next both catch the
            // first entry that is not earlier than now; added stops any later entry from matching.
            if (cal.getTime().compareTo(entryDate) == 0 && added == false) {
                // With the first entry already at or past now, the segment runs forward from entry
                // 0 to entry 1, so a list of one entry throws here and showGraph's catch skips the
                // chart.
                if (i == 0){
                    highlightSeries.add(entryDate, Double.parseDouble(maxes.get(i)));

                    try {
                        adjacentDate = dateFormat.parse(forecast.getDateLabels().get(i + 1));
                    } catch (Exception s) {
                        adjacentDate = new Date(startTime + 24 * 3600 * 1000L * (i + 1) / 4);
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i + 1)));
                }else {
                    // Otherwise the segment runs from the previous entry to this one. Example:
                    // entries at 06:00, 12:00, 18:00 and now 14:00 give a segment from 12:00 to
                    // 18:00.
                    try {
                        adjacentDate = dateFormat.parse(forecast.getDateLabels().get(i -1));
                    } catch (Exception s) {
                        adjacentDate = new Date(startTime + 24 * 3600 * 1000L * (i - 1) / 4);
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i - 1)));
                    highlightSeries.add(entryDate, Double.parseDouble(maxes.get(i)));
                }

                added = true;
            } else if (cal.getTime().compareTo(entryDate) < 0 && added == false) {

                if (i == 0){
                    highlightSeries.add(entryDate, Double.parseDouble(maxes.get(i)));

                    try {
                        adjacentDate = dateFormat.parse(forecast.getDateLabels().get(i + 1));
                    } catch (Exception s) {
                        adjacentDate = new Date(startTime + 24 * 3600 * 1000L * (i + 1) / 4);
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i + 1)));
                }else {
                    try {
                        adjacentDate = dateFormat.parse(forecast.getDateLabels().get(i -1));
                    } catch (Exception s) {
                        adjacentDate = new Date(startTime + 24 * 3600 * 1000L * (i - 1) / 4);
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i - 1)));
                    highlightSeries.add(entryDate, Double.parseDouble(maxes.get(i)));
                }
                added = true;
            }

            // Every entry joins the main series, whether or not it also joined the highlight.
            tempSeries.add(entryDate, Double.parseDouble(maxes.get(i)));
        }

        // Order matters: the renderer list built in configureDualRenderer pairs its first renderer
        // with this series and its second with the highlight.
        dataset.addSeries(tempSeries);
        dataset.addSeries(highlightSeries);

        return dataset;
    }

    /**
     * Like fillSeries, but adds a second line from mins with the same x positions, used for the
     * high and low pairs.
     */
    private XYMultipleSeriesDataset fillSeriesPair(ArrayList<String> maxes, ArrayList<String> mins, XYMultipleSeriesDataset dataset) {
        startTime = new Date().getTime() - 24 * 3 * 3600 * 1000;

        dateFormat = new SimpleDateFormat(labelPattern, Locale.getDefault());

        tempSeries = new TimeSeries("Graph");
        // Both the min series and the highlight carry the title Graph2; titles go unshown because
        // legends are off.
        TimeSeries minSeries = new TimeSeries("Graph2");
        highlightSeries = new TimeSeries("Graph2");
        Date adjacentDate = null;
        boolean added = false;

        Calendar cal = Calendar.getInstance();

        // mins and maxes are both indexed by i, so each needs at least as many entries as
        // getHighTemps.
        for (int i = 0; i < forecast.getHighTemps().size(); i++) {
            Date entryDate;
            try {
                entryDate = dateFormat.parse(forecast.getDateLabels().get(i));
            } catch (Exception s) {
                entryDate = new Date(startTime + 24 * 3600 * 1000L * i / 4);
            }

            if (cal.getTime().compareTo(entryDate) == 0 && added == false) {

                if (i == 0){
                    highlightSeries.add(entryDate, Double.parseDouble(maxes.get(i)));

                    try {
                        adjacentDate = dateFormat.parse(forecast.getDateLabels().get(i + 1));
                    } catch (Exception s) {
                        adjacentDate = new Date(startTime + 24 * 3600 * 1000L * (i + 1) / 4);
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i + 1)));
                }else {
                    try {
                        adjacentDate = dateFormat.parse(forecast.getDateLabels().get(i -1));
                    } catch (Exception s) {
                        adjacentDate = new Date(startTime + 24 * 3600 * 1000L * (i - 1) / 4);
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i - 1)));
                    highlightSeries.add(entryDate, Double.parseDouble(maxes.get(i)));
                }

                added = true;

            } else if (cal.getTime().compareTo(entryDate) < 0 && added == false) {

                if (i == 0){
                    highlightSeries.add(entryDate, Double.parseDouble(maxes.get(i)));

                    try {
                        adjacentDate = dateFormat.parse(forecast.getDateLabels().get(i + 1));
                    } catch (Exception s) {
                        adjacentDate = new Date(startTime + 24 * 3600 * 1000L * (i + 1) / 4);
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i + 1)));
                }else {
                    try {
                        adjacentDate = dateFormat.parse(forecast.getDateLabels().get(i -1));
                    } catch (Exception s) {
                        adjacentDate = new Date(startTime + 24 * 3600 * 1000L * (i - 1) / 4);
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i - 1)));
                    highlightSeries.add(entryDate, Double.parseDouble(maxes.get(i)));
                }

                added = true;
            }

            // Max and min points share the entry date, so the two lines stay aligned in time.
            tempSeries.add(entryDate, Double.parseDouble(maxes.get(i)));
            minSeries.add(entryDate, Double.parseDouble(mins.get(i)));
        }

        // Order is max, min, highlight, matching renderer, renderer2 and currentRenderer added in
        // configureSingleRenderer.
        dataset.addSeries(tempSeries);
        dataset.addSeries(minSeries);
        dataset.addSeries(highlightSeries);

        return dataset;
    }

    /**
     * Styles a three-line time chart: renderer draws the max series in red, renderer2 the min
     * series in blue and currentRenderer the highlight. Returns the multipleRenderer it was given,
     * now holding all three.
     */
    private XYMultipleSeriesRenderer configureSingleRenderer(XYMultipleSeriesRenderer multipleRenderer, XYSeriesRenderer renderer,
                                                           XYSeriesRenderer renderer2,
                                                           XYSeriesRenderer currentRenderer, String xTitle, boolean usePoints, String yAxis,
                                                           int minV, int maxV, boolean forcePos, boolean limitTo100, int overflow) {

        multipleRenderer.setXTitle(xTitle);

        XYSeriesRenderer.FillOutsideLine fill;

        // Uses the same labelPattern as the fill methods, so the x range matches the plotted
        // points.
        DateFormat format = new SimpleDateFormat(labelPattern, Locale.getDefault());

        // If either end label fails to parse, this whole block is skipped, including the y range
        // and background color.
        try {
            long start = format.parse(forecast.getDateLabels().get(0)).getTime();
            long end = format.parse(forecast.getDateLabels().get(forecast.getDateLabels().size() - 1)).getTime();

            multipleRenderer.setXAxisMin(start);
            multipleRenderer.setXAxisMax(end);
            // The y range pads both ends by overflow. Example: minV -2, maxV 9 and overflow 5 give
            // an axis from -7 to 14.
            multipleRenderer.setYAxisMin(minV - overflow);
            multipleRenderer.setYAxisMax(maxV + overflow);
            multipleRenderer.setApplyBackgroundColor(true);
            multipleRenderer.setBackgroundColor(backgroundColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Pan limits use minV and maxV without the overflow padding, and the x range from the
            // first to the last label.
            multipleRenderer.setPanLimits(new double[]{format.parse(forecast.getDateLabels().get(0)).getTime(),
                    format.parse(forecast.getDateLabels().get(forecast.getDateLabels().size() - 1)).getTime(), minV, maxV});

        } catch (Exception e) {
            e.printStackTrace();
        }

        multipleRenderer.setAxesColor(textColor);
        multipleRenderer.setLabelsColor(textColor);
        multipleRenderer.setXLabelsColor(textColor);
        multipleRenderer.setYLabelsColor(0, textColor);
        multipleRenderer.setPointSize(pointSize);
        multipleRenderer.setAxisTitleTextSize(axisTableSize);
        multipleRenderer.setChartTitleTextSize(chartTitleSize);
        multipleRenderer.setLabelsTextSize(labelTextSize);
        multipleRenderer.setLegendTextSize(labelTextSize);

        // The three series renderers get the same width, value size and alignment; only their
        // colors differ.
        renderer.setLineWidth(lineWidth);
        renderer2.setLineWidth(lineWidth);
        currentRenderer.setLineWidth(lineWidth);

        renderer.setChartValuesTextSize(chartValueSize);
        renderer2.setChartValuesTextSize(chartValueSize);
        currentRenderer.setChartValuesTextSize(chartValueSize);

        renderer.setChartValuesTextAlign(Paint.Align.RIGHT);
        renderer2.setChartValuesTextAlign(Paint.Align.RIGHT);
        currentRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);

        multipleRenderer.setChartTitle(yAxis);
        multipleRenderer.setApplyBackgroundColor(true);
        multipleRenderer.setMarginsColor(backgroundColor);
        multipleRenderer.setMarginsColor(backgroundColor);
        renderer.setColor(redColor);
        renderer2.setColor(blueColor);
        currentRenderer.setColor(currentColor);

        // usePoints chooses small point markers with thicker strokes; otherwise filled circles are
        // drawn at each value.
        if (usePoints) {
            renderer.setPointStyle(PointStyle.POINT);
            renderer2.setPointStyle(PointStyle.POINT);
            currentRenderer.setPointStyle(PointStyle.POINT);

            renderer.setPointStrokeWidth(3);
            renderer2.setPointStrokeWidth(3);
            currentRenderer.setPointStrokeWidth(3);
        } else {
            renderer.setPointStyle(PointStyle.CIRCLE);
            renderer2.setPointStyle(PointStyle.CIRCLE);
            currentRenderer.setPointStyle(PointStyle.CIRCLE);

            renderer.setPointStrokeWidth(1);
            renderer.setFillPoints(true);

            renderer2.setPointStrokeWidth(1);
            renderer2.setFillPoints(true);

            currentRenderer.setPointStrokeWidth(1);
            currentRenderer.setFillPoints(true);
        }

        // Areas below the lines are filled only when the lowest value is above zero. Example: minV
        // 12 fills all three; minV -2 draws bare lines.
        if (minV > 0) {
            fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
            fill.setColor(redDarkColor);
            renderer.addFillOutsideLine(fill);

            fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
            fill.setColor(blueLighterColor);
            renderer2.addFillOutsideLine(fill);

            fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
            fill.setColor(blueLighterColor);
            currentRenderer.addFillOutsideLine(fill);
        }

        // Panning works only along x and zoom is off, so the user scrolls through time at a fixed
        // scale.
        multipleRenderer.setPanEnabled(true, false);
        multipleRenderer.setZoomEnabled(false, false);
        multipleRenderer.setYLabels(10);
        multipleRenderer.setXLabels(7);
        multipleRenderer.setShowLegend(false);
        multipleRenderer.setShowGrid(false);
        multipleRenderer.setShowGridX(true);
        multipleRenderer.setAntialiasing(true);
        renderer.setDisplayChartValues(true);
        renderer2.setDisplayChartValues(true);
        currentRenderer.setDisplayChartValues(true);

        // Added in series order, so each renderer styles the dataset series at the same position.
        multipleRenderer.addSeriesRenderer(renderer);
        multipleRenderer.addSeriesRenderer(renderer2);
        multipleRenderer.addSeriesRenderer(currentRenderer);

        return multipleRenderer;
    }

    /**
     * Styles a two-series time chart: renderer draws the values in color ft with fill color bc,
     * and currentRenderer draws the highlight segment. Returns the given multipleRenderer holding
     * both.
     */
    private XYMultipleSeriesRenderer configureDualRenderer(XYMultipleSeriesRenderer multipleRenderer,
                                                         XYSeriesRenderer renderer, XYSeriesRenderer currentRenderer, String xyttl, boolean usePoints,
                                                         boolean useFilling, String yAxis, int ft, int bc, int min, int max, boolean forcePos, boolean limitTo100, int overflow) {

        multipleRenderer.setXTitle(xyttl);

        // Same label pattern as the fill methods, so the axis ends land on the first and last
        // points.
        DateFormat format = new SimpleDateFormat(labelPattern, Locale.getDefault());

        // A parse failure here skips the y range, background and x range together.
        try {
            long start = format.parse(forecast.getDateLabels().get(0)).getTime();
            long end = format.parse(forecast.getDateLabels().get(forecast.getDateLabels().size() - 1)).getTime();

            multipleRenderer.setXAxisMin(start);
            multipleRenderer.setXAxisMax(end);

            // forcePos pins the lower bound at 0 and limitTo100 pins the upper at 101, ignoring
            // min, max and overflow. Humidity uses both; pressure and wind use only forcePos.
            if (forcePos)
                multipleRenderer.setYAxisMin(0);
            else
                multipleRenderer.setYAxisMin(min - overflow);

            if (limitTo100)
                multipleRenderer.setYAxisMax(101);
            else
                multipleRenderer.setYAxisMax(max + overflow);

            multipleRenderer.setApplyBackgroundColor(true);
            multipleRenderer.setBackgroundColor(backgroundColor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            // Pan limits use the raw min and max, not the forced or padded axis bounds.
            multipleRenderer.setPanLimits(new double[]{format.parse(forecast.getDateLabels().get(0)).getTime(),
                    format.parse(forecast.getDateLabels().get(forecast.getDateLabels().size() - 1)).getTime(), min, max});

        } catch (Exception e) {
            e.printStackTrace();
        }

        multipleRenderer.setAxesColor(textColor);
        multipleRenderer.setXLabelsColor(textColor);
        multipleRenderer.setYLabelsColor(0, textColor);
        multipleRenderer.setPointSize(pointSize);
        multipleRenderer.setAxisTitleTextSize(axisTableSize);
        multipleRenderer.setChartTitleTextSize(chartTitleSize);
        multipleRenderer.setLabelsTextSize(labelTextSize);
        multipleRenderer.setLegendTextSize(labelTextSize);

        renderer.setLineWidth(lineWidth);
        currentRenderer.setLineWidth(lineWidth);

        renderer.setChartValuesTextSize(chartValueSize);
        currentRenderer.setChartValuesTextSize(chartValueSize);

        renderer.setChartValuesTextAlign(Paint.Align.RIGHT);
        currentRenderer.setChartValuesTextAlign(Paint.Align.RIGHT);

        multipleRenderer.setChartTitle(yAxis);
        multipleRenderer.setApplyBackgroundColor(true);
        multipleRenderer.setMarginsColor(backgroundColor);
        // The series color comes from the caller; showGraph passes blueColor with blueLighterColor
        // as the fill.
        renderer.setColor(ft);
        currentRenderer.setColor(currentColor);

        // When filling is on, the highlight segment is filled in its own line color.
        if (useFilling) {
            XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
            fill.setColor(bc);
            renderer.addFillOutsideLine(fill);

            fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
            fill.setColor(currentColor);
            currentRenderer.addFillOutsideLine(fill);
        }

        // Point markers with stroke 3 when usePoints is true; every dual chart in showGraph passes
        // true.
        if (usePoints) {
            renderer.setPointStyle(PointStyle.POINT);
            renderer.setPointStrokeWidth(3);
            currentRenderer.setPointStyle(PointStyle.POINT);
            currentRenderer.setPointStrokeWidth(3);
        } else {
            renderer.setPointStyle(PointStyle.CIRCLE);
            renderer.setPointStrokeWidth(1);
            renderer.setFillPoints(true);

            currentRenderer.setPointStyle(PointStyle.CIRCLE);
            currentRenderer.setPointStrokeWidth(1);
            currentRenderer.setFillPoints(true);
        }

        multipleRenderer.setPanEnabled(true, false);
        multipleRenderer.setZoomEnabled(false, false);
        // Seven y labels and nine x labels, against ten and seven in the three-line style.
        multipleRenderer.setYLabels(7);
        multipleRenderer.setXLabels(9);
        multipleRenderer.setShowLegend(false);
        multipleRenderer.setShowGrid(false);
        multipleRenderer.setShowGridX(true);
        multipleRenderer.setAntialiasing(true);
        renderer.setDisplayChartValues(true);
        currentRenderer.setDisplayChartValues(true);

        // Order must match fillSeries: values first, highlight second.
        multipleRenderer.addSeriesRenderer(renderer);
        multipleRenderer.addSeriesRenderer(currentRenderer);

        return multipleRenderer;
    }

    /** The pattern WeatherFormatter.formatDateTime writes the time labels in. */
    private String labelPattern = "dd.MM.yy HH:mm";

    /**
     * Reads every preference and resource this fragment draws with; refresh and onCreateView call
     * it before anything is drawn.
     */
    private void loadPreferences() {
        prefs = BaseApplication.getSecurePreferences();
        // labelPattern must match how the labels were written: 12-hour with marker when
        // amPmBoolean is set, else 24-hour.
        labelPattern = prefs.getBoolean("amPmBoolean", false) ? "dd.MM.yy h:mm aa" : "dd.MM.yy H:mm";
        lightTheme = prefs.getBoolean("lightThemeBool", false);

        // -1 is the fallback for each unit when none is stored.
        selectedTemp = prefs.getInt("selectedTempInt", -1);
        selectedWind = prefs.getInt("selectedWindInt", -1);
        selectedPressure = prefs.getInt("selectedPressureInt", -1);
        selectedPrecip = prefs.getInt("selectedPrecipInt", -1);

        // Defaults to MyPos when no location has been chosen.
        identifier = prefs.getString("selectedIdentificatorString", "MyPos");
        // Pixel sizes come from dimension resources, so they scale with screen density.
        pointSize = getActivity().getResources().getDimensionPixelSize(R.dimen.graph_point);
        labelTextSize = getActivity().getResources().getDimensionPixelSize(R.dimen.graph_labels);
        lineWidth = getActivity().getResources().getDimensionPixelSize(R.dimen.graph_line);
        axisTableSize = getActivity().getResources().getDimensionPixelSize(R.dimen.graph_axis_table);
        chartTitleSize = getActivity().getResources().getDimensionPixelSize(R.dimen.graph_chart_title);
        chartValueSize = getActivity().getResources().getDimensionPixelSize(R.dimen.graph_chart_value);

        // Night mode is applied before the colors are chosen, so the charts, the layouts and the
        // dialogs all follow the same theme.
        NightModeChecker nightModeChecker = new NightModeChecker(getActivity());
        lightTheme = nightModeChecker.applyNightMode(lightTheme);

        // The light palette is used when the theme is light after the night mode check; both
        // branches fill the same eight colors.
        if (lightTheme) {
            redColor = getActivity().getResources().getColor(R.color.white_graph_red_2);
            redDarkColor = getActivity().getResources().getColor(R.color.white_graph_red_3);
            blueColor = getActivity().getResources().getColor(R.color.white_graph_blue_light_2);
            currentColor = getActivity().getResources().getColor(R.color.white_graph_current);
            blueLighterColor = getActivity().getResources().getColor(R.color.white_graph_blue_lighter_2);
            backgroundColor = getActivity().getResources().getColor(R.color.white_graph_bg_2);
            textColor = getActivity().getResources().getColor(R.color.white_graph_txt_2);
            snowColor = getActivity().getResources().getColor(R.color.white_graph_snow);

        } else {
            redColor = getActivity().getResources().getColor(R.color.graph_red_2);
            redDarkColor = getActivity().getResources().getColor(R.color.graph_red_3);
            blueColor = getActivity().getResources().getColor(R.color.graph_blue_light_2);
            blueLighterColor = getActivity().getResources().getColor(R.color.graph_blue_lighter_2);
            currentColor = getActivity().getResources().getColor(R.color.graph_current);
            backgroundColor = getActivity().getResources().getColor(R.color.graph_bg_2);
            textColor = getActivity().getResources().getColor(R.color.graph_txt_2);
            snowColor = getActivity().getResources().getColor(R.color.graph_snow);
        }
    }

    /**
     * Builds the bar renderer into the renderer field and returns one all-zero array whose length,
     * the number of date labels, toDataset uses as the bar count. data supplies only the label
     * count here; its values are read later by toDataset.
     */
    private List<double[]> buildDailyData(int seriesColor, int argTextColor, ArrayList<String> data, int backgroundColor, String xtitle, String ytitle, boolean usePoints, boolean useFeels, int ov, int minV, int maxV) {
        int length = data.size();

        // labelTextSize is passed as the second argument, which createBaseRenderer uses as the bar
        // value text size.
        renderer = createBaseRenderer(seriesColor, labelTextSize);
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        DateFormat format = new SimpleDateFormat(labelPattern, Locale.getDefault());
        // Bars get short day.month labels regardless of labelPattern.
        DateFormat format2 = new SimpleDateFormat("dd.MM", Locale.getDefault());

        Date date2;

        for (int i = 0; i < length; i++) {
            try {
                date2 = format.parse(forecast.getDateLabels().get(i));
            } catch (Exception s) {
                // Same fallback as the fill methods: 72 hours before now plus i six-hour steps.
                date2 = new Date(new Date().getTime() - 24 * 3 * 3600 * 1000 + i * 24 * 3600 * 1000L / 4);
            }

            renderer.setBarSpacing(1.0);
            renderer.setApplyBackgroundColor(true);
            renderer.setBackgroundColor(backgroundColor);
            // Labels sit at i + 1, the x positions where CategorySeries places its bars, starting
            // at 1.
            renderer.addXTextLabel(i + 1, format2.format(date2));
        }

        double[] xc = new double[forecast.getDateLabels().size()];
        List<double[]> values = new ArrayList<>();
        values.add(xc);

        // The titles are passed in swapped order, so applyCommonStyle sets ytitle as the chart
        // title and xtitle as the x axis title.
        applyCommonStyle(renderer, ytitle, xtitle, 0, data.size(), minV, maxV, usePoints, useFeels, ov);

        return values;
    }

    /**
     * Builds the chart for one mode and puts it in graphLayout; any failure, such as a value
     * string that does not parse, is printed and leaves the old chart in place.
     */
    private void showGraph(int index)  {
        try {
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
            // Line modes replace these with new renderers in their branch; bar modes ignore them
            // and use the renderer field.
            XYSeriesRenderer renderer = new XYSeriesRenderer();
            XYSeriesRenderer renderer2 = new XYSeriesRenderer();
            XYSeriesRenderer renderer3;

            //0-temperature,1-windchill,2-humidity,3-pressure,4-wind,5-uv,6-dewpoint,7-beaufort,8-preciprope,9-rainfall,10-snowfall

            if (index == 0) {
                renderer = new XYSeriesRenderer();
                renderer2 = new XYSeriesRenderer();
                renderer3 = new XYSeriesRenderer();

                // High and low temperatures go through fillSeriesPair; the y range spans the
                // lowest low to the highest high, padded by 5.
                dataset = fillSeriesPair(forecast.getHighTemps(), forecast.getLowTemps(), dataset);
                chartView = ChartFactory.getTimeChartView(
                        getActivity(),
                        dataset,
                        configureSingleRenderer(multipleRenderer, renderer, renderer2, renderer3, getActivity().getResources().getString(R.string.time), false, getActivity().getResources().getString(R.string.temp)
                                + " " + unitFormatter.getTemperatureUnit(selectedTemp), forecast.getMinLowTemp(), forecast.getMaxHighTemp(), false, false, 5), "dd.MM");

            } else if (index == 1) {
                renderer = new XYSeriesRenderer();
                renderer2 = new XYSeriesRenderer();
                renderer3 = new XYSeriesRenderer();

                // Feels-like values use the same two-line layout as temperature.
                dataset = fillSeriesPair(forecast.getHighFeelsLikes(), forecast.getFeelsLikes(), dataset);
                chartView = ChartFactory.getTimeChartView(
                        getActivity(),
                        dataset,
                        configureSingleRenderer(multipleRenderer, renderer, renderer2, renderer3, getActivity().getResources().getString(R.string.time), false, getActivity().getResources().getString(R.string.current_windchill)
                                + " " + unitFormatter.getTemperatureUnit(selectedTemp), forecast.getMinFeelsLike(), forecast.getMaxHighFeelsLike(), false, false, 5), "dd.MM");

            } else if (index == 2) {
                renderer = new XYSeriesRenderer();
                renderer2 = new XYSeriesRenderer();

                // Humidity passes forcePos and limitTo100, so its axis is fixed at 0 to 101.
                dataset = fillSeries(forecast.getHumidities(), dataset);
                chartView = ChartFactory.getTimeChartView(
                        getActivity(),
                        dataset,
                        configureDualRenderer(multipleRenderer, renderer, renderer2, getActivity().getResources().getString(R.string.time), true, true, getActivity().getResources().getString(R.string.current_humidity)
                                + " " + "%", blueColor, blueLighterColor, forecast.getMinHumidity(), forecast.getMaxHumidity(), true, true, 5), "dd.MM");

            } else if (index == 3) {
                renderer = new XYSeriesRenderer();
                renderer2 = new XYSeriesRenderer();

                // Pressure and wind pass forcePos only: the axis starts at 0 and tops out at the
                // maximum plus 5.
                dataset = fillSeries(forecast.getPressures(), dataset);
                chartView = ChartFactory.getTimeChartView(
                        getActivity(),
                        dataset,
                        configureDualRenderer(multipleRenderer, renderer, renderer2, getActivity().getResources().getString(R.string.time), true, true, getActivity().getResources().getString(R.string.current_pressure)
                                + " " + unitFormatter.getPressureUnit(selectedPressure), blueColor, blueLighterColor, forecast.getMinPressure(), forecast.getMaxPressure(), true, false, 5), "dd.MM");

            } else if (index == 4) {
                renderer = new XYSeriesRenderer();
                renderer2 = new XYSeriesRenderer();

                dataset = fillSeries(forecast.getWindSpeeds(), dataset);
                chartView = ChartFactory.getTimeChartView(
                        getActivity(),
                        dataset,
                        configureDualRenderer(multipleRenderer, renderer, renderer2, getActivity().getResources().getString(R.string.time), true, true, getActivity().getResources().getString(R.string.current_wind)
                                + " " + unitFormatter.getWindSpeedUnit(selectedWind), blueColor, blueLighterColor, forecast.getMinWindSpeed(), forecast.getMaxWindSpeed(), true, false, 5), "dd.MM");

            } else if (index == 5) {
                // UV bars: usePoints pins the axis floor at 0 and ov 1 lifts the top, so a maximum
                // UV of 7 gives an axis to 8.
                List<double[]> values = buildDailyData(redColor, textColor, forecast.getUvIndexes(), backgroundColor,
                        getActivity().getResources().getString(R.string.time), getActivity().getResources().getString(R.string.current_uv), true, false, 1, 0, forecast.getMaxUvIndex());

                // buildDailyData must run first, as it sets the renderer field used on the next
                // line.
                XYMultipleSeriesDataset set = this.toDataset(new String[]{""}, values, forecast.getUvIndexes());
                chartView = ChartFactory.getBarChartView(getActivity(), set, this.renderer, BarChart.Type.STACKED);

            } else if (index == 6) {
                renderer = new XYSeriesRenderer();
                renderer2 = new XYSeriesRenderer();

                // Dew point passes neither flag, so its axis is padded by 5 at both ends.
                dataset = fillSeries(forecast.getDewPoints(), dataset);
                chartView = ChartFactory.getTimeChartView(
                        getActivity(),
                        dataset,
                        configureDualRenderer(multipleRenderer, renderer, renderer2, getActivity().getResources().getString(R.string.time), true, true, getActivity().getResources().getString(R.string.current_dew)
                                + " " + unitFormatter.getTemperatureUnit(selectedTemp), blueColor, blueLighterColor, forecast.getMinDewPoint(), forecast.getMaxDewPoint(), false, false, 5), "dd.MM");

            } else if (index == 7) {
                // Beaufort bars use a fixed range from 0 to 12 with no padding.
                List<double[]> values = buildDailyData(redColor, textColor, forecast.getBeaufortScales(), backgroundColor,
                        getActivity().getResources().getString(R.string.time), getActivity().getResources().getString(R.string.current_beaufort), true, false, 0, 0, 12);

                XYMultipleSeriesDataset set = this.toDataset(new String[]{""}, values, forecast.getBeaufortScales());
                chartView = ChartFactory.getBarChartView(getActivity(), set, this.renderer, BarChart.Type.STACKED);

            } else if (index == 8) {
                // Precipitation chance sets useFeels, which fixes the top of the axis at 101.
                List<double[]> values = buildDailyData(blueColor, textColor, forecast.getPrecipChances(), backgroundColor,
                        getActivity().getResources().getString(R.string.time), getActivity().getResources().getString(R.string.current_precib_prob) + " " + "%", true, true, 5, forecast.getMinPrecipChance(), forecast.getMaxPrecipChance());

                XYMultipleSeriesDataset set = this.toDataset(new String[]{""}, values, forecast.getPrecipChances());
                chartView = ChartFactory.getBarChartView(getActivity(), set, this.renderer, BarChart.Type.STACKED);

            } else if (index == 9) {
                // Rainfall and snowfall axes run from 0 to the maximum plus 1, with units from the
                // precipitation preference.
                List<double[]> values = buildDailyData(blueColor, textColor, forecast.getRainfalls(), backgroundColor,
                        getActivity().getResources().getString(R.string.time), getActivity().getResources().getString(R.string.current_rainfall) + " " + unitFormatter.getLengthUnitName(selectedPrecip), true, false, 1, forecast.getMinRainfall(), forecast.getMaxRainfall());

                XYMultipleSeriesDataset set = this.toDataset(new String[]{""}, values, forecast.getRainfalls());
                chartView = ChartFactory.getBarChartView(getActivity(), set, this.renderer, BarChart.Type.STACKED);

            } else if (index == 10) {
                List<double[]> values = buildDailyData(snowColor, textColor, forecast.getSnowfalls(), backgroundColor,
                        getActivity().getResources().getString(R.string.time), getActivity().getResources().getString(R.string.current_snowfall) + " " + unitFormatter.getLengthUnitName(selectedPrecip), true, false, 1, forecast.getMinSnowfall(), forecast.getMaxSnowfall());

                XYMultipleSeriesDataset set = this.toDataset(new String[]{""}, values, forecast.getSnowfalls());
                chartView = ChartFactory.getBarChartView(getActivity(), set, this.renderer, BarChart.Type.STACKED);
            }

            // The old chart is removed before the new one is added, so the layout holds one chart
            // at a time.
            graphLayout.removeAllViewsInLayout();
            graphLayout.addView(chartView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens a themed list dialog of the graph modes; choosing one stores the index and redraws.
     */
    private void setupModeButton() {

        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final View dialogView;

                // The dialog layout follows lightTheme as set by the last loadPreferences.
                if (lightTheme)
                    dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.white_dialog_list_custom, null);
                else
                    dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_list_custom, null);

                AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                alert.setView(dialogView);

                final TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogView.findViewById(R.id.list);

                alert.setCancelable(true);
                final AlertDialog dialog = alert.create();

                // The title is set after show; the views come from dialogView, so they exist
                // before that.
                dialog.show();
                txtTitle.setText(getResources().getString(R.string.menu_14days_graph));

                String[] itemlist = getActivity().getResources().getStringArray(R.array.graph_mode_daily);
                // The adapter is given graphMode so the current mode is shown as selected.
                listView.setAdapter(new RadioListAdapter(getActivity(), R.layout.item_dialog_list, itemlist, graphMode, lightTheme));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The list position becomes the mode index, so the string array must
                        // follow the order used in showGraph.
                        graphMode = position;

                        // refresh reloads preferences and the forecast before drawing, not just
                        // the chart.
                        refresh();
                        dialog.cancel();
                    }
                });
            }
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState); //save the instance of the fragment
        // This key must match the one read in onCreateView.
        outState.putInt("graphSelectedPositionInt", graphMode);
    }

    /**
     * Builds one bar series per title. Each series has as many bars as its values array is long,
     * with heights parsed from strs, so strs needs at least that many entries.
     */
    protected XYMultipleSeriesDataset toDataset(String[] titles, List<double[]> values, ArrayList<String> strs) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;

        for (int i = 0; i < length; i++) {
            CategorySeries series = new CategorySeries("");
            // Only the array's length is used; its contents, all zero from buildDailyData, are
            // never read.
            double[] v = (double[]) values.get(i);

            int seriesLength = v.length;

            for (int k = 0; k < seriesLength; k++) {
                series.add(Double.parseDouble(strs.get(k)));
            }

            // toXYSeries turns the category values into x positions starting at 1, matching the
            // text labels.
            dataset.addSeries(series.toXYSeries());
        }

        return dataset;
    }

    /**
     * Makes a multi-series renderer with one series style: the given color, centered value labels,
     * and numberOfItems used as the value text size.
     */
    protected XYMultipleSeriesRenderer createBaseRenderer(int colorDescription, int numberOfItems) {
        XYMultipleSeriesRenderer renderer2 = new XYMultipleSeriesRenderer();
        SimpleSeriesRenderer br = new SimpleSeriesRenderer();
        br.setColor(colorDescription);
        br.setDisplayChartValues(true);
        br.setChartValuesTextSize(numberOfItems);
        br.setChartValuesTextAlign(Paint.Align.CENTER);

        renderer2.addSeriesRenderer(br);

        return renderer2;
    }

    /**
     * Styles a bar chart: the x range runs from minX to maxX and the y range is set by the flags
     * and ov. With minX 0 and maxX n, bars at 1 to n leave the last bar at the right edge.
     */
    protected void applyCommonStyle(XYMultipleSeriesRenderer renderer1, String xtitle, String ytitle, double minX, double maxX, double minY, double maxY, boolean usePoints,
                                    boolean useFeels, int ov) {

        // Pan limits let the x view run one past the label count and keep y within minY to maxY.
        renderer1.setPanLimits(new double[]{minX, forecast.getDateLabels().size() + 1, minY,
                maxY});
        // The later setMarginsColor(backgroundColor) call replaces this transparent margin color.
        renderer1.setMarginsColor(Color.argb(0, 1, 1, 1));
        renderer1.setPanEnabled(true, false);

        renderer1.setZoomEnabled(false, false);
        renderer1.setYLabels(7);
        renderer1.setXLabels(-1);
        renderer1.setShowLegend(false);
        renderer1.setShowGrid(false);
        renderer1.setShowGridX(true);
        renderer1.setAntialiasing(true);

        // usePoints pins the y floor at 0; otherwise the floor is minY minus ov.
        if (usePoints)
            renderer1.setYAxisMin(0);
        else
            renderer1.setYAxisMin(minY - ov);

        // useFeels fixes the top at 101 for percentages; otherwise it is maxY plus ov. Example:
        // maxY 12 and ov 0 give 12.
        if (useFeels)
            renderer1.setYAxisMax(101);
        else
            renderer1.setYAxisMax(maxY + ov);

        renderer1.setAxesColor(textColor);
        renderer1.setXLabelsColor(textColor);
        renderer1.setYLabelsColor(0, textColor);
        renderer1.setPointSize(pointSize);
        renderer1.setAxisTitleTextSize(axisTableSize);
        renderer1.setChartTitleTextSize(chartTitleSize);
        renderer1.setLabelsTextSize(labelTextSize);
        renderer1.setLegendTextSize(labelTextSize);
        // xtitle here receives the caller's measurement title, shown as the chart title, while
        // ytitle becomes the x axis title.
        renderer1.setChartTitle(xtitle);
        renderer1.setXTitle(ytitle);
        renderer1.setApplyBackgroundColor(true);
        renderer1.setMarginsColor(backgroundColor);
        renderer1.setApplyBackgroundColor(true);
        renderer1.setBackgroundColor(backgroundColor);
        // Set last, after the pan limits, so the first view shows the whole range from 0 to the
        // bar count.
        renderer1.setXAxisMin(minX);
        renderer1.setXAxisMax(maxX);
    }
}
