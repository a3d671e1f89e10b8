package com.google.firebase.functions;

/**
 * Part of the Cloud Functions replacement (stubs/): what a callable answered (a HashMap for the
 * app's callables).
 */
public class HttpsCallableResult {

    private final Object data;

    HttpsCallableResult(Object data) {
        this.data = data;
    }

    public Object getData() {
        return data;
    }
}
