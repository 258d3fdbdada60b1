package com.google.android.gms.internal.measurement;

import android.net.Uri;

public final class h4_2 {
    /** The Gservices content provider. */
    public static final Uri a = Uri.parse("content://com.google.android.gsf.gservices");

    private h4_2() {
    }
}
