package com.google.android.gms.internal.measurement;

import java.math.BigDecimal;

/**
 * A number. Equal as JavaScript's ===: NaN equals nothing, 0 equals -0.
 */
public final class g_2 implements n {
    private final double value;

    public g_2(Double value) {
        this.value = value;
    }

    @Override
    public Double a() {
        return value;
    }

    @Override
    public String c() {
        if (Double.isNaN(value)) {
            return "NaN";
        }
        if (Double.isInfinite(value)) {
            return value > 0 ? "Infinity" : "-Infinity";
        }
        if (value == Math.rint(value) && Math.abs(value) < 1e21) {
            return new BigDecimal(value).toPlainString();
        }
        return Double.toString(value);
    }

    @Override
    public Boolean i() {
        return !Double.isNaN(value) && value != 0;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof g_2 && ((g_2) other).value == value;
    }

    @Override
    public int hashCode() {
        return Double.hashCode(value + 0.0);
    }
}
