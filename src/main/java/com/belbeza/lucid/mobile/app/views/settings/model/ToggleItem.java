package com.belbeza.lucid.mobile.app.views.settings.model;

/**
 * A settings row with a switch for the setting that its key names.
 */
public class ToggleItem extends ActionItem {

    private final boolean value;

    public ToggleItem(String key, String name, String hint, boolean value) {
        super(key, name, hint);
        this.value = value;
    }

    public boolean getValue() {
        return value;
    }

    @Override
    public int getViewType() {
        return 2;
    }
}
