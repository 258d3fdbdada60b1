/*
 * Holds one IBinder in a final field; nothing here talks to it.
 */
package messaging;

import android.os.IBinder;

/**
 * A messenger reached through the binder of the compat interface.
 */
public final class CompatMessenger {
    public final IBinder binder;

    public CompatMessenger(IBinder binder) {
        this.binder = binder;
    }
}
