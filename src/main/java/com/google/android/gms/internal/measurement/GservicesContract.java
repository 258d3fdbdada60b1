/*
 * Holds the provider Uri, parsed once at class initialization; the class cannot be instantiated.
 */
package com.google.android.gms.internal.measurement;

import android.net.Uri;

public final class GservicesContract {
    /** The Gservices content provider. */
    public static final Uri CONTENT_URI = Uri.parse("content://com.google.android.gsf.gservices");

    private GservicesContract() {
    }
}
