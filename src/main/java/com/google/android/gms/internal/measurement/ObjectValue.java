/*
 * Script object whose properties live in a LinkedHashMap, so keys and FOR_IN follow first
 * insertion order; overwriting a key keeps its place.
 */
package com.google.android.gms.internal.measurement;

import interpreter.Scope;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * An object; its keys keep their insertion order.
 */
public final class ObjectValue implements Value, PropertyHolder {
    private final Map<String, Value> properties = new LinkedHashMap<>();

    @Override
    public Value getProperty(String name) {
        return properties.getOrDefault(name, Value.UNDEFINED);
    }

    @Override
    public void setProperty(String name, Value value) {
        properties.put(name, value);
    }

    @Override
    public Iterator<Value> keys() {
        return properties.keySet().stream().map(key -> (Value) new StringValue(key)).iterator();
    }

    @Override
    public Value callMember(String name, Scope scope, List args) {
        Value member = getProperty(name);
        if (!(member instanceof CallableValue)) {
            // A missing or non-callable member falls back to the default, which throws "name is
            // not a function".
            return Value.super.callMember(name, scope, args);
        }
        // The argument nodes are passed unevaluated; the callee evaluates them in the caller's
        // scope.
        return ((CallableValue) member).call(scope, args);
    }
}
