package com.belbeza.lucid.mobile.core.event;

/**
 * An event fired by the player key, such as "state_selected", with an optional value (an item id
 * or a count).
 */
public class AppEvent {

    private final String name;

    private final int value;

    public AppEvent(String name) {
        this(name, 0);
    }

    public AppEvent(String name, int value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return "AppEvent[name=" + name + ",value=" + value + "]";
    }
}
