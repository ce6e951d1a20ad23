/*
 * Builds route-event rows for RouteItemBaidu items: each row has a pin, a title colored by warning
 * level and a distance, and recycled rows reuse their ViewHolder. Icon and color come from
 * RouteViewHelper keyed on the level alone, while the title also depends on the warning type.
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
import com.dalnetix.drivesmart.model.RouteItemBaidu;
import com.dalnetix.drivesmart.recorder.DriveRecorder;
import com.dalnetix.drivesmart.util.RouteViewHelper;
import com.dalnetix.drivesmart.util.UtilsView;

import java.util.List;

public class RouteListAdapterBaidu extends ArrayAdapter<RouteItemBaidu> {

	private LayoutInflater inflator = null;

	public RouteListAdapterBaidu(Context context, List<RouteItemBaidu> items) {
		super(context, 0, items);

		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		// A new view is inflated only when none is recycled; its child views are looked up once
		// and cached in the holder tag.
		if (convertView == null) {
			int layoutId = R.layout.list_item_route;
			convertView = inflator.inflate(layoutId, null);

			holder = new ViewHolder();
            holder.imgPin = (ImageView) convertView.findViewById(R.id.imgPin);
            holder.txtTitle = (TextView) convertView.findViewById(R.id.txtTitle);
			holder.txtDistance = (TextView) convertView.findViewById(R.id.txtDistance);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RouteItemBaidu item = getItem(position);
		
		DriveRecorder.WarningLevel level = item.getWarningLevel();
		DriveRecorder.WarningType type = item.getWarningType();

		int title = RouteViewHelper.getEventTitle(level, type);
		int icon = RouteViewHelper.getEventPin(level);
		int color = RouteViewHelper.getEventColor(level);

		holder.imgPin.setImageResource(icon);
		holder.txtTitle.setText(title);
		// getColor turns the color resource id from RouteViewHelper into the value the title is
		// painted with.
		holder.txtTitle.setTextColor(getContext().getResources().getColor(color));
		holder.txtDistance.setText(UtilsView.formatDistance(item.getDistance(), R.string.route_km_num));

		return convertView;
	}

	@Override
	public RouteItemBaidu getItem(int position) {
		return super.getItem(position);
	}

	class ViewHolder {

        private ImageView imgPin;
        private TextView txtTitle;
		private TextView txtDistance;

	}

}
