// Stand-in for jfeinstein10's SlidingMenu (the library can't be had here): a small working
// replacement holding a menu behind the content; showing the menu slides the content aside,
// leaving the behind offset of it in view, and a horizontal swipe opens or closes it. Touch mode
// is always fullscreen (a swipe anywhere on the content), the only one the app sets.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_FULLSCREEN = 1;

    private final FrameLayout mBehind;
    private final FrameLayout mAbove;
    private final int mTouchSlop;
    private Drawable mShadowDrawable;
    private int mShadowWidth;
    private int mBehindOffset;
    private float mFadeDegree;
    private boolean mSlidingEnabled = true;
    private boolean mMenuShowing;
    private float mDownX;
    private float mDownY;
    private boolean mDragging;

    public SlidingMenu(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mBehind = new FrameLayout(context);
        mAbove = new FrameLayout(context);
        mBehind.setVisibility(View.INVISIBLE);
        addView(mBehind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mAbove, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setWillNotDraw(false);
    }

    public void setContent(View view) {
        mAbove.removeAllViews();
        mAbove.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        mBehind.removeAllViews();
        mBehind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidthRes(int resId) {
        mShadowWidth = getResources().getDimensionPixelSize(resId);
        invalidate();
    }

    public void setShadowDrawable(int resId) {
        mShadowDrawable = getResources().getDrawable(resId, getContext().getTheme());
        invalidate();
    }

    public void setBehindOffsetRes(int resId) {
        mBehindOffset = getResources().getDimensionPixelSize(resId);
        if (mMenuShowing) {
            slideTo(openOffset(), false);
        }
    }

    /**
     * Fades by making the menu translucent, where the real library darkens it with a black
     * overlay.
     */
    public void setFadeDegree(float degree) {
        mFadeDegree = degree;
    }

    /**
     * Any mode acts as fullscreen here; the real library also honours its margin and none modes.
     */
    public void setTouchModeAbove(int mode) {
    }

    public void setSlidingEnabled(boolean enabled) {
        mSlidingEnabled = enabled;
    }

    public boolean isMenuShowing() {
        return mMenuShowing;
    }

    public void showMenu() {
        mMenuShowing = true;
        mBehind.setVisibility(View.VISIBLE);
        slideTo(openOffset(), true);
    }

    public void showContent() {
        mMenuShowing = false;
        slideTo(0, true);
    }

    public void toggle() {
        if (mMenuShowing) {
            showContent();
        } else {
            showMenu();
        }
    }

    private float openOffset() {
        return Math.max(0, getWidth() - mBehindOffset);
    }

    /**
     * Slides over a fixed 250 ms, where the real library scales the time with distance and fling
     * speed.
     */
    private void slideTo(float x, boolean animate) {
        mAbove.animate().cancel();
        if (animate && isAttachedToWindow()) {
            mAbove.animate().translationX(x).setDuration(250).setUpdateListener(a -> onSlide())
                    .withEndAction(this::onSlide).start();
        } else {
            mAbove.setTranslationX(x);
            onSlide();
        }
    }

    private void onSlide() {
        float open = openOffset();
        float fraction = open > 0 ? mAbove.getTranslationX() / open : (mMenuShowing ? 1f : 0f);
        mBehind.setAlpha(1f - mFadeDegree * (1f - fraction));
        if (!mMenuShowing && mAbove.getTranslationX() == 0) {
            mBehind.setVisibility(View.INVISIBLE);
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mAbove.animate().cancel();
        mAbove.setTranslationX(mMenuShowing ? openOffset() : 0);
        onSlide();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        float left = mAbove.getTranslationX();
        if (mShadowDrawable != null && mShadowWidth > 0 && left > 0) {
            mShadowDrawable.setBounds((int) left - mShadowWidth, 0, (int) left, getHeight());
            mShadowDrawable.draw(canvas);
        }
    }

    private boolean canStartDrag(float x) {
        if (!mSlidingEnabled) {
            return false;
        }
        return !mMenuShowing || x >= mAbove.getTranslationX();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mDragging = false;
                // a tap on the content beside the open menu closes it
                return mMenuShowing && canStartDrag(mDownX);
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - mDownX;
                if (!mDragging && Math.abs(dx) > mTouchSlop && Math.abs(dx) > Math.abs(ev.getY() - mDownY)
                        && canStartDrag(mDownX)) {
                    mDragging = true;
                }
                return mDragging;
            default:
                return mDragging;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return canStartDrag(ev.getX());
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && Math.abs(dx) > mTouchSlop && canStartDrag(mDownX)) {
                    mDragging = true;
                }
                if (mDragging) {
                    float start = mMenuShowing ? openOffset() : 0;
                    mBehind.setVisibility(View.VISIBLE);
                    mAbove.setTranslationX(Math.max(0, Math.min(openOffset(), start + dx)));
                    onSlide();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (mDragging) {
                    // Only the position decides here: past half the open offset opens the menu,
                    // e.g. width 1080 and offset 200 give an open offset of 880 and a threshold of
                    // 440; the real library also lets a fling's speed decide.
                    if (mAbove.getTranslationX() > openOffset() / 2) {
                        showMenu();
                    } else {
                        showContent();
                    }
                } else if (mMenuShowing) {
                    showContent();
                }
                mDragging = false;
                return true;
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    slideTo(mMenuShowing ? openOffset() : 0, true);
                }
                mDragging = false;
                return true;
            default:
                return true;
        }
    }
}
