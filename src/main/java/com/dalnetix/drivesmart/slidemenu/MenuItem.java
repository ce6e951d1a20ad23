/*
 * Describes one side-menu entry: title and icon resource ids, a header flag and an optional link.
 * It also carries flags for selection and hiding, plus a notification count, which the menu
 * fragment and activity change after construction.
 */
package com.dalnetix.drivesmart.slidemenu;

import com.dalnetix.drivesmart.model.AxaLink;

public class MenuItem {

    private int titleResourceId;
    private int iconResourceId;
    private boolean header;
    private boolean selected;
    private boolean hidden;
    private int notifications;
    private AxaLink axaLink;

    public MenuItem(int titleResourceId, int iconResourceId) {
        this(titleResourceId, iconResourceId, false, null);
    }

    public MenuItem(int titleResourceId, int iconResourceId, boolean header) {
        this(titleResourceId, iconResourceId, header, null);
    }

    /**
     * A link-only entry gets -1 for both resource ids instead of real resources.
     */
    public MenuItem(AxaLink axaLink) {
        this(-1, -1, false, axaLink);
    }

    /**
     * The other three fields start as selected false, hidden false and notifications 0.
     */
    public MenuItem(int titleResourceId, int iconResourceId, boolean header, AxaLink axaLink) {
        this.titleResourceId = titleResourceId;
        this.iconResourceId = iconResourceId;
        this.header = header;
        this.axaLink = axaLink;
    }

    public int getTitleResourceId() {
        return titleResourceId;
    }

    public int getIconResourceId() {
        return iconResourceId;
    }

    public boolean isHeader() {
        return header;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public int getNotifications() {
        return notifications;
    }

    public void setNotifications(int notifications) {
        this.notifications = notifications;
    }

    public AxaLink getAxaLink() {
        return axaLink;
    }
}
