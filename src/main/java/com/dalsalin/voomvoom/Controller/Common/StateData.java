/*
 * Describes one loading, success or error state. Each setter overwrites status, data and error
 * together and returns the same instance, so a result can be built as new
 * StateData<T>().success(value).
 */
package com.dalsalin.voomvoom.Controller.Common;

public class StateData<T> {
    public enum DataStatus { SUCCESS, ERROR, LOADING }

    /**
     * Stays null until one of the three setters is called.
     */
    private DataStatus status = null;
    private T data = null;
    private Throwable error = null;

    public StateData<T> loading() {
        this.status = DataStatus.LOADING;
        this.data = null;
        this.error = null;
        return this;
    }

    public StateData<T> success(T inData) {
        this.status = DataStatus.SUCCESS;
        this.data = inData;
        this.error = null;
        return this;
    }

    public StateData<T> error(Throwable theError) {
        this.status = DataStatus.ERROR;
        this.data = null;
        this.error = theError;
        return this;
    }

    public DataStatus getStatus() {
        return this.status;
    }

    public T getData() {
        return this.data;
    }

    public Throwable getError() {
        return this.error;
    }
}
