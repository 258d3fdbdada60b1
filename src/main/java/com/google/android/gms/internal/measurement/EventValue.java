/*
 * Adapts a ScriptEvent to PropertyHolder, going through event.state on every access, so a replaced
 * state takes effect at once.
 */
package com.google.android.gms.internal.measurement;

import androidx.lifecycle.ScriptEvent;

/**
 * The script's view of an event: its properties read and change the event's current state.
 */
public final class EventValue implements Value, PropertyHolder {
    private final ScriptEvent event;

    public EventValue(ScriptEvent event) {
        this.event = event;
    }

    @Override
    public Value getProperty(String name) {
        // A missing name reads as UNDEFINED.
        return event.state.values.getOrDefault(name, Value.UNDEFINED);
    }

    @Override
    public void setProperty(String name, Value value) {
        // Storing UNDEFINED keeps the key rather than removing it.
        event.state.values.put(name, value);
    }
}
