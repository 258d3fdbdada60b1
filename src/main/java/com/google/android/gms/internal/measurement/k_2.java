package com.google.android.gms.internal.measurement;

import interpreter.Scope;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object; its keys keep their insertion order.
 */
public final class k_2 implements n, j_2 {
    private final Map<String, n> properties = new LinkedHashMap<>();

    @Override
    public n h(String name) {
        return properties.getOrDefault(name, n.a);
    }

    @Override
    public void j(String name, n value) {
        properties.put(name, value);
    }

    @Override
    public Iterator<n> g() {
        return properties.keySet().stream().map(key -> (n) new q_2(key)).iterator();
    }

    @Override
    public n f(String name, Scope scope, List args) {
        n member = h(name);
        if (!(member instanceof h_2)) {
            return n.super.f(name, scope, args);
        }
        return ((h_2) member).d(scope, args);
    }
}
