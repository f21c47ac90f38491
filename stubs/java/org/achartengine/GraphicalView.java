// Stand-in for AChartEngine (org.achartengine), which no served registry has: only the members the
// two graph screens call, drawing the given series plainly on a Canvas.
package org.achartengine;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.achartengine.chart.BarChart;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.SimpleSeriesRenderer;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;

/**
 * Draws a dataset either as lines over time (timeFormat set) or as bars (barType set): axes, value
 * labels, the x text labels, each series in its renderer's colour, the title and the legend.
 */
public class GraphicalView extends View {
    private final XYMultipleSeriesDataset dataset;
    private final XYMultipleSeriesRenderer renderer;
    private final String timeFormat;
    private final BarChart.Type barType;
    private final Paint paint = new Paint();

    /**
     * Takes the dataset and renderer directly, while the real AChartEngine GraphicalView is built
     * from a chart object and hands drawing to that chart.
     */
    GraphicalView(Context context, XYMultipleSeriesDataset dataset, XYMultipleSeriesRenderer renderer,
                  String timeFormat, BarChart.Type barType) {
        super(context);
        this.dataset = dataset;
        this.renderer = renderer;
        this.timeFormat = timeFormat;
        this.barType = barType;
    }

    /**
     * The stub draws the whole chart itself and handles no touches. The real view can also draw
     * zoom buttons and pan or zoom on touch when the renderer enables them.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        paint.setAntiAlias(renderer.isAntialiasing());
        canvas.drawColor(renderer.getMarginsColor());
        float labelSize = renderer.getLabelsTextSize();
        float left = labelSize * 4;
        float top = renderer.getChartTitleTextSize() * 2;
        float right = width - labelSize;
        float bottom = height - labelSize * 3 - (renderer.isShowLegend() ? renderer.getLegendTextSize() * 2 : 0);
        if (right <= left || bottom <= top) {
            return;
        }
        if (renderer.isApplyBackgroundColor()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(renderer.getBackgroundColor());
            canvas.drawRect(left, top, right, bottom, paint);
        }

        double[] range = dataRange();
        double minX = Double.isNaN(renderer.getXAxisMin()) ? range[0] : renderer.getXAxisMin();
        double maxX = Double.isNaN(renderer.getXAxisMax()) ? range[1] : renderer.getXAxisMax();
        double minY = Double.isNaN(renderer.getYAxisMin()) ? range[2] : renderer.getYAxisMin();
        double maxY = Double.isNaN(renderer.getYAxisMax()) ? range[3] : renderer.getYAxisMax();
        if (barType != null) {
            minX = Math.min(minX, range[0] - 0.5);
            maxX = Math.max(maxX, range[1] + 0.5);
            minY = Math.min(minY, 0);
        }
        if (maxX <= minX) {
            maxX = minX + 1;
        }
        if (maxY <= minY) {
            maxY = minY + 1;
        }
        float scaleX = (float) ((right - left) / (maxX - minX));
        float scaleY = (float) ((bottom - top) / (maxY - minY));

        // Axes and their labels.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        paint.setColor(renderer.getAxesColor());
        canvas.drawLine(left, bottom, right, bottom, paint);
        canvas.drawLine(left, top, left, bottom, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.RIGHT);
        paint.setColor(renderer.getYLabelsColor());
        int yLabels = Math.max(renderer.getYLabels(), 1);
        for (int i = 0; i <= yLabels; i++) {
            double value = minY + (maxY - minY) * i / yLabels;
            float y = (float) (bottom - (value - minY) * scaleY);
            canvas.drawText(String.format(Locale.US, "%.1f", value), left - 4, y + labelSize / 3, paint);
        }
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(renderer.getXLabelsColor());
        for (int i = 0; i <= renderer.getXLabels() && renderer.getXLabels() > 0; i++) {
            double value = minX + (maxX - minX) * i / renderer.getXLabels();
            String text = timeFormat != null
                    ? new SimpleDateFormat(timeFormat, Locale.getDefault()).format(new Date((long) value))
                    : String.format(Locale.US, "%.0f", value);
            drawXLabel(canvas, (float) (left + (value - minX) * scaleX), bottom, text, labelSize);
        }
        for (Map.Entry<Double, String> label : renderer.getXTextLabels().entrySet()) {
            drawXLabel(canvas, (float) (left + (label.getKey() - minX) * scaleX), bottom, label.getValue(), labelSize);
        }
        paint.setColor(renderer.getLabelsColor());
        canvas.drawText(renderer.getXTitle(), (left + right) / 2, height - labelSize / 2, paint);
        paint.setTextSize(renderer.getChartTitleTextSize());
        canvas.drawText(renderer.getChartTitle(), width / 2f, renderer.getChartTitleTextSize() * 1.3f, paint);

        // The series, in the renderers' order.
        int count = Math.min(dataset.getSeriesCount(), renderer.getSeriesRendererCount());
        float barWidth = (float) (scaleX / (1 + renderer.getBarSpacing()));
        for (int s = 0; s < count; s++) {
            XYSeries series = dataset.getSeriesAt(s);
            SimpleSeriesRenderer seriesRenderer = renderer.getSeriesRendererAt(s);
            Path line = new Path();
            for (int i = 0; i < series.getItemCount(); i++) {
                float x = (float) (left + (series.getX(i) - minX) * scaleX);
                float y = (float) (bottom - (series.getY(i) - minY) * scaleY);
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(seriesRenderer.getColor());
                if (barType != null) {
                    float zero = (float) (bottom - (0 - minY) * scaleY);
                    canvas.drawRect(x - barWidth / 2, Math.min(y, zero), x + barWidth / 2, Math.max(y, zero), paint);
                } else if (i == 0) {
                    line.moveTo(x, y);
                } else {
                    line.lineTo(x, y);
                }
                if (seriesRenderer instanceof XYSeriesRenderer
                        && ((XYSeriesRenderer) seriesRenderer).getPointStyle() == PointStyle.CIRCLE) {
                    XYSeriesRenderer xyRenderer = (XYSeriesRenderer) seriesRenderer;
                    paint.setStyle(xyRenderer.isFillPoints() ? Paint.Style.FILL : Paint.Style.STROKE);
                    paint.setStrokeWidth(xyRenderer.getPointStrokeWidth());
                    canvas.drawCircle(x, y, renderer.getPointSize(), paint);
                }
                if (seriesRenderer.isDisplayChartValues()) {
                    paint.setStyle(Paint.Style.FILL);
                    paint.setTextSize(seriesRenderer.getChartValuesTextSize());
                    paint.setTextAlign(seriesRenderer.getChartValuesTextAlign());
                    canvas.drawText(String.format(Locale.US, "%.1f", series.getY(i)), x, y - 4, paint);
                }
            }
            if (barType == null && seriesRenderer instanceof XYSeriesRenderer) {
                XYSeriesRenderer xyRenderer = (XYSeriesRenderer) seriesRenderer;
                for (XYSeriesRenderer.FillOutsideLine fill : xyRenderer.getFillOutsideLines()) {
                    if (series.getItemCount() > 0) {
                        Path area = new Path(line);
                        area.lineTo((float) (left + (series.getX(series.getItemCount() - 1) - minX) * scaleX), bottom);
                        area.lineTo((float) (left + (series.getX(0) - minX) * scaleX), bottom);
                        area.close();
                        paint.setStyle(Paint.Style.FILL);
                        paint.setColor(fill.getColor());
                        canvas.drawPath(area, paint);
                    }
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(xyRenderer.getLineWidth());
                paint.setColor(xyRenderer.getColor());
                canvas.drawPath(line, paint);
            }
            if (renderer.isShowLegend()) {
                paint.setStyle(Paint.Style.FILL);
                paint.setTextAlign(Paint.Align.LEFT);
                paint.setTextSize(renderer.getLegendTextSize());
                paint.setColor(seriesRenderer.getColor());
                canvas.drawText(series.getTitle(), left + s * (right - left) / count, height - labelSize * 2, paint);
            }
        }
    }

    private void drawXLabel(Canvas canvas, float x, float bottom, String text, float labelSize) {
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(labelSize);
        paint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(text, x, bottom + labelSize * 1.3f, paint);
        if (renderer.isShowGrid() || renderer.isShowGridX()) {
            canvas.drawLine(x, renderer.getChartTitleTextSize() * 2, x, bottom, paint);
        }
    }

    /** minX, maxX, minY, maxY over every series. */
    private double[] dataRange() {
        double[] range = {Double.MAX_VALUE, -Double.MAX_VALUE, Double.MAX_VALUE, -Double.MAX_VALUE};
        for (int s = 0; s < dataset.getSeriesCount(); s++) {
            XYSeries series = dataset.getSeriesAt(s);
            for (int i = 0; i < series.getItemCount(); i++) {
                range[0] = Math.min(range[0], series.getX(i));
                range[1] = Math.max(range[1], series.getX(i));
                range[2] = Math.min(range[2], series.getY(i));
                range[3] = Math.max(range[3], series.getY(i));
            }
        }
        if (range[0] > range[1]) {
            return new double[]{0, 1, 0, 1};
        }
        return range;
    }
}
