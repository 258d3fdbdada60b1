/*
 * Contract for the version check; DefaultAvailability implements it by reading the installed
 * package.
 */
package availability;

import android.content.Context;

/**
 * Answers whether Google Play services of at least minVersion can be used: 0 when it can, else a
 * ConnectionResult code.
 */
public interface Availability {
    int check(Context context, int minVersion);
}
