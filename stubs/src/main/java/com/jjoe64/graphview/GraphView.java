// Stand-in for jjoe64's GraphView 3.x GraphView (the library can't be had here): a view that
// draws a grid, vertical and horizontal labels and its series within the set bounds; with a
// viewport it shows that part of the x axis, and a scrollable graph moves it with a drag.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The library's GraphView is a LinearLayout that holds separate label and content views, but this
 * stub extends View and draws its title, grid, labels and series itself on one canvas. Code that
 * adds children to the graph or looks through its child views therefore behaves differently here.
 */
public abstract class GraphView extends View {

    public static class GraphViewData {
        public final double valueX;
        public final double valueY;

        public GraphViewData(double valueX, double valueY) {
            this.valueX = valueX;
            this.valueY = valueY;
        }
    }

    private final String mTitle;
    private final List<GraphViewSeries> mSeries = new ArrayList<GraphViewSeries>();
    private final GraphViewStyle mStyle = new GraphViewStyle();
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private String[] mHorizontalLabels;
    private String[] mVerticalLabels;
    private boolean mManualYAxis;
    private double mManualMaxY;
    private double mManualMinY;
    private double mViewportStart;
    private double mViewportSize;
    private boolean mScrollable;
    private float mLastTouchX;

    public GraphView(Context context, String title) {
        super(context);
        mTitle = title == null ? "" : title;
    }

    protected abstract void drawSeries(Canvas canvas, GraphViewData[] values, float left, float top, float width,
            float height, double minX, double maxX, double minY, double maxY, GraphViewSeries.GraphViewSeriesStyle style);

    public GraphViewStyle getGraphViewStyle() {
        return mStyle;
    }

    public void addSeries(GraphViewSeries series) {
        mSeries.add(series);
        invalidate();
    }

    public void setHorizontalLabels(String[] labels) {
        mHorizontalLabels = labels;
        invalidate();
    }

    public void setVerticalLabels(String[] labels) {
        mVerticalLabels = labels;
        invalidate();
    }

    public void setManualYAxisBounds(double max, double min) {
        mManualMaxY = max;
        mManualMinY = min;
        mManualYAxis = true;
        invalidate();
    }

    public void setViewPort(double start, double size) {
        mViewportStart = start;
        mViewportSize = size;
        invalidate();
    }

    public void setScrollable(boolean scrollable) {
        mScrollable = scrollable;
    }

    /** The smallest or largest x or y of all series, 0 without data. */
    private double extreme(boolean y, boolean max) {
        double result = max ? Double.NEGATIVE_INFINITY : Double.POSITIVE_INFINITY;
        for (GraphViewSeries series : mSeries) {
            for (GraphViewData value : series.values) {
                double v = y ? value.valueY : value.valueX;
                result = max ? Math.max(result, v) : Math.min(result, v);
            }
        }
        return Double.isInfinite(result) ? 0 : result;
    }

    private double minX() {
        return mViewportSize > 0 ? mViewportStart : extreme(false, false);
    }

    private double maxX() {
        return mViewportSize > 0 ? mViewportStart + mViewportSize : extreme(false, true);
    }

    private double minY() {
        return mManualYAxis ? mManualMinY : extreme(true, false);
    }

    private double maxY() {
        return mManualYAxis ? mManualMaxY : extreme(true, true);
    }

    private String[] labels(int count, double min, double max, boolean descending) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setMaximumFractionDigits(2);
        String[] labels = new String[count];
        for (int i = 0; i < count; i++) {
            double fraction = count == 1 ? 0 : (double) i / (count - 1);
            labels[i] = format.format(descending ? max - (max - min) * fraction : min + (max - min) * fraction);
        }
        return labels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double minX = minX();
        double maxX = maxX();
        double minY = minY();
        double maxY = maxY();
        float textSize = mStyle.textSize;
        float border = textSize;
        mPaint.setTextSize(textSize);
        mPaint.setStrokeWidth(0);

        String[] vertical = mVerticalLabels != null ? mVerticalLabels : labels(5, minY, maxY, true);
        float labelWidth = 0;
        for (String label : vertical) {
            labelWidth = Math.max(labelWidth, mPaint.measureText(label));
        }
        float left = labelWidth + border / 2;
        float top = mTitle.isEmpty() ? border / 2 : border * 1.5f;
        float width = getWidth() - left - border / 2;
        float height = getHeight() - top - border * 1.5f;
        if (width <= 0 || height <= 0) {
            return;
        }

        if (!mTitle.isEmpty()) {
            mPaint.setColor(mStyle.horizontalLabelsColor);
            mPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(mTitle, left + width / 2, border, mPaint);
        }

        // horizontal grid lines with the vertical labels, top to bottom
        mPaint.setTextAlign(Paint.Align.RIGHT);
        for (int i = 0; i < vertical.length; i++) {
            float y = vertical.length == 1 ? top : top + height * i / (vertical.length - 1);
            mPaint.setColor(mStyle.gridColor);
            canvas.drawLine(left, y, left + width, y, mPaint);
            mPaint.setColor(mStyle.verticalLabelsColor);
            canvas.drawText(vertical[i], labelWidth, y + textSize / 3, mPaint);
        }

        // vertical grid lines with the horizontal labels, left to right
        String[] horizontal = mHorizontalLabels;
        if (horizontal == null) {
            int count = mStyle.numHorizontalLabels > 0 ? mStyle.numHorizontalLabels : 5;
            horizontal = labels(count, minX, maxX, false);
        }
        mPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < horizontal.length; i++) {
            float x = horizontal.length == 1 ? left : left + width * i / (horizontal.length - 1);
            mPaint.setColor(mStyle.gridColor);
            canvas.drawLine(x, top, x, top + height, mPaint);
            mPaint.setColor(mStyle.horizontalLabelsColor);
            canvas.drawText(horizontal[i], x, top + height + textSize, mPaint);
        }

        canvas.save();
        canvas.clipRect(left, top, left + width, top + height);
        for (GraphViewSeries series : mSeries) {
            drawSeries(canvas, series.values, left, top, width, height, minX, maxX, minY, maxY, series.style);
        }
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mScrollable || mViewportSize <= 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastTouchX = event.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                float graphWidth = Math.max(1, getWidth());
                double start = mViewportStart - (event.getX() - mLastTouchX) / graphWidth * mViewportSize;
                mLastTouchX = event.getX();
                // keep the viewport within the data
                mViewportStart = Math.max(extreme(false, false), Math.min(start, extreme(false, true) - mViewportSize));
                invalidate();
                return true;
            default:
                return true;
        }
    }
}
