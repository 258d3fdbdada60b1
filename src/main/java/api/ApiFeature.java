/*
 * Holds one immutable minimum version number, fixed at construction and read back through
 * getMinVersion.
 */
package api;

/**
 * A feature that needs at least a given version of Google Play services.
 */
public class ApiFeature {
    private final int minVersion;

    public ApiFeature(int minVersion) {
        this.minVersion = minVersion;
    }

    public int getMinVersion() {
        return minVersion;
    }
}
