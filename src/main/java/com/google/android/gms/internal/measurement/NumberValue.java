/*
 * Immutable script number with JavaScript-style conversions to text and truth.
 */
package com.google.android.gms.internal.measurement;

import java.math.BigDecimal;

/**
 * A number. Equal as JavaScript's ===: NaN equals nothing, 0 equals -0.
 */
public final class NumberValue implements Value {
    private final double value;

    public NumberValue(Double value) {
        this.value = value;
    }

    @Override
    public Double asNumber() {
        return value;
    }

    @Override
    public String asString() {
        if (Double.isNaN(value)) {
            return "NaN";
        }
        if (Double.isInfinite(value)) {
            return value > 0 ? "Infinity" : "-Infinity";
        }
        // Whole numbers below 1e21 print without a fraction or exponent: 3.0 gives "3", and -0.0
        // gives "0".
        if (value == Math.rint(value) && Math.abs(value) < 1e21) {
            return new BigDecimal(value).toPlainString();
        }
        // Other values use Double.toString; for example, 0.5 gives "0.5".
        return Double.toString(value);
    }

    @Override
    public Boolean asBoolean() {
        // NaN and both zeros are false.
        return !Double.isNaN(value) && value != 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof NumberValue && ((NumberValue) other).value == value;
    }

    @Override
    public int hashCode() {
        // Adding 0.0 turns -0.0 into 0.0, so the two zeros that equals treats as equal also hash
        // alike.
        return Double.hashCode(value + 0.0);
    }
}
