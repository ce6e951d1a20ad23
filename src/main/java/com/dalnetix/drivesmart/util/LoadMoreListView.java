package com.dalnetix.drivesmart.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalnetix.drivesmart.cn.R;

/**
 * ListView that asks its listener for the next page when the user scrolls to its last row. It asks
 * once per page: the next request waits for onLoadMoreComplete (or cancelOnLoadMoreComplete).
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnLoadMoreListener {
		public void onLoadMore();
	}

	private OnLoadMoreListener mOnLoadMoreListener;
	private boolean mIsLoadingMore = false;
	private int mCurrentScrollState = SCROLL_STATE_IDLE;
	private View mProgressBarLoadMore;

	public LoadMoreListView(Context context) {
		super(context);
		init(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		View footer = LayoutInflater.from(context).inflate(R.layout.load_more_footer, this, false);
		mProgressBarLoadMore = footer.findViewById(R.id.load_more_progressBar);
		mProgressBarLoadMore.setVisibility(View.GONE);
		// The footer is not selectable, but it counts in totalItemCount, so the last visible row
		// can be the footer.
		addFooterView(footer, null, false);
		// The list listens to its own scrolling. A later setOnScrollListener call would replace
		// this and stop loading more.
		super.setOnScrollListener(this);
	}

	public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener) {
		mOnLoadMoreListener = onLoadMoreListener;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mOnLoadMoreListener == null) {
			return;
		}
		// Everything fits on screen: there is nothing to scroll to.
		if (visibleItemCount == totalItemCount) {
			mProgressBarLoadMore.setVisibility(View.GONE);
			return;
		}
		// For example, with first 12, 8 visible and 20 in total, 12+8 >= 20, so the last row is on
		// screen.
		boolean lastRowVisible = firstVisibleItem + visibleItemCount >= totalItemCount;
		// Requiring a non-idle scroll state keeps onScroll calls made by layout passes, with no
		// user scrolling, from loading.
		if (!mIsLoadingMore && lastRowVisible && mCurrentScrollState != SCROLL_STATE_IDLE) {
			// Set before calling the listener, so an onScroll that arrives meanwhile does not ask
			// again.
			mIsLoadingMore = true;
			mProgressBarLoadMore.setVisibility(View.VISIBLE);
			mOnLoadMoreListener.onLoadMore();
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mCurrentScrollState = scrollState;
	}

	/**
	 * The page asked for has arrived (or none will): hides the footer and allows the next request.
	 */
	public void onLoadMoreComplete() {
		mIsLoadingMore = false;
		mProgressBarLoadMore.setVisibility(View.GONE);
	}

	/**
	 * Turns loading more back on, e.g. when the paged tab is shown again.
	 */
	public void cancelOnLoadMoreComplete() {
		// Unlike onLoadMoreComplete, this leaves the footer's visibility as it is.
		mIsLoadingMore = false;
	}
}
