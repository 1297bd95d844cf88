package com.belbeza.lucid.mobile.core.event;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers app events to the registered listeners. Events fired while events are disabled are
 * dropped, so listeners see only the state once they are enabled again.
 */
public class AppEventManager {

    private static final AppEventManager INSTANCE = new AppEventManager();

    private final List<AppEventListener> listeners = new CopyOnWriteArrayList<AppEventListener>();

    private volatile boolean enabled = true;

    public static AppEventManager instance() {
        return INSTANCE;
    }

    public void addListener(AppEventListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeListener(AppEventListener listener) {
        listeners.remove(listener);
    }

    public void disableEvents() {
        enabled = false;
    }

    public void enableEvents() {
        enabled = true;
    }

    public void fireEvent(AppEvent event) {
        if (!enabled) {
            return;
        }
        for (AppEventListener listener : listeners) {
            listener.onAppEvent(event);
        }
    }
}
