package com.google.android.gms.internal.measurement;

/**
 * undefined.
 */
public final class r_2 implements n {
    @Override
    public String c() {
        return "undefined";
    }

    @Override
    public Boolean i() {
        return false;
    }
}
