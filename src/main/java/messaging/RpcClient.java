/*
 * One-method contract: send takes a request Bundle and returns an AsyncResult for the reply.
 */
package messaging;

import android.os.Bundle;

import tasks.AsyncResult;

/**
 * Sends a request and answers with the result of its reply; the caller hands the client in.
 */
public interface RpcClient {
    AsyncResult send(Bundle request);
}
