/*
 * Static helpers shared by the command code: argument-count checks that throw
 * IllegalArgumentException, number conversions, command lookup by code, and strict equality.
 */
package com.google.android.gms.internal.measurement;

import java.util.List;
import java.util.Objects;

/**
 * Checks and JavaScript conversions of the script commands.
 */
public final class ScriptUtils {
    private ScriptUtils() {
    }

    /** Exactly count arguments. */
    public static void checkArgCount(String name, int count, List args) {
        // Example: checkArgCount("ADD", 2, [x]) throws "ADD operation requires 2 parameters found
        // 1".
        if (args.size() != count) {
            throw new IllegalArgumentException(String.format("%s operation requires %s parameters found %s",
                    name, count, args.size()));
        }
    }

    /** At least count arguments. */
    public static void checkMinArgCount(String name, int count, List args) {
        if (args.size() < count) {
            throw new IllegalArgumentException(String.format("%s operation requires at least %s parameters found %s",
                    name, count, args.size()));
        }
    }

    /** ToInt32. */
    public static int toInt32(Double value) {
        // The remainder keeps the value within 2^32, the long cast drops the fraction, and the int
        // cast wraps: 4294967297 gives 1, 2147483648 gives -2147483648, and NaN or Infinity give
        // 0.
        return (int) (long) (value % 4294967296.0);
    }

    /** ToUint32. */
    public static long toUint32(Double value) {
        // Masking the low 32 bits reads the int as unsigned: -1 gives 4294967295.
        return toInt32(value) & 0xffffffffL;
    }

    /** The command whose code the text is. */
    public static Command forCode(String code) {
        Command[] commands = Command.values();
        try {
            // The code is a Command ordinal, so "3" is Command.values()[3]; reordering Command
            // changes what every code means.
            int ordinal = Integer.parseInt(code);
            if (ordinal >= 0 && ordinal < commands.length) {
                return commands[ordinal];
            }
        } catch (NumberFormatException ignored) {
        }
        // Non-numeric text and out-of-range numbers such as "-1" both end here.
        throw new IllegalArgumentException(String.format("Unsupported commandName %s", code));
    }

    public static void checkNotNull(Object value) {
        Objects.requireNonNull(value);
    }

    /** A whole, non-negative number. */
    public static boolean isIndex(Value value) {
        if (!(value instanceof NumberValue)) {
            return false;
        }
        double number = value.asNumber();
        // The infinity test is needed because floor(Infinity) equals Infinity; NaN fails the first
        // comparison.
        return number >= 0 && number == Math.floor(number) && !Double.isInfinite(number);
    }

    /** JavaScript's strict ===. */
    public static boolean strictEquals(Value x, Value y) {
        // Different classes are never equal, so 1 === "1" is false; otherwise equals decides.
        return x.getClass() == y.getClass() && x.equals(y);
    }
}
