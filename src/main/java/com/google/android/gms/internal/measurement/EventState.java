/*
 * A map of named values; clone makes a new map over the same Value objects, so the values
 * themselves stay shared.
 */
package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of an event: its named values.
 */
public final class EventState {
    public final Map<String, Value> values = new HashMap<>();

    @Override
    public EventState clone() {
        EventState copy = new EventState();
        copy.values.putAll(values);
        return copy;
    }
}
