package com.spotify.protocol.client;

import java.util.function.Consumer;

/**
 * Stand-in for the Spotify app remote's Subscription (the Spotify app is a host that is not here):
 * hands each new value to the event callback until it is cancelled.
 */
public class Subscription<T> {

    public interface EventCallback<T> {
        void onEvent(T data);
    }

    private final Consumer<Subscription<T>> onCancel;
    private EventCallback<T> callback;
    private boolean cancelled;

    public Subscription(Consumer<Subscription<T>> onCancel) {
        this.onCancel = onCancel;
    }

    public Subscription<T> setEventCallback(EventCallback<T> callback) {
        this.callback = callback;
        return this;
    }

    /** Called by the stand-in player when its state changes. */
    public void deliver(T data) {
        if (!cancelled && callback != null) {
            callback.onEvent(data);
        }
    }

    public void cancel() {
        cancelled = true;
        onCancel.accept(this);
    }

    public boolean isCanceled() {
        return cancelled;
    }
}
