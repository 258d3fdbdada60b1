/*
 * Checked exception that keeps its Status; the message joins code and text, as in "8: timeout",
 * and a null Status throws NullPointerException.
 */
package errors;

import com.google.android.gms.common.api.Status;

/**
 * A failure that carries the Status it was given.
 */
public class StatusException extends Exception {
    public final Status status;

    public StatusException(Status status) {
        super(status.getStatusCode() + ": " + status.getStatusMessage());
        this.status = status;
    }
}
