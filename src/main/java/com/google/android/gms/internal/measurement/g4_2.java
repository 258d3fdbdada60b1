package com.google.android.gms.internal.measurement;

public final class g4_2 {
    /** The one Gservices cache of the process. */
    public static final m4_2 a = new m4_2();

    private g4_2() {
    }
}
