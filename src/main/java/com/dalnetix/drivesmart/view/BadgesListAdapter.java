/*
 * Adapts a list of BadgeItem entries, each a Badge plus an unlocked flag, into rows inflated from
 * a layout the caller chooses. getView reuses rows through a ViewHolder kept in the view tag, then
 * fills the title, an optional description and the icon. Unlocked badges load their large image
 * through one shared ImageDownloader and use blue and grey text; locked ones show the default
 * image and grey text. isEnabled allows a click only when the adapter is clickable and the badge
 * is unlocked.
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
import com.dalnetix.drivesmart.util.ImageDownloader;
import com.dalnetix.drivesmart.util.UtilsLanguage;

import java.util.List;
import java.util.Locale;

public class BadgesListAdapter extends ArrayAdapter<BadgesListAdapter.BadgeItem> {

	private Context context;
	private int layoutId;
	private int defaultImageId;
	private LayoutInflater inflator = null;
	private ImageDownloader imageDownloader;
	private boolean clickable;

	public BadgesListAdapter(Context context, int defaultImageId, int layoutId, List<BadgesListAdapter.BadgeItem> objects) {
		// Rows are clickable unless the caller says otherwise.
		this(context, defaultImageId, layoutId, objects, true);
	}
	
	public BadgesListAdapter(Context context, int defaultImageId, int layoutId, List<BadgesListAdapter.BadgeItem> objects, boolean clickable) {
		
		super(context, R.id.txtBadgeTitle, objects);

		this.context = context;
		this.layoutId = layoutId;
		this.defaultImageId = defaultImageId;
		this.clickable = clickable;

		this.inflator = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		imageDownloader = new ImageDownloader();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			// Inflated without a parent. The holder caches the three child lookups, so recycled
			// rows skip findViewById.
			convertView = inflator.inflate(layoutId, null);

			holder = new ViewHolder();
			holder.iconBadge = (ImageView) convertView.findViewById(R.id.iconBadge);
			holder.txtBadgeTitle = (TextView) convertView.findViewById(R.id.txtBadgeTitle);
			holder.txtBadgeText = (TextView) convertView.findViewById(R.id.txtBadgeText);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BadgeItem badgeItem = getItem(position);

		holder.txtBadgeTitle.setText(UtilsLanguage.toUpperCase(badgeItem.badge.getName(), Locale.getDefault()));
		
		// txtBadgeText is optional. Layouts without it show only the title and icon and keep their
		// text colours unchanged.
		if (holder.txtBadgeText != null) {
			holder.txtBadgeText.setText(badgeItem.badge.getAllBadgesText());
		}

		// show image for badge
		if (badgeItem.unlocked) {
			imageDownloader.download(badgeItem.badge.getLargeImageURL(), holder.iconBadge);
			if (holder.txtBadgeText != null) {
				holder.txtBadgeTitle.setTextColor(context.getResources().getColor(R.color.blue));
				holder.txtBadgeText.setTextColor(context.getResources().getColor(R.color.grey));
			}
		} else {
			// The icon is set in both branches, so a recycled row never keeps the previous badge's
			// image.
			holder.iconBadge.setImageResource(defaultImageId);
			if (holder.txtBadgeText != null) {
				holder.txtBadgeTitle.setTextColor(context.getResources().getColor(R.color.text_grey));
				holder.txtBadgeText.setTextColor(context.getResources().getColor(R.color.text_grey));
			}
		}

		return convertView;
	}
	
	@Override
	public boolean isEnabled(int position) {
		return clickable && getItem(position).unlocked;
	}

	@Override
	public BadgeItem getItem(int position) {
		return super.getItem(position);
	}

	class ViewHolder {
		private ImageView iconBadge;
		private TextView txtBadgeTitle;
		private TextView txtBadgeText;
	}

	/**
	 * One list entry; unlocked decides the icon, the colours and whether the row is enabled.
	 */
	public static class BadgeItem {
		public Badge badge;
		public boolean unlocked;
	}
}
