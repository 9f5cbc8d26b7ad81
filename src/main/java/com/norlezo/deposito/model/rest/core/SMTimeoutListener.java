/*
 * Called in place of failed when SMRequest receives an HTTP 500.
 */
package com.norlezo.deposito.model.rest.core;

public interface SMTimeoutListener {
    void onTimeout(int httpCode);
}
