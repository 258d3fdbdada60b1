package com.google.android.gms.internal.measurement;

import androidx.lifecycle.p0_2;

/**
 * The script's view of an event: its properties read and change the event's current state.
 */
public final class p5 implements Value, PropertyHolder {
    private final p0_2 event;

    public p5(p0_2 event) {
        this.event = event;
    }

    @Override
    public Value getProperty(String name) {
        return event.m.a.getOrDefault(name, Value.UNDEFINED);
    }

    @Override
    public void setProperty(String name, Value value) {
        event.m.a.put(name, value);
    }
}
