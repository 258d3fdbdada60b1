package tracking;

/**
 * The callback handed to a kind-26 MultiRoleHolder.
 */
public interface TrackingCallback {
}
