package com.belbeza.lucid.mobile.app.views.settings.model;

/**
 * A header row of the settings list.
 */
public class HeaderItem implements SettingsItem {

    private final String name;

    public HeaderItem(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    @Override
    public int getViewType() {
        return 0;
    }
}
