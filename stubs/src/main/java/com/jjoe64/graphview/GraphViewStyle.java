// Stand-in for jjoe64's GraphView 3.x GraphViewStyle (the library can't be had here): colours
// and text size of a graph's grid and labels.
package com.jjoe64.graphview;

import android.graphics.Color;

public class GraphViewStyle {
    int gridColor = Color.DKGRAY;
    int horizontalLabelsColor = Color.WHITE;
    int verticalLabelsColor = Color.WHITE;
    float textSize = 30f;
    int numHorizontalLabels;

    public void setGridColor(int color) {
        gridColor = color;
    }

    public void setHorizontalLabelsColor(int color) {
        horizontalLabelsColor = color;
    }

    public void setVerticalLabelsColor(int color) {
        verticalLabelsColor = color;
    }

    public void setTextSize(float size) {
        textSize = size;
    }

    /** 0 lets the graph choose. */
    public void setNumHorizontalLabels(int count) {
        numHorizontalLabels = count;
    }
}
