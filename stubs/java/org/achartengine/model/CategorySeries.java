// Stand-in for AChartEngine (org.achartengine), which no served registry has: only the members the
// two graph screens call, drawing the given series plainly on a Canvas.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/** Values by category; as an XY series the i-th value sits at x = i + 1. */
public class CategorySeries {
    private final String title;
    private final List<Double> values = new ArrayList<>();

    public CategorySeries(String title) {
        this.title = title;
    }

    public void add(double value) {
        values.add(value);
    }

    public XYSeries toXYSeries() {
        XYSeries series = new XYSeries(title);
        for (int i = 0; i < values.size(); i++) {
            series.add(i + 1, values.get(i));
        }
        return series;
    }
}
