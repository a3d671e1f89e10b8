package com.dalsalin.voomvoom.Controller.Common;

/**
 * Immutable result of a load: either the data or the error that stopped it.
 */
public class Resource<T> {

    private final T data;
    private final Throwable error;

    public Resource(T theData) {
        this.data = theData;
        this.error = null;
    }

    public Resource(Throwable theError) {
        this.data = null;
        this.error = theError;
    }

    /**
     * A resource built with null data counts as not successful.
     */
    public boolean isSuccessful() {
        return this.data != null && this.error == null;
    }

    public T data() {
        return this.data;
    }

    public T getData() {
        return this.data;
    }

    public Throwable error() {
        return this.error;
    }
}
