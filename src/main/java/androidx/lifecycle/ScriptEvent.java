/*
 * Holds an event's state in a public, replaceable field; EventValue reads it afresh on every
 * property access.
 */
package androidx.lifecycle;

import com.google.android.gms.internal.measurement.EventState;

/**
 * An event that callbacks may change; state is its current state.
 */
public class ScriptEvent {
    public EventState state;

    public ScriptEvent(EventState state) {
        this.state = state;
    }
}
