/*
 * Single-method callback; map returns Object, so callers cast the result they follow.
 */
package tasks;

/**
 * Maps a done result to the AsyncResult that a chained result follows.
 */
public interface ResultMapper {
    Object map(AsyncResult result);
}
