/*
 * Static holder for one shared GservicesCache, created at class initialization; the class cannot
 * be instantiated.
 */
package com.google.android.gms.internal.measurement;

public final class Gservices {
    /** The one Gservices cache of the process. */
    public static final GservicesCache CACHE = new GservicesCache();

    private Gservices() {
    }
}
