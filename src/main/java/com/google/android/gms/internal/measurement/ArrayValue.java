/*
 * Script array backed by a growable list. Reads past the end give undefined, writes past the end
 * pad with undefined, and keys and asString follow JavaScript arrays.
 */
package com.google.android.gms.internal.measurement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

/**
 * An array.
 */
public final class ArrayValue implements Value, Iterable<Value> {
    private final ArrayList<Value> elements;

    public ArrayValue() {
        this(Collections.emptyList());
    }

    public ArrayValue(List list) {
        // The list is copied, so later changes to the argument do not reach the array.
        elements = new ArrayList<>(list);
    }

    public int size() {
        return elements.size();
    }

    public Value get(int index) {
        // Negative or too-large indexes give UNDEFINED rather than throwing.
        return index >= 0 && index < elements.size() ? elements.get(index) : Value.UNDEFINED;
    }

    /** Sets the element, filling any gap before it with undefined. */
    public void set(int index, Value value) {
        // Example: with size 2, set(4, v) adds undefined at 2, 3 and 4, then sets 4 to v; a
        // negative index skips the loop and ArrayList.set throws.
        while (elements.size() <= index) {
            elements.add(Value.UNDEFINED);
        }
        elements.set(index, value);
    }

    public List<Value> asList() {
        // Returns the backing list itself, so changes made through it change the array.
        return elements;
    }

    @Override
    public Iterator<Value> iterator() {
        return elements.iterator();
    }

    /** Joined with commas; undefined and null elements are empty. */
    @Override
    public String asString() {
        // Example: [1, undefined, "x"] gives "1,,x".
        return elements.stream().map(e -> e == Value.UNDEFINED || e == Value.NULL ? "" : e.asString()).collect(Collectors.joining(","));
    }

    @Override
    public Iterator<Value> keys() {
        // Yields the indexes as strings "0", "1" and so on, so FOR_IN over an array sees string
        // keys, as in JavaScript.
        return IntStream.range(0, elements.size()).mapToObj(i -> (Value) new StringValue(Integer.toString(i))).iterator();
    }
}
