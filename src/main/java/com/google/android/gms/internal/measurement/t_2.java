package com.google.android.gms.internal.measurement;

import java.util.ArrayList;

/**
 * A command handler; a lists the commands it handles.
 */
public abstract class t_2 {
    public final ArrayList<w_2> a = new ArrayList<>();

    /** Refuses a command that this handler does not handle. */
    public final void a(String name) {
        throw new IllegalArgumentException(String.format("Command not supported: %s", name));
    }
}
