/*
 * Wraps one Context in a final field, so the held Context never changes after construction.
 */
package com.google.android.gms.internal.measurement;

import android.content.Context;

/**
 * Holds the Context that Gservices values are read with.
 */
public final class GservicesContext {
    public final Context context;

    public GservicesContext(Context context) {
        this.context = context;
    }
}
