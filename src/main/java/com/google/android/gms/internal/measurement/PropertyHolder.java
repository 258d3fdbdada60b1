/*
 * Shared by ObjectValue and EventValue for named property reads and writes.
 */
package com.google.android.gms.internal.measurement;

/**
 * A value with named properties.
 */
public interface PropertyHolder {
    Value getProperty(String name);

    void setProperty(String name, Value value);
}
