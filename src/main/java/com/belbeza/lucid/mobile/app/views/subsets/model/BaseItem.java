package com.belbeza.lucid.mobile.app.views.subsets.model;

/**
 * A row of the subsets list.
 */
public interface BaseItem {

    /**
     * @return 0 header, 1 subset
     */
    int getViewType();
}
