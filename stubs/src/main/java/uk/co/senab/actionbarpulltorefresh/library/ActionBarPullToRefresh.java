// Stand-in for Chris Banes' ActionBar-PullToRefresh set-up wizard (the library can't be had
// here): moves the children of the given ViewGroup into the PullToRefreshLayout and tells it
// which children can be pulled and whom to call.
package uk.co.senab.actionbarpulltorefresh.library;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

/**
 * The activity is kept but unused here, whereas the library's set-up adds its refresh header over
 * the activity's action bar; here PullToRefreshLayout shows its own progress bar inside the layout
 * instead.
 */
public final class ActionBarPullToRefresh {
    private ActionBarPullToRefresh() {
    }

    public static SetupWizard from(Activity activity) {
        return new SetupWizard(activity);
    }

    public static final class SetupWizard {
        private final Activity mActivity;
        private ViewGroup mViewGroupToInsertInto;
        private int[] mPullableIds;
        private OnRefreshListener mListener;

        private SetupWizard(Activity activity) {
            mActivity = activity;
        }

        public SetupWizard insertLayoutInto(ViewGroup viewGroup) {
            mViewGroupToInsertInto = viewGroup;
            return this;
        }

        public SetupWizard theseChildrenArePullable(int... viewIds) {
            mPullableIds = viewIds;
            return this;
        }

        public SetupWizard listener(OnRefreshListener listener) {
            mListener = listener;
            return this;
        }

        public void setup(PullToRefreshLayout layout) {
            ViewGroup group = mViewGroupToInsertInto;
            if (group != null) {
                while (group.getChildCount() > 0) {
                    View child = group.getChildAt(0);
                    ViewGroup.LayoutParams params = child.getLayoutParams();
                    group.removeViewAt(0);
                    layout.addView(child, params != null ? new ViewGroup.LayoutParams(params)
                            : new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                group.addView(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            layout.setUp(mPullableIds, mListener);
        }
    }
}
