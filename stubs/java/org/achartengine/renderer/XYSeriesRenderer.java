// Stand-in for AChartEngine (org.achartengine), which no served registry has: only the members the
// two graph screens call, drawing the given series plainly on a Canvas.
package org.achartengine.renderer;

import java.util.ArrayList;
import java.util.List;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
    private float lineWidth = 1;
    private PointStyle pointStyle = PointStyle.POINT;
    private float pointStrokeWidth = 1;
    private boolean fillPoints;
    private final List<FillOutsideLine> fills = new ArrayList<>();

    public float getLineWidth() {
        return lineWidth;
    }

    public void setLineWidth(float width) {
        lineWidth = width;
    }

    public PointStyle getPointStyle() {
        return pointStyle;
    }

    public void setPointStyle(PointStyle style) {
        pointStyle = style;
    }

    public float getPointStrokeWidth() {
        return pointStrokeWidth;
    }

    public void setPointStrokeWidth(float width) {
        pointStrokeWidth = width;
    }

    public boolean isFillPoints() {
        return fillPoints;
    }

    public void setFillPoints(boolean fill) {
        fillPoints = fill;
    }

    public void addFillOutsideLine(FillOutsideLine fill) {
        fills.add(fill);
    }

    public List<FillOutsideLine> getFillOutsideLines() {
        return fills;
    }

    /** Fills the area between the line and the bottom of the chart. */
    public static class FillOutsideLine {
        public enum Type {
            BELOW
        }

        private int color;

        /** Only BELOW is drawn, so the type is not kept. */
        public FillOutsideLine(Type type) {
        }

        public int getColor() {
            return color;
        }

        public void setColor(int color) {
            this.color = color;
        }
    }
}
