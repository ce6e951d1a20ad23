/*
 * ListView adapter for the side menu that draws each MenuItem as a header row or an item row. Two
 * view types make the list recycle a view only into a row of the same kind. It reads the list
 * passed in directly, so changes to that list show once the adapter is told to redraw. Item rows
 * take their title and icon from resource ids or, for link items, from the link's name and image
 * URL. They show a count when it is positive and mark the selected row by background and arrow.
 */
package com.dalnetix.drivesmart.slidemenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalnetix.drivesmart.cn.R;
import com.dalnetix.drivesmart.model.AxaLink;
import com.dalnetix.drivesmart.util.ImageDownloader;

import java.util.List;

/**
 * Rows of the side menu: section headers, and items with icon, title and notification count. It
 * shows the list it was given, which MenuFragment refills on refresh.
 */
public class MenuListAdapter extends BaseAdapter {

    /**
     * Types must run from 0 to getViewTypeCount() - 1, which is why these are 0 and 1.
     */
    private static final int TYPE_ITEM = 0;
    private static final int TYPE_HEADER = 1;

    private final LayoutInflater inflater;
    private final List<MenuItem> items;
    private final ImageDownloader imageDownloader = new ImageDownloader();

    public MenuListAdapter(Context context, List<MenuItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public MenuItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return getItem(position).isHeader() ? TYPE_HEADER : TYPE_ITEM;
    }

    @Override
    public boolean areAllItemsEnabled() {
        // Returning false makes the ListView ask isEnabled for each row.
        return false;
    }

    /**
     * Headers only title a section, they can't be clicked.
     */
    @Override
    public boolean isEnabled(int position) {
        return !getItem(position).isHeader();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MenuItem item = getItem(position);
        if (item.isHeader()) {
            // Because of getItemViewType, a non-null convertView here is always a recycled header,
            // so it can be filled without checking its layout.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.slide_menu_list_header, parent, false);
            }
            ((TextView) convertView.findViewById(R.id.header_text)).setText(item.getTitleResourceId());
            return convertView;
        }

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.slide_menu_list_item, parent, false);
        }
        ImageView icon = (ImageView) convertView.findViewById(R.id.icon);
        TextView title = (TextView) convertView.findViewById(R.id.title);
        TextView notifications = (TextView) convertView.findViewById(R.id.notifications);
        View arrow = convertView.findViewById(R.id.imgArrow);

        // Link items carry no resource ids: their name and image come from the link.
        AxaLink link = item.getAxaLink();
        if (link != null) {
            title.setText(link.getName());
            // The placeholder is set first, so a recycled row never keeps the previous row's icon
            // when the URL is empty.
            icon.setImageResource(R.drawable.icon_listdot);
            if (link.getImageURL() != null && link.getImageURL().length() > 0) {
                // The downloaded image is loaded into the same icon view, replacing the
                // placeholder.
                imageDownloader.download(link.getImageURL(), icon);
            }
        } else {
            title.setText(item.getTitleResourceId());
            icon.setImageResource(item.getIconResourceId());
        }

        // For example, a count of 3 shows "3", while 0 or a negative count hides the field.
        if (item.getNotifications() > 0) {
            notifications.setText(String.valueOf(item.getNotifications()));
            notifications.setVisibility(View.VISIBLE);
        } else {
            // GONE also removes the field's space from the row.
            notifications.setVisibility(View.GONE);
        }

        // Both selected and unselected values are set every time, because a recycled view still
        // carries the state of the row it last showed.
        convertView.setBackgroundResource(item.isSelected() ? R.color.slide_menu_selected : R.color.slide_menu_normal);
        // INVISIBLE rather than GONE keeps the arrow's space in the layout for unselected rows.
        arrow.setVisibility(item.isSelected() ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }
}
