/*
 * Lists scoring rules, each row showing an optional badge icon, the rule text and its point value,
 * with recycled rows reused through a ViewHolder. Badges are fetched from their small image URL,
 * the text is passed through latinToArabic when the current language is Arabic, and only rows
 * whose rule id is 0 respond to taps.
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
import com.dalnetix.drivesmart.model.Badge;
import com.dalnetix.drivesmart.model.Rule;
import com.dalnetix.drivesmart.model.RuleItem;
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsLanguage;

import java.util.List;

public class RulesListAdapter extends ArrayAdapter<RuleItem> {

	private LayoutInflater inflator = null;

	public RulesListAdapter(Context context, int resId, List<RuleItem> items) {
		// resId goes only to the base class; getView always inflates list_item_rule.
		super(context, resId, items);

		this.inflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;

		if (convertView == null) {
			int layoutId = R.layout.list_item_rule;
			convertView = inflator.inflate(layoutId, null);

			holder = new ViewHolder();
            holder.iconBadge = (ImageView) convertView.findViewById(R.id.iconBadgeSmall);
            holder.txtRule = (TextView) convertView.findViewById(R.id.txtRule);
			holder.txtRulePoints = (TextView) convertView.findViewById(R.id.txtRulePoints);

			convertView.setTag(holder);
		}
		else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		RuleItem item = getItem(position);
		Rule rule = item.getRule();
		Badge badge = item.getBadge();

		// Rows without a badge hide the icon with GONE, so a recycled row never keeps an earlier
		// badge.
		if(badge != null)
		{
			holder.iconBadge.setVisibility(View.VISIBLE);
			ImageDownloader imageDownloader = new ImageDownloader();
			imageDownloader.download(badge.getSmallImageURL(), holder.iconBadge);
		}
		else
			holder.iconBadge.setVisibility(View.GONE);

		String text = rule.getText();
		
		// Applied only for the "ar" language code, compared ignoring case.
		if (UtilsLanguage.getCurrentLanguageCode().equalsIgnoreCase("ar")) {
			text = UtilsLanguage.latinToArabic(text);
		}
		
        holder.txtRule.setText(text);
		// %d formats the points with the default locale.
		holder.txtRulePoints.setText(String.format("%d", rule.getPoints()));

		return convertView;
	}

	@Override
	public RuleItem getItem(int position) {
		return super.getItem(position);
	}

	@Override
	public boolean isEnabled(int position) {
		// A row is enabled only when its rule id is exactly 0; every other id makes it
		// unclickable.
		return getItem(position).getRule().getId() == 0;
	}

	class ViewHolder {

        private ImageView iconBadge;
        private TextView txtRule;
		private TextView txtRulePoints;

	}

}
