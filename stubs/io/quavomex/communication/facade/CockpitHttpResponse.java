// Stand-in for the host framework's class: the response that the Cockpit gets back, written by Gson.
package io.quavomex.communication.facade;

import io.quavomex.logging.model.Status;

public class CockpitHttpResponse<T> {
    private Status status;
    private String message;
    private T data;

    public CockpitHttpResponse() {
    }

    public CockpitHttpResponse(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public void setSuccess(T data, String message) {
        this.status = Status.SUCCESS;
        this.data = data;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
