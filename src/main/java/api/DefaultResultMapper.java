/*
 * Singleton mapper that returns its input, so AsyncResult.chain yields a result completing with
 * the original's value or error.
 */
package api;

import tasks.AsyncResult;
import tasks.ResultMapper;

/**
 * Hands the result on as it is, so that a chained result completes with it.
 */
public enum DefaultResultMapper implements ResultMapper {
    INSTANCE;

    @Override
    public Object map(AsyncResult result) {
        return result;
    }
}
