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
 * Fragment showing one forecast chart at a time for the selected location. The mode is picked from
 * a dialog and kept in graphMode, where 0 is the temperature pair.
 */
public class GraphFragment extends BaseFragment {

    public int graphMode = 0;
    private View rootView;

    private int redColor;
    private int textColor;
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

    private GraphicalView chartView;

    private int selectedTemp;
    private int selectedWind;
    private int selectedPressure;
    private int selectedPrecip;

    private String identifier;

    private ForecastData forecast;
    private WeatherFormatter unitFormatter;
    private XYMultipleSeriesRenderer renderer;
    private ImageView modeButton;
    private RelativeLayout mainLayout;
    private LinearLayout graphLayout;
    private TimeSeries tempSeries;
    private TimeSeries highlightSeries;
    private SimpleDateFormat dateFormat;
    private long startTime;

    public void init() {

        setupModeButton();
        refresh();
    }

    public void refresh(){
        try {
            loadPreferences();

            // The graph shows only when the flag "daily" plus the location identifier is set.
            // Otherwise the layout is hidden and no forecast is loaded.
            if (prefs.getBoolean("daily" + identifier, false)) {

                // A new ForecastData is built and loaded on every refresh. Picking a mode in the
                // dialog therefore reloads the whole forecast before drawing.
                forecast = new ForecastData(m(), identifier);
                forecast.setUnitsWithRain(selectedTemp, selectedWind, selectedPressure, selectedPrecip, 1, "");
                forecast.reset();
                forecast.loadHourlyForecast();

                showGraph(graphMode);
                mainLayout.setVisibility(View.VISIBLE);
            }else{
                mainLayout.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void bindViews() {
        mainLayout = (RelativeLayout) rootView.findViewById(R.id.layoutMain);
        graphLayout = (LinearLayout) rootView.findViewById(R.id.layoutGraph);
        modeButton = (ImageView) rootView.findViewById(R.id.imgSelect);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Preferences must load before inflating, because lightTheme picks the layout.
        loadPreferences();

        if (lightTheme)
            rootView = inflater.inflate(R.layout.white_fragment_graph, container, false);
        else
            rootView = inflater.inflate(R.layout.fragment_graph, container, false);

        unitFormatter = new WeatherFormatter(m());
        // Views are bound before init, since setupModeButton needs modeButton and refresh needs
        // mainLayout.
        bindViews();
        init();

        return rootView;
    }

    private XYMultipleSeriesDataset fillSeries(ArrayList<String> maxes, XYMultipleSeriesDataset dataset) {
        // 24 * 3 * 3600 * 1000 is 259,200,000 ms, 72 hours, which still fits in an int. startTime
        // serves only as the base for labels that fail to parse.
        startTime = new Date().getTime() - 24 * 3 * 3600 * 1000;

        // Date labels must follow "dd.MM.yy HH:mm"; parsing uses the device locale.
        dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());

        tempSeries = new TimeSeries("Graph");
        highlightSeries = new TimeSeries("Graph2");
        Date adjacentDate = null;
        boolean added = false;

        Calendar cal = Calendar.getInstance();

        // The loop runs to getHighTemps().size() whatever list is passed, so maxes must hold at
        // least that many entries, each parseable as a double. A missing or unparseable date label
        // is caught and replaced by the fallback time, so only the value list has to be that long.
        for (int i = 0; i < forecast.getHighTemps().size(); i++) {
            Date now2;
            try {
                now2 = dateFormat.parse((String) forecast.getDateLabels().get(i));
            } catch (Exception s) {
                // The fallback spacing is a quarter day per entry. 86,400,000 * i / 4 is
                // 21,600,000 ms per step, 6 hours, so entry 4 lands 24 hours after startTime. The
                // L suffix keeps the product in long arithmetic.
                now2 = new Date(startTime + 24 * 3600 * 1000L * i / 4);
            }

            // The highlight pair marks the first label at or after the current time. It holds that
            // label's value and the one before it, or the first two values when that label is the
            // very first. An exact match and a later label are handled alike. added limits this to
            // one pair. If every label lies in the past, highlightSeries stays empty.
            if (cal.getTime().compareTo(now2) == 0 && added == false) {
                if (i == 0){
                    highlightSeries.add(now2, Double.parseDouble(maxes.get(i)));

                    try {
                        adjacentDate = dateFormat.parse((String) forecast.getDateLabels().get(i + 1));
                    } catch (Exception s) {
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i + 1)));
                }else {
                    try {
                        adjacentDate = dateFormat.parse((String) forecast.getDateLabels().get(i -1));
                    } catch (Exception s) {
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i - 1)));
                    highlightSeries.add(now2, Double.parseDouble(maxes.get(i)));
                }

                added = true;
            } else if (cal.getTime().compareTo(now2) < 0 && added == false) {

                if (i == 0){
                    highlightSeries.add(now2, Double.parseDouble(maxes.get(i)));

                    try {
                        adjacentDate = dateFormat.parse((String) forecast.getDateLabels().get(i + 1));
                    } catch (Exception s) {
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i + 1)));
                }else {
                    try {
                        adjacentDate = dateFormat.parse((String) forecast.getDateLabels().get(i -1));
                    } catch (Exception s) {
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i - 1)));
                    highlightSeries.add(now2, Double.parseDouble(maxes.get(i)));
                }
                added = true;
            }

            tempSeries.add(now2, Double.parseDouble(maxes.get(i)));
        }

        // Values go first and the highlight second, matching renderer then currentRenderer in
        // configureDualRenderer.
        dataset.a(tempSeries);
        dataset.a(highlightSeries);

        return dataset;
    }

    private XYMultipleSeriesDataset fillSeriesPair(ArrayList<String> maxes, ArrayList<String> mins, XYMultipleSeriesDataset dataset) {
        startTime = new Date().getTime() - 24 * 3 * 3600 * 1000;

        dateFormat = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());

        tempSeries = new TimeSeries("Graph");
        TimeSeries tempSeries2 = new TimeSeries("Graph2");
        highlightSeries = new TimeSeries("Graph2");
        Date adjacentDate = null;
        boolean added = false;

        Calendar cal = Calendar.getInstance();

        for (int i = 0; i < forecast.getHighTemps().size(); i++) {
            Date now2;
            try {
                now2 = dateFormat.parse((String) forecast.getDateLabels().get(i));
            } catch (Exception s) {
                now2 = new Date(startTime + 24 * 3600 * 1000L * i / 4);
            }

            if (cal.getTime().compareTo(now2) == 0 && added == false) {

                if (i == 0){
                    highlightSeries.add(now2, Double.parseDouble(maxes.get(i)));

                    try {
                        adjacentDate = dateFormat.parse((String) forecast.getDateLabels().get(i + 1));
                    } catch (Exception s) {
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i + 1)));
                }else {
                    try {
                        adjacentDate = dateFormat.parse((String) forecast.getDateLabels().get(i -1));
                    } catch (Exception s) {
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i - 1)));
                    highlightSeries.add(now2, Double.parseDouble(maxes.get(i)));
                }

                added = true;

            } else if (cal.getTime().compareTo(now2) < 0 && added == false) {

                if (i == 0){
                    highlightSeries.add(now2, Double.parseDouble(maxes.get(i)));

                    try {
                        adjacentDate = dateFormat.parse((String) forecast.getDateLabels().get(i + 1));
                    } catch (Exception s) {
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i + 1)));
                }else {
                    try {
                        adjacentDate = dateFormat.parse((String) forecast.getDateLabels().get(i -1));
                    } catch (Exception s) {
                    }

                    highlightSeries.add(adjacentDate, Double.parseDouble(maxes.get(i - 1)));
                    highlightSeries.add(now2, Double.parseDouble(maxes.get(i)));
                }

                added = true;
            }

            tempSeries.add(now2, Double.parseDouble(maxes.get(i)));
            tempSeries2.add(now2, Double.parseDouble(mins.get(i)));
        }

        // The order max, min, highlight matches the order in which configureSingleRenderer passes
        // its red, blue and current-color renderers; keep the two in step. The highlight follows
        // maxes only.
        dataset.a(tempSeries);
        dataset.a(tempSeries2);
        dataset.a(highlightSeries);

        return dataset;
    }

    private XYMultipleSeriesRenderer configureSingleRenderer(XYMultipleSeriesRenderer multipleRenderer, XYSeriesRenderer renderer,
                                                           XYSeriesRenderer renderer2,
                                                           XYSeriesRenderer currentRenderer, String xy1, boolean usePoints, String yAxis,
                                                           int minV, int maxV, boolean forcePos, boolean limitTo100, int overflow) {

        multipleRenderer.k1(xy1);

        XYSeriesRenderer.FillOutsideLine fill;

        // start and end come from the first and last date labels, so the labels are expected
        // oldest first.
        DateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());

        // If either end label fails to parse, the remaining calls in this block are skipped; the
        // styling further down still runs.
        try {
            long start = format.parse((String) forecast.getDateLabels().get(0)).getTime();
            long end = format.parse((String) forecast.getDateLabels().get(forecast.getDateLabels().size() - 1)).getTime();

            multipleRenderer.g1(start);
            multipleRenderer.e1(end);
            // overflow pads both ends. With minV -3, maxV 12 and overflow 5, the values passed are
            // -8 and 17.
            multipleRenderer.n1(minV - overflow);
            multipleRenderer.l1(maxV + overflow);
            multipleRenderer.J(true);
            multipleRenderer.L(backgroundColor);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            multipleRenderer.b1(new double[]{format.parse((String) forecast.getDateLabels().get(0)).getTime(),
                    format.parse((String) forecast.getDateLabels().get(forecast.getDateLabels().size() - 1)).getTime(), minV, maxV});

        } catch (Exception e) {
            e.printStackTrace();
        }

        multipleRenderer.K(textColor);
        multipleRenderer.O(textColor);
        multipleRenderer.j1(textColor);
        multipleRenderer.q1(0, textColor);
        multipleRenderer.c1(pointSize);
        multipleRenderer.W0(axisTableSize);
        multipleRenderer.N(chartTitleSize);
        multipleRenderer.P(labelTextSize);
        multipleRenderer.Q(labelTextSize);

        renderer.A(lineWidth);
        renderer2.A(lineWidth);
        currentRenderer.A(lineWidth);

        renderer.q(chartValueSize);
        renderer2.q(chartValueSize);
        currentRenderer.q(chartValueSize);

        renderer.p(Paint.Align.RIGHT);
        renderer2.p(Paint.Align.RIGHT);
        currentRenderer.p(Paint.Align.RIGHT);

        multipleRenderer.M(yAxis);
        multipleRenderer.J(true);
        multipleRenderer.Y0(backgroundColor);
        multipleRenderer.Y0(backgroundColor);
        renderer.r(redColor);
        renderer2.r(blueColor);
        currentRenderer.r(currentColor);

        if (usePoints) {
            renderer.setPointStyle(PointStyle.POINT);
            renderer2.setPointStyle(PointStyle.POINT);
            currentRenderer.setPointStyle(PointStyle.POINT);

            renderer.B(3);
            renderer2.B(3);
            currentRenderer.B(3);
        } else {
            renderer.setPointStyle(PointStyle.CIRCLE);
            renderer2.setPointStyle(PointStyle.CIRCLE);
            currentRenderer.setPointStyle(PointStyle.CIRCLE);

            renderer.B(1);
            renderer.z(true);

            renderer2.B(1);
            renderer2.z(true);

            currentRenderer.B(1);
            currentRenderer.z(true);
        }

        // Fills are added only when minV is above zero. A range reaching zero or below gets plain
        // lines.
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

        multipleRenderer.a1(true, false);
        multipleRenderer.r1(false, false);
        multipleRenderer.p1(10);
        multipleRenderer.i1(7);
        multipleRenderer.W(false);
        multipleRenderer.S(false);
        multipleRenderer.T(true);
        multipleRenderer.I(true);
        renderer.s(true);
        renderer2.s(true);
        currentRenderer.s(true);

        multipleRenderer.a(renderer);
        multipleRenderer.a(renderer2);
        multipleRenderer.a(currentRenderer);

        return multipleRenderer;
    }

    private XYMultipleSeriesRenderer configureDualRenderer(XYMultipleSeriesRenderer multipleRenderer,
                                                         XYSeriesRenderer renderer, XYSeriesRenderer currentRenderer, String xyttl, boolean usePoints,
                                                         boolean useFilling, String yAxis, int ft, int bc, int min, int max, boolean forcePos, boolean limitTo100, int overflow) {

        multipleRenderer.k1(xyttl);

        DateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());

        try {
            long start = format.parse((String) forecast.getDateLabels().get(0)).getTime();
            long end = format.parse((String) forecast.getDateLabels().get(forecast.getDateLabels().size() - 1)).getTime();

            multipleRenderer.g1(start);
            multipleRenderer.e1(end);

            // forcePos pins the lower bound at 0 and limitTo100 pins the upper at 101, ignoring
            // min, max and overflow. Humidity uses both; pressure, wind and dew point use only
            // forcePos.
            if (forcePos)
                multipleRenderer.n1(0);
            else
                multipleRenderer.n1(min - overflow);

            if (limitTo100)
                multipleRenderer.l1(101);
            else
                multipleRenderer.l1(max + overflow);

            multipleRenderer.J(true);
            multipleRenderer.L(backgroundColor);

        } catch (Exception e) {
            e.printStackTrace();
        }

        try {

            multipleRenderer.b1(new double[]{format.parse((String) forecast.getDateLabels().get(0)).getTime(),
                    format.parse((String) forecast.getDateLabels().get(forecast.getDateLabels().size() - 1)).getTime(), min, max});

        } catch (Exception e) {
            e.printStackTrace();
        }

        multipleRenderer.K(textColor);
        multipleRenderer.j1(textColor);
        multipleRenderer.q1(0, textColor);
        multipleRenderer.c1(pointSize);
        multipleRenderer.W0(axisTableSize);
        multipleRenderer.N(chartTitleSize);
        multipleRenderer.P(labelTextSize);
        multipleRenderer.Q(labelTextSize);

        renderer.A(lineWidth);
        currentRenderer.A(lineWidth);

        renderer.q(chartValueSize);
        currentRenderer.q(chartValueSize);

        renderer.p(Paint.Align.RIGHT);
        currentRenderer.p(Paint.Align.RIGHT);

        multipleRenderer.M(yAxis);
        multipleRenderer.J(true);
        multipleRenderer.Y0(backgroundColor);
        renderer.r(ft);
        currentRenderer.r(currentColor);

        // currentRenderer's fill uses currentColor itself, not bc.
        if (useFilling) {
            XYSeriesRenderer.FillOutsideLine fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
            fill.setColor(bc);
            renderer.addFillOutsideLine(fill);

            fill = new XYSeriesRenderer.FillOutsideLine(XYSeriesRenderer.FillOutsideLine.Type.BELOW);
            fill.setColor(currentColor);
            currentRenderer.addFillOutsideLine(fill);
        }

        if (usePoints) {
            renderer.setPointStyle(PointStyle.POINT);
            renderer.B(3);
            currentRenderer.setPointStyle(PointStyle.POINT);
            currentRenderer.B(3);
        } else {
            renderer.setPointStyle(PointStyle.CIRCLE);
            renderer.B(1);
            renderer.z(true);

            currentRenderer.setPointStyle(PointStyle.CIRCLE);
            currentRenderer.B(1);
            currentRenderer.z(true);
        }

        multipleRenderer.a1(true, false);
        multipleRenderer.r1(false, false);
        multipleRenderer.p1(7);
        multipleRenderer.i1(9);
        multipleRenderer.W(false);
        multipleRenderer.S(false);
        multipleRenderer.T(true);
        multipleRenderer.I(true);
        renderer.s(true);
        currentRenderer.s(true);

        multipleRenderer.a(renderer);
        multipleRenderer.a(currentRenderer);

        return multipleRenderer;
    }

    private void loadPreferences() {
        prefs = BaseApplication.getSecurePreferences();
        lightTheme = prefs.getBoolean("lightThemeBool", false);

        // -1 is the default for every unit choice, and "MyPos" is the location used when none is
        // stored.
        selectedTemp = prefs.getInt("selectedTempInt", -1);
        selectedWind = prefs.getInt("selectedWindInt", -1);
        selectedPressure = prefs.getInt("selectedPressureInt", -1);
        selectedPrecip = prefs.getInt("selectedPrecipInt", -1);

        identifier = prefs.getString("selectedIdentificatorString", "MyPos");
        pointSize = (int) m().getResources().getDimensionPixelSize(R.dimen.graph_point);
        labelTextSize = (int) m().getResources().getDimensionPixelSize(R.dimen.graph_labels);
        lineWidth = (int) m().getResources().getDimensionPixelSize(R.dimen.graph_line);
        axisTableSize = (int) m().getResources().getDimensionPixelSize(R.dimen.graph_axis_table);
        chartTitleSize = (int) m().getResources().getDimensionPixelSize(R.dimen.graph_chart_title);
        chartValueSize = (int) m().getResources().getDimensionPixelSize(R.dimen.graph_chart_value);

        if (lightTheme) {
            redColor = m().getResources().getColor(R.color.white_graph_red_2);
            redDarkColor = m().getResources().getColor(R.color.white_graph_red_3);
            blueColor = m().getResources().getColor(R.color.white_graph_blue_light_2);
            currentColor = m().getResources().getColor(R.color.white_graph_current);
            blueLighterColor = m().getResources().getColor(R.color.white_graph_blue_lighter_2);
            backgroundColor = m().getResources().getColor(R.color.white_graph_bg_2);
            textColor = m().getResources().getColor(R.color.white_graph_txt_2);
            snowColor = m().getResources().getColor(R.color.white_graph_snow);

        } else {
            redColor = m().getResources().getColor(R.color.graph_red_2);
            redDarkColor = m().getResources().getColor(R.color.graph_red_3);
            blueColor = m().getResources().getColor(R.color.graph_blue_light_2);
            blueLighterColor = m().getResources().getColor(R.color.graph_blue_lighter_2);
            currentColor = m().getResources().getColor(R.color.graph_current);
            backgroundColor = m().getResources().getColor(R.color.graph_bg_2);
            textColor = m().getResources().getColor(R.color.graph_txt_2);
            snowColor = m().getResources().getColor(R.color.graph_snow);
        }

        // Night mode is applied only after the colors above are chosen. Chart colors therefore
        // follow the stored lightThemeBool, while layouts and dialogs inflated later follow the
        // adjusted lightTheme. Moving this call above the color block would change which palette
        // the charts use.
        NightModeChecker nightModeChecker = new NightModeChecker(m());
        lightTheme = nightModeChecker.applyNightMode(lightTheme);
    }

    private List<double[]> buildDailyData(int seriesColor, int argTextColor, ArrayList<String> data, int backgroundColor, String xtitle, String ytitle, boolean usePoints, boolean useFeels, int ov, int minV, int maxV) {
        int length = data.size();

        renderer = createBaseRenderer(seriesColor, labelTextSize);
        renderer.setOrientation(XYMultipleSeriesRenderer.Orientation.HORIZONTAL);

        DateFormat format = new SimpleDateFormat("dd.MM.yy HH:mm", Locale.getDefault());
        DateFormat format2 = new SimpleDateFormat("dd.MM", Locale.getDefault());

        Date date2;

        // Each entry gets a dd.MM label at position i + 1, so positions run from 1 to length. The
        // fallback time is now minus 72 hours plus 6 hours per entry, so entry 4 lands 48 hours
        // ago.
        for (int i = 0; i < length; i++) {
            try {
                date2 = format.parse((String) forecast.getDateLabels().get(i));
            } catch (Exception s) {
                date2 = new Date(new Date().getTime() - 24 * 3 * 3600 * 1000 + i * 24 * 3600 * 1000L / 4);
            }

            renderer.X0(1.0);
            renderer.J(true);
            renderer.L(backgroundColor);
            renderer.X(i + 1, format2.format(date2));
        }

        // Only this array's length is read. toDataset takes that many entries from the data list,
        // so the data list must hold at least as many entries as there are date labels.
        double[] xc = new double[forecast.getDateLabels().size()];
        List<double[]> values = new ArrayList<>();
        values.add(xc);

        // The y title goes into applyCommonStyle's first title parameter and the x title into the
        // second.
        applyCommonStyle(renderer, ytitle, xtitle, 0, data.size(), minV, maxV, usePoints, useFeels, ov);

        return values;
    }

    /**
     * Builds the chart for one mode. Modes 0 and 1 draw max/min line pairs, 2, 3, 4 and 6 draw one
     * filled line, and 5 and 7 to 10 draw stacked bars. The view is replaced only after every step
     * succeeds, so an exception leaves the previous chart on screen.
     */
    private void showGraph(int index)  {
        try {
            XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
            XYMultipleSeriesRenderer multipleRenderer = new XYMultipleSeriesRenderer();
            XYSeriesRenderer renderer = new XYSeriesRenderer();
            XYSeriesRenderer renderer2 = new XYSeriesRenderer();
            XYSeriesRenderer renderer3;

            //0-temperature,1-windchill,2-humidity,3-pressure,4-wind,5-uv,6-dewpoint,7-beaufort,8-preciprope,9-rainfall,10-snowfall

            if (index == 0) {
                renderer = new XYSeriesRenderer();
                renderer2 = new XYSeriesRenderer();
                renderer3 = new XYSeriesRenderer();

                dataset = fillSeriesPair(forecast.getHighTemps(), forecast.getTempRanges(), dataset);
                chartView = ChartFactory.getTimeChartView(
                        m(),
                        dataset,
                        configureSingleRenderer(multipleRenderer, renderer, renderer2, renderer3, m().getResources().getString(R.string.time), false, m().getResources().getString(R.string.temp)
                                + " " + unitFormatter.getTemperatureUnit(selectedTemp), forecast.getMinLowTemp(), forecast.getMaxHighTemp(), false, false, 5), "dd.MM");

            } else if (index == 1) {
                renderer = new XYSeriesRenderer();
                renderer2 = new XYSeriesRenderer();
                renderer3 = new XYSeriesRenderer();

                dataset = fillSeriesPair(forecast.getHighFeelsLikes(), forecast.getFeelsLikes(), dataset);
                chartView = ChartFactory.getTimeChartView(
                        m(),
                        dataset,
                        configureSingleRenderer(multipleRenderer, renderer, renderer2, renderer3, m().getResources().getString(R.string.time), false, m().getResources().getString(R.string.current_windchill)
                                + " " + unitFormatter.getTemperatureUnit(selectedTemp), forecast.getMinFeelsLike(), forecast.getMaxHighFeelsLike(), false, false, 5), "dd.MM");

            } else if (index == 2) {
                renderer = new XYSeriesRenderer();
                renderer2 = new XYSeriesRenderer();

                dataset = fillSeries(forecast.getHumidities(), dataset);
                chartView = ChartFactory.getTimeChartView(
                        m(),
                        dataset,
                        configureDualRenderer(multipleRenderer, renderer, renderer2, m().getResources().getString(R.string.time), true, true, m().getResources().getString(R.string.current_humidity)
                                + " " + "%", blueColor, blueLighterColor, forecast.getMinHumidity(), forecast.getMaxHumidity(), true, true, 5), "dd.MM");

            } else if (index == 3) {
                renderer = new XYSeriesRenderer();
                renderer2 = new XYSeriesRenderer();

                dataset = fillSeries(forecast.getPressures(), dataset);
                chartView = ChartFactory.getTimeChartView(
                        m(),
                        dataset,
                        configureDualRenderer(multipleRenderer, renderer, renderer2, m().getResources().getString(R.string.time), true, true, m().getResources().getString(R.string.current_pressure)
                                + " " + unitFormatter.getPressureUnit(selectedPressure), blueColor, blueLighterColor, forecast.getMinPressure(), forecast.getMaxPressure(), true, false, 5), "dd.MM");

            } else if (index == 4) {
                renderer = new XYSeriesRenderer();
                renderer2 = new XYSeriesRenderer();

                dataset = fillSeries(forecast.getWindSpeeds(), dataset);
                chartView = ChartFactory.getTimeChartView(
                        m(),
                        dataset,
                        configureDualRenderer(multipleRenderer, renderer, renderer2, m().getResources().getString(R.string.time), true, true, m().getResources().getString(R.string.current_wind)
                                + " " + unitFormatter.getWindSpeedUnit(selectedWind), blueColor, blueLighterColor, forecast.getMinWindSpeed(), forecast.getMaxWindSpeed(), true, false, 5), "dd.MM");

            } else if (index == 5) {
                // buildDailyData has to run first because it assigns the renderer field read
                // through this.renderer. In this method the local renderer shadows that field.
                List<double[]> values = buildDailyData(redColor, textColor, forecast.getUvIndexes(), backgroundColor,
                        m().getResources().getString(R.string.time), m().getResources().getString(R.string.current_uv), true, false, 1, 0, forecast.getMaxUvIndex());

                XYMultipleSeriesDataset set = this.toDataset(new String[]{""}, values, forecast.getUvIndexes());
                chartView = ChartFactory.b(m(), set, this.renderer, BarChart.Type.STACKED);

            } else if (index == 6) {
                renderer = new XYSeriesRenderer();
                renderer2 = new XYSeriesRenderer();

                dataset = fillSeries(forecast.getDewPoints(), dataset);
                chartView = ChartFactory.getTimeChartView(
                        m(),
                        dataset,
                        configureDualRenderer(multipleRenderer, renderer, renderer2, m().getResources().getString(R.string.time), true, true, m().getResources().getString(R.string.current_dew)
                                + " " + unitFormatter.getTemperatureUnit(selectedTemp), blueColor, blueLighterColor, forecast.getMinDewPoint(), forecast.getMaxDewPoint(), true, false, 5), "dd.MM");

            } else if (index == 7) {
                List<double[]> values = buildDailyData(redColor, textColor, forecast.getBeaufortScales(), backgroundColor,
                        m().getResources().getString(R.string.time), m().getResources().getString(R.string.current_beaufort), true, false, 0, 0, 12);

                XYMultipleSeriesDataset set = this.toDataset(new String[]{""}, values, forecast.getBeaufortScales());
                chartView = ChartFactory.b(m(), set, this.renderer, BarChart.Type.STACKED);

            } else if (index == 8) {
                List<double[]> values = buildDailyData(blueColor, textColor, forecast.getPrecipChances(), backgroundColor,
                        m().getResources().getString(R.string.time), m().getResources().getString(R.string.current_precib_prob) + " " + "%", true, true, 5, forecast.getMinPrecipChance(), forecast.getMaxPrecipChance());

                XYMultipleSeriesDataset set = this.toDataset(new String[]{""}, values, forecast.getPrecipChances());
                chartView = ChartFactory.b(m(), set, this.renderer, BarChart.Type.STACKED);

            } else if (index == 9) {
                List<double[]> values = buildDailyData(blueColor, textColor, forecast.getRainfalls(), backgroundColor,
                        m().getResources().getString(R.string.time), m().getResources().getString(R.string.current_rainfall) + " " + unitFormatter.getLengthUnitName(selectedPrecip), true, false, 1, forecast.getMinRainfall(), forecast.getMaxRainfall());

                XYMultipleSeriesDataset set = this.toDataset(new String[]{""}, values, forecast.getRainfalls());
                chartView = ChartFactory.b(m(), set, this.renderer, BarChart.Type.STACKED);

            } else if (index == 10) {
                List<double[]> values = buildDailyData(snowColor, textColor, forecast.getSnowfalls(), backgroundColor,
                        m().getResources().getString(R.string.time), m().getResources().getString(R.string.current_snowfall) + " " + unitFormatter.getLengthUnitName(selectedPrecip), true, false, 1, forecast.getMinSnowfall(), forecast.getMaxSnowfall());

                XYMultipleSeriesDataset set = this.toDataset(new String[]{""}, values, forecast.getSnowfalls());
                chartView = ChartFactory.b(m(), set, this.renderer, BarChart.Type.STACKED);
            }

            // An index outside 0 to 10 builds nothing, so the chart view from the previous call is
            // put back.
            graphLayout.removeAllViewsInLayout();
            graphLayout.addView(chartView);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupModeButton() {

        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final View dialogView;

                if (lightTheme)
                    dialogView = LayoutInflater.from(m()).inflate(R.layout.white_dialog_list_custom, null);
                else
                    dialogView = LayoutInflater.from(m()).inflate(R.layout.dialog_list_custom, null);

                AlertDialog.Builder alert = new AlertDialog.Builder(m());
                alert.setView(dialogView);

                final TextView txtTitle = (TextView) dialogView.findViewById(R.id.txtTitle);
                ListView listView = (ListView) dialogView.findViewById(R.id.list);

                alert.setCancelable(true);
                final AlertDialog dialog = alert.create();

                dialog.show();
                txtTitle.setText(O().getString(R.string.menu_14days_graph));

                String[] itemlist = m().getResources().getStringArray(R.array.graph_mode_daily);
                listView.setAdapter(new RadioListAdapter(m(), R.layout.item_dialog_list, itemlist, graphMode, lightTheme));

                listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // position indexes R.array.graph_mode_daily and becomes the showGraph
                        // index, so that array must follow the 0 to 10 order listed in showGraph.
                        graphMode = (int) position;

                        refresh();
                        dialog.cancel();
                    }
                });
            }
        });
    }

    @Override
    public void O0(Bundle outState) {
        super.O0(outState); //save the instance of the fragment
        // Stores graphMode under graphSelectedPositionInt.
        outState.putInt("graphSelectedPositionInt", graphMode);
    }

    /**
     * Builds one series per title, and each reads strs from index 0, so extra titles would repeat
     * the same values. The count comes from values.get(i), not from strs, and every entry read
     * must parse as a double.
     */
    protected XYMultipleSeriesDataset toDataset(String[] titles, List<double[]> values, ArrayList<String> strs) {
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        int length = titles.length;

        for (int i = 0; i < length; i++) {
            CategorySeries series = new CategorySeries("");
            double[] v = (double[]) values.get(i);

            int seriesLength = v.length;

            for (int k = 0; k < seriesLength; k++) {
                series.add(Double.parseDouble(strs.get(k)));
            }

            dataset.a(series.toXYSeries());
        }

        return dataset;
    }

    /**
     * Holds a single series renderer in colorDescription with centered alignment. buildDailyData
     * passes labelTextSize as numberOfItems.
     */
    protected XYMultipleSeriesRenderer createBaseRenderer(int colorDescription, int numberOfItems) {
        XYMultipleSeriesRenderer renderer2 = new XYMultipleSeriesRenderer();
        SimpleSeriesRenderer br = new SimpleSeriesRenderer();
        br.r(colorDescription);
        br.s(true);
        br.q(numberOfItems);
        br.p(Paint.Align.CENTER);

        renderer2.a(br);

        return renderer2;
    }

    protected void applyCommonStyle(XYMultipleSeriesRenderer renderer1, String xtitle, String ytitle, double minX, double maxX, double minY, double maxY, boolean usePoints,
                                    boolean useFeels, int ov) {

        // The second value is one past the label count. With 8 labels it is 9, one beyond the last
        // position i + 1 = 8 set in buildDailyData.
        renderer1.b1(new double[]{minX, forecast.getDateLabels().size() + 1, minY,
                maxY});
        renderer1.Y0(Color.argb(0, 1, 1, 1));
        renderer1.a1(true, false);

        renderer1.r1(false, false);
        renderer1.p1(7);
        renderer1.i1(-1);
        renderer1.W(false);
        renderer1.S(false);
        renderer1.T(true);
        renderer1.I(true);

        // usePoints pins the lower bound at 0, otherwise it is minY - ov. useFeels pins the upper
        // bound at 101, otherwise it is maxY + ov. For UV with a max of 7 and ov 1 the top is 8;
        // Beaufort passes ov 0, so its 12 stays 12.
        if (usePoints)
            renderer1.n1(0);
        else
            renderer1.n1(minY - ov);

        if (useFeels)
            renderer1.l1(101);
        else
            renderer1.l1(maxY + ov);

        renderer1.K(textColor);
        renderer1.j1(textColor);
        renderer1.q1(0, textColor);
        renderer1.c1(pointSize);
        renderer1.W0(axisTableSize);
        renderer1.N(chartTitleSize);
        renderer1.P(labelTextSize);
        renderer1.Q(labelTextSize);
        renderer1.M(xtitle);
        renderer1.k1(ytitle);
        renderer1.J(true);
        renderer1.Y0(backgroundColor);
        renderer1.J(true);
        renderer1.L(backgroundColor);
        renderer1.g1(minX);
        renderer1.e1(maxX);
    }
}
