/*
 * Immutable script boolean: true converts to 1 and "true", false to 0 and "false"; equality and
 * hash go by the wrapped value.
 */
package com.google.android.gms.internal.measurement;

public final class BooleanValue implements Value {
    private final boolean value;

    public BooleanValue(Boolean value) {
        // Unboxing means a null Boolean throws NullPointerException here.
        this.value = value;
    }

    @Override
    public Double asNumber() {
        return value ? 1.0 : 0.0;
    }

    @Override
    public String asString() {
        return Boolean.toString(value);
    }

    @Override
    public Boolean asBoolean() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof BooleanValue && ((BooleanValue) other).value == value;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(value);
    }
}
