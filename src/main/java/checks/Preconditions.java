/*
 * checkNotNull returns its argument, so it fits inline in expressions; null throws
 * NullPointerException.
 */
package checks;

import java.util.Objects;

public final class Preconditions {
    private Preconditions() {
    }

    public static <T> T checkNotNull(T value) {
        return Objects.requireNonNull(value);
    }
}
