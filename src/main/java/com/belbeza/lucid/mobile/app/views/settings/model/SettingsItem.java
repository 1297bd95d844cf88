package com.belbeza.lucid.mobile.app.views.settings.model;

/**
 * A row of the settings list.
 */
public interface SettingsItem {

    /**
     * @return 0 header, 1 action, 2 toggle
     */
    int getViewType();
}
