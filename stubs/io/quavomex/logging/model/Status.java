// Stand-in for the host framework's class (the Cockpit's logging model): the status of a response.
package io.quavomex.logging.model;

public enum Status {
    SUCCESS,
    FAILURE_RETRY
}
