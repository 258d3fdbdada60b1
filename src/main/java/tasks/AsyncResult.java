/*
 * All state is guarded by the instance's lock, but listeners always run outside it.
 */
package tasks;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * A value or a failure that arrives once; a later completion is ignored. Each DoneListener is called once, when the result is
 * done, or at once when it already is.
 */
public class AsyncResult {
    private final List<DoneListener> listeners = new ArrayList<>();
    private boolean done;
    private Object value;
    private Exception error;

    public synchronized boolean succeeded() {
        // Completing with a null value and a null error counts as success.
        return done && error == null;
    }

    public synchronized Object value() {
        // This is null until the result is done, and also null after a failure.
        return value;
    }

    public synchronized Exception error() {
        return error;
    }

    public void addDoneListener(DoneListener listener) {
        synchronized (this) {
            if (!done) {
                listeners.add(listener);
                return;
            }
        }
        // Calling the listener outside the lock keeps other threads from blocking while it runs.
        listener.onDone(this);
    }

    /**
     * Once this result is done, runs the mapper on the executor; the returned result completes
     * with the outcome of the AsyncResult that the mapper gives.
     */
    public AsyncResult chain(Executor executor, ResultMapper mapper) {
        AsyncResultSource next = new AsyncResultSource();
        // The mapper receives the finished result whether it succeeded or failed, and it must
        // return an AsyncResult or the cast throws ClassCastException.
        addDoneListener(done -> executor.execute(() -> ((AsyncResult) mapper.map(done))
                .addDoneListener(mapped -> next.result.complete(mapped.value(), mapped.error()))));
        return next.result;
    }

    /**
     * Package-private; the first call wins, and later ones return at once.
     */
    void complete(Object value, Exception error) {
        List<DoneListener> waiting;
        synchronized (this) {
            if (done) {
                return;
            }
            done = true;
            this.value = value;
            this.error = error;
            // Listeners are snapshotted and cleared under the lock, then called outside it in
            // registration order, so a listener added concurrently either lands in the snapshot or
            // sees done and runs itself.
            waiting = new ArrayList<>(listeners);
            listeners.clear();
        }
        for (DoneListener listener : waiting) {
            listener.onDone(this);
        }
    }
}
