// Stand-in for jjoe64's GraphView 3.x GraphViewSeries (the library can't be had here): a named
// list of points with a line style.
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewSeries {

    public static class GraphViewSeriesStyle {
        public int color = Color.rgb(20, 40, 60);
        public int thickness = 3;

        public GraphViewSeriesStyle(int color, int thickness) {
            this.color = color;
            this.thickness = thickness;
        }
    }

    final String description;
    final GraphViewSeriesStyle style;
    final GraphView.GraphViewData[] values;

    public GraphViewSeries(String description, GraphViewSeriesStyle style, GraphView.GraphViewData[] values) {
        this.description = description;
        this.style = style != null ? style : new GraphViewSeriesStyle(Color.rgb(20, 40, 60), 3);
        this.values = values;
    }
}
