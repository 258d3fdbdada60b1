/*
 * Content observer whose only effect is raising resetWanted; clearing the cache is left to whoever
 * reads the flag.
 */
package com.google.android.gms.internal.measurement;

import android.database.ContentObserver;

/**
 * Marks the cache for a reset when the Gservices data change. which selects the observer's role;
 * 0, the cache reset, is the only one.
 */
public final class GservicesObserver extends ContentObserver {
    private final GservicesCache cache;

    public GservicesObserver(GservicesCache cache, int which) {
        // No Handler is given, so onChange is not posted to a looper.
        super(null);
        this.cache = cache;
    }

    @Override
    public void onChange(boolean selfChange) {
        cache.resetWanted.set(true);
    }
}
