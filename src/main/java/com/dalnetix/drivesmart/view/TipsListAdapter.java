/*
 * Adapts a list of tips to rows of one layout given by the caller, which needs views with the ids
 * image and txtTitle; rows are recycled with a ViewHolder kept in each row's tag.
 */
package com.dalnetix.drivesmart.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.Tip;

import java.util.List;

/**
 * Lists the tips, each row with its thumbnail and title.
 */
public class TipsListAdapter extends ArrayAdapter<Tip> {

	private final LayoutInflater inflator;
	private final int layoutId;

	public TipsListAdapter(Context context, List<Tip> tips, int layoutId) {
		super(context, layoutId, tips);
		this.layoutId = layoutId;
		this.inflator = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A row is inflated only when there is none to recycle; a recycled row already carries its
		// holder in its tag.
		if (convertView == null) {
			// Inflating against the parent without attaching lets the layout's parameters apply
			// while the list attaches the row itself.
			convertView = inflator.inflate(layoutId, parent, false);
			holder = new ViewHolder();
			holder.imgThumb = (ImageView) convertView.findViewById(R.id.image);
			holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		Tip tip = getItem(position);
		holder.imgThumb.setImageResource(tip.getThumbResourceId());
		// A title resource of 0 means there is none, so the tip's id is passed to setText instead.
		if (tip.getTitleResourceId() != 0) holder.txtTitle.setText(tip.getTitleResourceId());
		else holder.txtTitle.setText(tip.getId());
		return convertView;
	}

	private static class ViewHolder {
		ImageView imgThumb;
		TextView txtTitle;
	}
}
