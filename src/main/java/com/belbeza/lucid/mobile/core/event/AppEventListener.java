package com.belbeza.lucid.mobile.core.event;

/**
 * Receives the app events fired while events are enabled.
 */
public interface AppEventListener {

    void onAppEvent(AppEvent event);
}
