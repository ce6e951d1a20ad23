/*
 * Shows the available tutorials in a title-less, transparent dialog and starts TutorialActivity
 * for the one tapped. onCreateView loads the tutorial list from TutorialManagement and binds it
 * through the inner TutorialListAdapter. onItemClick passes the chosen TutorialType to the
 * activity as the "isMainTutorial" extra. The adapter reuses row views through a ViewHolder kept
 * in each row's tag.
 */
package com.dalnetix.drivesmart.view.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.tutorials.TutorialActivity;
import com.dalnetix.drivesmart.tutorials.TutorialManagement;
import com.dalnetix.drivesmart.tutorials.TutorialType;

import java.util.List;

public class TutorialDialogFragment extends DialogFragment implements AdapterView.OnItemClickListener {

    private static final String TAG = TutorialDialogFragment.class.getSimpleName();

    private ListView listView;
    private List<TutorialType> tutorialItems;
    private TutorialListAdapter tutorialAdapter;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Window features must be requested before the dialog's content is set, which is why this
        // runs in onCreateView. The transparent background lets the inflated layout draw the
        // visible frame.
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        tutorialItems = TutorialManagement.getInstance(getActivity()).getTutorials();

        View gv = inflater.inflate(R.layout.fragment_selection_dialog, null);

        ((TextView) gv.findViewById(R.id.txt_title_popup)).setText(R.string.tutorials_list_title);
        // Makes the title row visible so the heading set just above is shown.
        gv.findViewById(R.id.ll_title).setVisibility(View.VISIBLE);

        listView = (ListView) gv.findViewById(R.id.listView);

        tutorialAdapter = new TutorialListAdapter(getActivity(), tutorialItems);
        listView.setAdapter(tutorialAdapter);
        listView.setOnItemClickListener(this);

        return gv;

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(getActivity(), TutorialActivity.class);
        // The TutorialType object itself goes into the extra, so it must be a type putExtra
        // accepts, such as Serializable or Parcelable.
        intent.putExtra("isMainTutorial", tutorialAdapter.getItem(position));
        getActivity().startActivity(intent);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Only delegates to DialogFragment.show.
        super.show(manager, tag);
    }

    public class TutorialListAdapter extends ArrayAdapter<TutorialType> {

        private LayoutInflater inflator = null;

        public TutorialListAdapter(Context context, List<TutorialType> items) {
            // R.id.name is used only by ArrayAdapter's default getView. This class overrides
            // getView and reads R.id.text instead.
            super(context, R.layout.list_item_selection, R.id.name, items);
            inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            ViewHolder holder;

            // A null convertView means there is no row to recycle. A new row is inflated, its
            // child views are cached in a ViewHolder, and its check mark is hidden because this
            // list never uses it. Recycled rows keep the hidden check mark.
            if (convertView == null) {
                convertView = inflator.inflate(R.layout.list_item_selection, null);
                holder = new ViewHolder();
                holder.text = (TextView) convertView.findViewById(R.id.text);
                holder.check = (ImageView) convertView.findViewById(R.id.check);

                holder.check.setVisibility(View.GONE);

                convertView.setTag(holder);

            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            TutorialType item = getItem(position);
            // Row text comes from TutorialType.toString().
            holder.text.setText(item.toString());

            return convertView;
        }

        @Override
        public TutorialType getItem(int position) {
            return super.getItem(position);
        }

        /**
         * Caches a row's views so findViewById runs once per inflated row, not on every bind.
         */
        public class ViewHolder {

            private TextView text;
            public ImageView check;
        }

    }

}
