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
public final class d_2 implements n, Iterable<n> {
    private final ArrayList<n> elements;

    public d_2() {
        this(Collections.emptyList());
    }

    public d_2(List list) {
        elements = new ArrayList<>(list);
    }

    public int k() {
        return elements.size();
    }

    public n l(int index) {
        return index >= 0 && index < elements.size() ? elements.get(index) : n.a;
    }

    /** Sets the element, filling any gap before it with undefined. */
    public void q(int index, n value) {
        while (elements.size() <= index) {
            elements.add(n.a);
        }
        elements.set(index, value);
    }

    public List<n> o() {
        return elements;
    }

    @Override
    public Iterator<n> iterator() {
        return elements.iterator();
    }

    /** Joined with commas; undefined and null elements are empty. */
    @Override
    public String c() {
        return elements.stream().map(e -> e == n.a || e == n.b_2 ? "" : e.c()).collect(Collectors.joining(","));
    }

    @Override
    public Iterator<n> g() {
        return IntStream.range(0, elements.size()).mapToObj(i -> (n) new q_2(Integer.toString(i))).iterator();
    }
}
