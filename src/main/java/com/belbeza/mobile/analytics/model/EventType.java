package com.belbeza.mobile.analytics.model;

/**
 * The type of an analytics {@link Event}.
 */
public enum EventType {
    /** An action with a category, an action name, a label and a value */
    EVENT,
    /** A screen (page) view */
    SCREEN_VIEW
}
