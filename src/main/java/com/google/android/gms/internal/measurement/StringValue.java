/*
 * Immutable script string with JavaScript-like conversion to number and truth.
 */
package com.google.android.gms.internal.measurement;

import java.util.regex.Pattern;

/**
 * A string.
 */
public final class StringValue implements Value {
    /**
     * Only decimal and Infinity forms match, which keeps out texts that Double.parseDouble would
     * also accept, such as "1d" or "NaN".
     */
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(Infinity|(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?)");
    private final String value;

    public StringValue(String value) {
        this.value = value;
    }

    @Override
    public Double asNumber() {
        String text = value.trim();
        if (text.isEmpty()) {
            // Text that is only whitespace converts to 0.
            return 0.0;
        }
        // Example: " 42 " gives 42, ".5" gives 0.5, and "abc" gives NaN.
        return DECIMAL.matcher(text).matches() ? Double.parseDouble(text) : Double.NaN;
    }

    @Override
    public String asString() {
        return value;
    }

    @Override
    public Boolean asBoolean() {
        // Whitespace is not trimmed here, so " " is true.
        return !value.isEmpty();
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof StringValue && ((StringValue) other).value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
