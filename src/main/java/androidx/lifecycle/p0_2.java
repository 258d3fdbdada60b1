package androidx.lifecycle;

import com.google.android.gms.internal.measurement.b;

/**
 * An event that callbacks may change; m is its current state.
 */
public class p0_2 {
    public b m;

    public p0_2(b state) {
        m = state;
    }
}
