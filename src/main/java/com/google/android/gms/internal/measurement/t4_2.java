package com.google.android.gms.internal.measurement;

import android.content.Context;

/**
 * Holds the Context that Gservices values are read with.
 */
public final class t4_2 {
    public final Context a;

    public t4_2(Context context) {
        a = context;
    }
}
