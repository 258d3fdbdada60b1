/*
 * Wraps a replaceable TrackingStore; checkInitialized throws IllegalStateException when the store
 * passed to it is null.
 */
package tracking;

public class TrackingService {
    public TrackingStore store;

    public TrackingService(TrackingStore store) {
        this.store = store;
    }

    public static void checkInitialized(TrackingStore store) {
        if (store == null) {
            throw new IllegalStateException("Component not created");
        }
    }
}
