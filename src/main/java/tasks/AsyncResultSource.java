/*
 * Owns one AsyncResult and completes it: succeed passes the value with a null error, fail passes
 * the reverse.
 */
package tasks;

/**
 * The side that completes {@link #result}.
 */
public class AsyncResultSource {
    public final AsyncResult result = new AsyncResult();

    public void succeed(Object value) {
        result.complete(value, null);
    }

    public void fail(Exception error) {
        result.complete(null, error);
    }
}
