package androidx.lifecycle;

import java.util.Objects;

public final class u_2 {
    private u_2() {
    }

    public static void A(Object value) {
        Objects.requireNonNull(value);
    }
}
