/*
 * Receives a request's parsed result or its error, together with the HTTP code.
 */
package com.norlezo.deposito.model.rest.core;

import java.io.IOException;

public interface SMResponse<T> {
    void onSuccess(T response, int httpCode);
    void onFailure(IOException e, int httpCode);
}
