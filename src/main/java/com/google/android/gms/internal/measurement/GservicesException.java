/*
 * Checked exception for Gservices queries, built from either a message or a causing throwable.
 */
package com.google.android.gms.internal.measurement;

/**
 * A failed Gservices query.
 */
public final class GservicesException extends Exception {
    public GservicesException(String message) {
        super(message);
    }

    public GservicesException(Throwable cause) {
        super(cause);
    }
}
