/*
 * Checked exception that keeps a tag plus private copies of the message and cause it also passes
 * to Exception.
 */
package com.dalsalin.voomvoom.Utils;

public class UserException extends Exception {

    private String tag;
    private Throwable cause;
    private String message;


    public UserException(String tag, String message, Throwable cause) {
        super(message, cause);
        this.tag = tag;
        this.cause = cause;
        this.message = message;
    }

    public UserException() {
    }
}
