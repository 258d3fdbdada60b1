package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.Map;

/**
 * The state of an event: its named values.
 */
public final class b {
    public final Map<String, Value> a = new HashMap<>();

    @Override
    public b clone() {
        b copy = new b();
        copy.a.putAll(a);
        return copy;
    }
}
