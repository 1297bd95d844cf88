package com.belbeza.lucid.mobile.app.views.subsets.model;

/**
 * A header row over the subsets of one type.
 */
public class HeaderItem implements BaseItem {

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
