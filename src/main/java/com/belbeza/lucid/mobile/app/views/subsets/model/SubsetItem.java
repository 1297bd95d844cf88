package com.belbeza.lucid.mobile.app.views.subsets.model;

import com.belbeza.lucid.mobile.core.model.Subset;

/**
 * A subset row, and whether the subset was selected when the list was loaded.
 */
public class SubsetItem implements BaseItem {

    private final Subset subset;

    private boolean selected;

    public SubsetItem(Subset subset) {
        this.subset = subset;
    }

    public Subset getSubset() {
        return subset;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    @Override
    public int getViewType() {
        return 1;
    }
}
