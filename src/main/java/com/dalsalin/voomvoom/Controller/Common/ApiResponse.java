/*
 * Holds the outcome of one call as a status plus either data or an error. The success and error
 * methods overwrite all three fields and return the same instance, so calls can be chained.
 */
package com.dalsalin.voomvoom.Controller.Common;

public class ApiResponse<T> {
    public enum Status {SUCCESS, ERROR}

    private Status status = null;
    private T data = null;
    private Throwable error = null;

    public ApiResponse<T> success(T inData) {
        this.status = Status.SUCCESS;
        this.data = inData;
        this.error = null;
        return this;
    }

    public ApiResponse<T> error(Throwable theError) {
        this.status = Status.ERROR;
        this.data = null;
        this.error = theError;
        return this;
    }

    /**
     * Judges by the fields rather than the status, so success(null) still reports false.
     */
    public boolean isSuccessful() {
        if (this.data != null && this.error == null)
            return true;
        else
            return false;
    }

    public Status getStatus() {
        return this.status;
    }

    public T getData() {
        return this.data;
    }

    public Throwable getError() {
        return this.error;
    }
}
