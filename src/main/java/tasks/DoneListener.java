/*
 * Receives an AsyncResult through onDone once that result is done.
 */
package tasks;

public interface DoneListener {
    void onDone(AsyncResult result);
}
