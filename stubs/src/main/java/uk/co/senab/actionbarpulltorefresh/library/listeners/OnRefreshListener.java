// Stand-in for Chris Banes' ActionBar-PullToRefresh OnRefreshListener (the library can't be had
// here).
package uk.co.senab.actionbarpulltorefresh.library.listeners;

import android.view.View;

public interface OnRefreshListener {
    void onRefreshStarted(View view);
}
