// Stand-in for AChartEngine (org.achartengine), which no served registry has: only the members the
// two graph screens call, drawing the given series plainly on a Canvas.
package org.achartengine.model;

import java.util.Date;

/** An XY series whose x values are times in milliseconds. */
public class TimeSeries extends XYSeries {
    public TimeSeries(String title) {
        super(title);
    }

    public void add(Date x, double y) {
        add(x.getTime(), y);
    }
}
