package com.spotify.protocol.client;

/**
 * Stand-in for the Spotify app remote's CallResult (the Spotify app is a host that is not here):
 * the answer of one call, handed to the callback when it is set.
 */
public class CallResult<T> {

    public interface ResultCallback<T> {
        void onResult(T data);
    }

    private final T data;

    public CallResult(T data) {
        this.data = data;
    }

    public CallResult<T> setResultCallback(ResultCallback<T> callback) {
        if (callback != null) {
            callback.onResult(data);
        }
        return this;
    }
}
