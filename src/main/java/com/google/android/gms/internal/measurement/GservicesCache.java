/*
 * Plain public fields with no locking of their own; only resetWanted is atomic, so
 * GservicesObserver can raise it from another thread while readers check it. values starts out
 * null.
 */
package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Gservices cache: resetWanted asks for a reset, values maps key to value, c to f are further
 * caches that a reset clears too, version is the token that a reset replaces.
 */
public final class GservicesCache {
    public final AtomicBoolean resetWanted = new AtomicBoolean();
    public HashMap<String, String> values;
    public final HashMap<String, Object> c = new HashMap<>();
    public final HashMap<String, Object> d = new HashMap<>();
    public final HashMap<String, Object> e = new HashMap<>();
    public final HashMap<String, Object> f = new HashMap<>();
    public Object version;
}
