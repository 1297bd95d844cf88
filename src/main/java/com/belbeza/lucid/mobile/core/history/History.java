package com.belbeza.lucid.mobile.core.history;

import java.util.ArrayList;
import java.util.List;

/**
 * The events of a key session, in the order they were recorded.
 */
public class History {

    private final List<HistoryEvent> events = new ArrayList<HistoryEvent>();

    public void addEvent(HistoryEvent event) {
        events.add(event);
    }

    public List<HistoryEvent> getEvents() {
        return events;
    }

    @Override
    public String toString() {
        return "History" + events;
    }
}
