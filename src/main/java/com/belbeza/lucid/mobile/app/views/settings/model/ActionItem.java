/*
 * Holds the key, name and hint of a tappable settings row, all fixed at construction with no
 * setters. getViewType reports 1; ToggleItem extends this class and reports 2 instead.
 */
package com.belbeza.lucid.mobile.app.views.settings.model;

/**
 * A settings row that does something when tapped; its key tells which.
 */
public class ActionItem implements SettingsItem {

    private final String key;

    private final String name;

    private final String hint;

    public ActionItem(String key, String name, String hint) {
        this.key = key;
        this.name = name;
        this.hint = hint;
    }

    public String getKey() {
        return key;
    }

    public String getName() {
        return name;
    }

    public String getHint() {
        return hint;
    }

    @Override
    public int getViewType() {
        // 1 marks the action view type of the settings list; a subclass overriding it changes
        // which row layout is used.
        return 1;
    }
}
