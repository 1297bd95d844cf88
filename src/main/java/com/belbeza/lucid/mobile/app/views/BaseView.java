package com.belbeza.lucid.mobile.app.views;

/**
 * A screen that its presenter talks to.
 */
public interface BaseView<P> {

    void setPresenter(P presenter);
}
