package com.google.android.gms.internal.measurement;

/**
 * A control value: "break", "continue" or "return", with the returned value in m.
 */
public final class f_2 implements n {
    public final String l;
    public final n m;

    public f_2(String label, n value) {
        l = label;
        m = value;
    }
}
