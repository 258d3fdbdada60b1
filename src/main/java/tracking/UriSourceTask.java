/*
 * Immutable holder of one TrackingService, whose store is reached through service.store.
 */
package tracking;

/**
 * Work on the URI sources of a service.
 */
public final class UriSourceTask {
    public final TrackingService service;

    public UriSourceTask(TrackingService service) {
        this.service = service;
    }
}
