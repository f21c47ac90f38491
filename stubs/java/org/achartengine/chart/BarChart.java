// Stand-in for AChartEngine (org.achartengine), which no served registry has: only the members the
// two graph screens call, drawing the given series plainly on a Canvas.
package org.achartengine.chart;

public class BarChart {
    public enum Type {
        STACKED
    }
}
