/*
 * Singleton check that compares the installed package's version code with minVersion, or reports
 * the package as missing.
 */
package availability;

import android.content.Context;
import android.content.pm.PackageManager;

import com.google.android.gms.common.ConnectionResult;

/**
 * Reads the installed Google Play services package.
 */
public enum DefaultAvailability implements Availability {
    INSTANCE;

    @Override
    public int check(Context context, int minVersion) {
        try {
            long version = context.getPackageManager().getPackageInfo("com.google.android.gms", 0).getLongVersionCode();
            // The long version code is compared with the widened int: installed 100 against
            // minVersion 200 gives update-required, while 200 or more gives SUCCESS.
            return version < minVersion ? ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED : ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that is not installed raises NameNotFoundException, which is reported as
            // missing.
            return ConnectionResult.SERVICE_MISSING;
        }
    }
}
