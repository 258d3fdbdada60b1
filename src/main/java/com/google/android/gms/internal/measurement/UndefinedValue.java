/*
 * asNumber is inherited from Value and gives NaN, since "undefined" fails StringValue's number
 * pattern.
 */
package com.google.android.gms.internal.measurement;

/**
 * undefined.
 */
public final class UndefinedValue implements Value {
    @Override
    public String asString() {
        return "undefined";
    }

    @Override
    public Boolean asBoolean() {
        return false;
    }
}
