package com.google.android.gms.internal.measurement;

public final class e_2 implements n {
    private final boolean value;

    public e_2(Boolean value) {
        this.value = value;
    }

    @Override
    public Double a() {
        return value ? 1.0 : 0.0;
    }

    @Override
    public String c() {
        return Boolean.toString(value);
    }

    @Override
    public Boolean i() {
        return value;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof e_2 && ((e_2) other).value == value;
    }

    @Override
    public int hashCode() {
        return Boolean.hashCode(value);
    }
}
