/*
 * Immutable pair of a source id and its timestamp, one entry of the stored source map.
 */
package tracking;

/**
 * When a URI source was last seen.
 */
public final class UriSourceEntry {
    public final int source;
    public final long timestamp;

    public UriSourceEntry(int source, long timestamp) {
        this.source = source;
        this.timestamp = timestamp;
    }
}
