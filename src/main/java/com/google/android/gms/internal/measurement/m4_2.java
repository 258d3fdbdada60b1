package com.google.android.gms.internal.measurement;

import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The Gservices cache: a asks for a reset, b maps key to value, c to f are further caches that a
 * reset clears too, g is the version token that a reset replaces.
 */
public final class m4_2 {
    public final AtomicBoolean a = new AtomicBoolean();
    public HashMap<String, String> b;
    public final HashMap<String, Object> c = new HashMap<>();
    public final HashMap<String, Object> d = new HashMap<>();
    public final HashMap<String, Object> e = new HashMap<>();
    public final HashMap<String, Object> f = new HashMap<>();
    public Object g;
}
