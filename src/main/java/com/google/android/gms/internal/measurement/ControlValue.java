/*
 * Marker value that ends a block; loops and FunctionValue test label with equals, and only a
 * return's value is used.
 */
package com.google.android.gms.internal.measurement;

/**
 * A control value: "break", "continue" or "return", with the returned value in value.
 */
public final class ControlValue implements Value {
    public final String label;
    public final Value value;

    public ControlValue(String label, Value value) {
        this.label = label;
        this.value = value;
    }
}
