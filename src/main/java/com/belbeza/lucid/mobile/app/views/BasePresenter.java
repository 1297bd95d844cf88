package com.belbeza.lucid.mobile.app.views;

/**
 * A screen's presenter.
 */
public interface BasePresenter {

    /**
     * Releases what the presenter holds.
     */
    void dispose();
}
