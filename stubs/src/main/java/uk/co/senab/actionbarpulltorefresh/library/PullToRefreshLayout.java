// Stand-in for Chris Banes' ActionBar-PullToRefresh PullToRefreshLayout (the library can't be
// had here): a pull down on a pullable child that is scrolled to its top starts a refresh, shows
// a progress bar at the top and calls the OnRefreshListener; setRefreshComplete ends it.
package uk.co.senab.actionbarpulltorefresh.library;

import android.content.Context;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * Gives no feedback while the user pulls. It starts the refresh only when the finger is lifted
 * after a downward drag of at least a quarter of the layout's height, or twice the touch slop if
 * that is more; for example, an 800-pixel-tall layout with a slop of 16 needs 200 pixels. It then
 * shows an indeterminate bar at the top. The library instead shows its header in the action bar
 * area, with progress that grows as the user pulls.
 */
public class PullToRefreshLayout extends FrameLayout {
    private final ProgressBar mHeader;
    private final int mTouchSlop;
    private int[] mPullableIds;
    private OnRefreshListener mListener;
    private View mPulledView;
    private float mDownX;
    private float mDownY;
    private boolean mPulling;
    private boolean mRefreshing;

    public PullToRefreshLayout(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mHeader = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        mHeader.setIndeterminate(true);
        mHeader.setVisibility(View.GONE);
    }

    void setUp(int[] pullableIds, OnRefreshListener listener) {
        mPullableIds = pullableIds;
        mListener = listener;
        removeView(mHeader);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public void setRefreshComplete() {
        mRefreshing = false;
        mHeader.setVisibility(View.GONE);
    }

    private List<View> pullableViews() {
        List<View> views = new ArrayList<View>();
        if (mPullableIds == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) != mHeader) {
                    views.add(getChildAt(i));
                }
            }
        } else {
            for (int id : mPullableIds) {
                View view = findViewById(id);
                if (view != null) {
                    views.add(view);
                }
            }
        }
        return views;
    }

    /** The pullable view under the point that is scrolled to its top, or null. */
    private View pullableAt(float x, float y) {
        Rect rect = new Rect();
        for (View view : pullableViews()) {
            if (view.getVisibility() != View.VISIBLE) {
                continue;
            }
            view.getDrawingRect(rect);
            offsetDescendantRectToMyCoords(view, rect);
            if (rect.contains((int) x, (int) y) && !view.canScrollVertically(-1)) {
                return view;
            }
        }
        return null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (mRefreshing || mListener == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mPulling = false;
                mPulledView = pullableAt(mDownX, mDownY);
                return false;
            case MotionEvent.ACTION_MOVE:
                float dy = ev.getY() - mDownY;
                if (mPulledView != null && dy > mTouchSlop && dy > Math.abs(ev.getX() - mDownX)) {
                    mPulling = true;
                }
                return mPulling;
            default:
                return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (mRefreshing || mListener == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return mPulledView != null;
            case MotionEvent.ACTION_UP:
                if (mPulling && ev.getY() - mDownY >= refreshDistance()) {
                    startRefresh(mPulledView);
                }
                mPulling = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                mPulling = false;
                return true;
            default:
                if (!mPulling && mPulledView != null && ev.getY() - mDownY > mTouchSlop) {
                    mPulling = true;
                }
                return true;
        }
    }

    private float refreshDistance() {
        return Math.max(mTouchSlop * 2, getHeight() / 4f);
    }

    private void startRefresh(View view) {
        mRefreshing = true;
        mHeader.setVisibility(View.VISIBLE);
        mListener.onRefreshStarted(view);
    }
}
