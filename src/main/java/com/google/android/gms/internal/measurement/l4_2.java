package com.google.android.gms.internal.measurement;

/**
 * A failed Gservices query.
 */
public final class l4_2 extends Exception {
    public l4_2(String message) {
        super(message);
    }

    public l4_2(Throwable cause) {
        super(cause);
    }
}
