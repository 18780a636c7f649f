/*
 * Immutable drawer entry that is set only through the constructor; icon is a drawable resource id
 * that is passed to setImageResource.
 */
package com.calsabex.dbustracker.model;

/**
 * One drawer entry: title, subtitle and icon.
 */
public class NavItem {
    private String title;
    private String subtitle;
    private int icon;

    public NavItem(String title, String subtitle, int icon) {
        this.title = title;
        this.subtitle = subtitle;
        this.icon = icon;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public int getIcon() {
        return icon;
    }
}
