package com.google.android.gms.internal.measurement;

/**
 * A value with named properties.
 */
public interface j_2 {
    n h(String name);

    void j(String name, n value);
}
