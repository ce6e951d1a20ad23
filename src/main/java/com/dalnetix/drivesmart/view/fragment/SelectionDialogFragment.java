/*
 * Shows a list dialog, with an untitled window and a transparent background, in which selected
 * rows carry a check mark, and reports taps to a listener. The caller configures it before showing
 * it: setItemPositions supplies the rows, setSelected the checked positions, setTitle an optional
 * header and setListener the receiver. onCreateView builds a SelectionListAdapter over the rows,
 * and its getView reads selectedPositions on every bind to decide each check mark. The fragment
 * never changes the selection itself, so a caller that wants taps to toggle must call setSelected
 * and then updateResults.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.SettingsItem;

import java.util.ArrayList;
import java.util.List;

public class SelectionDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    /**
     * onDismissDialog is called from onStop, so it also fires when the host stops while the dialog
     * is open, not only when the dialog is dismissed.
     */
    public interface SelectionDialogListener {

        /**
         * @param selected Se a posição foi selecionada ou deselecionada
         */
        void onSelectionDialogResult(int position, boolean selected);

        void onDismissDialog();
    }

    private final static String TAG = SelectionDialogFragment.class.getSimpleName();
    private SelectionListAdapter listAdapter;
    private ListView listView;
    private SelectionDialogListener listener;
    /**
     * Only stored for getItems; the rows drawn come from items, not from this list.
     */
    private List<SettingsItem> settingItems;
    /**
     * Must be set before the list first draws, because getView iterates it without a null check.
     */
    private List<Integer> selectedPositions;
    /**
     * Each value reaches TextView.setText as an int, so it is read as a string resource id rather
     * than shown as a number.
     */
    private List<Integer> items;
    private String title = null;

    public SelectionDialogFragment() {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        View gv = inflater.inflate(R.layout.fragment_selection_dialog, null);
        TextView txt_title_popup = (TextView)gv.findViewById(R.id.txt_title_popup);
        LinearLayout ll_title = (LinearLayout)gv.findViewById(R.id.ll_title);
        // A null or empty title hides the whole title bar instead of showing a blank one.
        if(title != null && !title.equals("")){
        	txt_title_popup.setText(title);
        	ll_title.setVisibility(View.VISIBLE);
        }else{
        	ll_title.setVisibility(View.GONE);
        }
        listView = (ListView) gv.findViewById(R.id.listView);
        listAdapter = new SelectionListAdapter(getActivity(), items);
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(this);
        return gv;
    }

    /**
     * Only valid after onCreateView has created the adapter, and redraws the rows so the check
     * marks match selectedPositions.
     */
    public void updateResults() {
        listAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // The holder is the tag set in getView, and the flag passed is the check state before
            // this tap: after setSelected(1), tapping row 1 reports (1, true) and tapping row 0
            // reports (0, false).
            final SelectionListAdapter.ViewHolder holder = (SelectionListAdapter.ViewHolder) view.getTag();
            listener.onSelectionDialogResult(position, holder.check.getVisibility() == View.VISIBLE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (listener != null) {
            listener.onDismissDialog();
        }
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Null or fewer than two rows skips the dialog and logs only a debug line, so with one row
        // nothing appears and the listener is never called.
        if (items == null || items.size() < 2) {
            Log.d(TAG, "items.size=" + (items == null ? "null" : String.valueOf(items.size())) + ". Not showing dialog.");
        } else {
            super.show(manager, tag);
        }
    }

    public void setListener(SelectionDialogListener listener) {
        this.listener = listener;
    }

    public void setItems(List<SettingsItem> items) {
        this.settingItems = items;
    }
    
    public List<SettingsItem> getItems() {
        return this.settingItems;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public class SelectionListAdapter extends ArrayAdapter<Integer> {

        private LayoutInflater inflator = null;

        public SelectionListAdapter(Context context, List<Integer> objects) {
            super(context, R.layout.list_item_selection, R.id.name, objects);
            inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;

            if (convertView == null) {
                convertView = inflator.inflate(R.layout.list_item_selection, null);
                holder = new ViewHolder();

                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.check = (ImageView) convertView.findViewById(R.id.check);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            Integer item = getItem(position);
            holder.text.setText(item);
            boolean mustCheck = false;
            for (int i = 0; i < selectedPositions.size(); i++) {
                if (selectedPositions.get(i) == position) {
                    mustCheck = true;
                }
            }
            // The check is hidden explicitly for unselected rows because a recycled row may still
            // show the previous row's mark.
            holder.check.setVisibility(mustCheck ? View.VISIBLE : View.GONE);

            return convertView;
        }

        public Integer getItem(int position) {
            return super.getItem(position);
        }

        public class ViewHolder {

            private TextView text;
            public ImageView check;
        }
    }

    public void setSelected(List<Integer> selected) {
        this.selectedPositions = selected;
    }

    public void setSelected(int selected) {
        // Replaces any earlier selection with a new single-element list, so setSelected(2) leaves
        // only row 2 checked.
        this.selectedPositions = new ArrayList<Integer>();
        this.selectedPositions.add(selected);
    }

    public void setItemPositions(List<Integer> items) {
        this.items = items;
    }
}
