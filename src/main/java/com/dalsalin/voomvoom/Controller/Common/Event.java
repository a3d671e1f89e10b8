/*
 * Wraps either data or an error so it is handed out once. The first get...IfNotHandled call marks
 * the event handled and returns its value, and later calls return null.
 */
package com.dalsalin.voomvoom.Controller.Common;

public class Event<T> {

    private T content;
    private Throwable error;

    private boolean hasBeenHandled;


    public Event(T theData) {
        this.content = theData;
        this.error = null;
        this.hasBeenHandled = false;
    }

    public Event(Throwable theError) {
        this.content = null;
        this.error = theError;
        this.hasBeenHandled = false;
    }

    public boolean isSuccessful() {
        if (this.content != null && this.error == null)
            return true;
        else
            return false;
    }

    public boolean hasBeenHandled() {
        return this.hasBeenHandled;
    }

    public T getContentIfNotHandled() {
        if (this.hasBeenHandled)
            return null;
        else {
            this.hasBeenHandled = true;
            return this.content;
        }
    }

    /**
     * Shares the handled flag with getContentIfNotHandled, so whichever is called first consumes
     * the event and the other then returns null.
     */
    public Throwable getErrorIfNotHandled() {
        if (this.hasBeenHandled)
            return null;
        else {
            this.hasBeenHandled = true;
            return this.error;
        }
    }

    /**
     * Ignores the handled flag and leaves it unchanged.
     */
    public T peekContent() {
        return this.content;
    }
}
