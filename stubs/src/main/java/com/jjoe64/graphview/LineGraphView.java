// Stand-in for jjoe64's GraphView 3.x LineGraphView (the library can't be had here): draws each
// series as a polyline.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;

public class LineGraphView extends GraphView {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LineGraphView(Context context, String title) {
        super(context, title);
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
    }

    @Override
    protected void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top, float width, float height,
            double minX, double maxX, double minY, double maxY, GraphViewSeries.GraphViewSeriesStyle style) {
        mPaint.setColor(style.color);
        mPaint.setStrokeWidth(style.thickness);
        double rangeX = maxX - minX;
        double rangeY = maxY - minY;
        float lastX = 0;
        float lastY = 0;
        boolean first = true;
        for (GraphViewData value : values) {
            float x = (float) (left + (rangeX == 0 ? 0 : (value.valueX - minX) / rangeX * width));
            float y = (float) (top + height - (rangeY == 0 ? 0 : (value.valueY - minY) / rangeY * height));
            if (!first) {
                canvas.drawLine(lastX, lastY, x, y, mPaint);
            }
            lastX = x;
            lastY = y;
            first = false;
        }
    }
}
