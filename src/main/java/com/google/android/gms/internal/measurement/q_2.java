package com.google.android.gms.internal.measurement;

import java.util.regex.Pattern;

/**
 * A string.
 */
public final class q_2 implements n {
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(Infinity|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)");
    private final String value;

    public q_2(String value) {
        this.value = value;
    }

    @Override
    public Double a() {
        String text = value.trim();
        if (text.isEmpty()) {
            return 0.0;
        }
        return DECIMAL.matcher(text).matches() ? Double.parseDouble(text) : Double.NaN;
    }

    @Override
    public String c() {
        return value;
    }

    @Override
    public Boolean i() {
        return !value.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof q_2 && ((q_2) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
