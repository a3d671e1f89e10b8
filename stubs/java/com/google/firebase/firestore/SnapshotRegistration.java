package com.google.firebase.firestore;

/**
 * Part of the Firestore replacement (stubs/): one snapshot listener. It takes a snapshot on
 * registration and after each write; when what it watches has changed since the last snapshot it
 * delivered (always, the first time), it posts the new one to the main thread.
 */
final class SnapshotRegistration<T> implements ListenerRegistration {

    interface Source<T> {
        T take();

        /** What the listener watches, comparable with equals. */
        Object contentOf(T snapshot);
    }

    private final FirebaseFirestore firestore;
    private final Source<T> source;
    private final EventListener<T> listener;
    private Object lastContent;
    private volatile boolean removed;

    SnapshotRegistration(FirebaseFirestore firestore, Source<T> source, EventListener<T> listener) {
        if (listener == null) {
            throw new NullPointerException("Provided EventListener must not be null.");
        }
        this.firestore = firestore;
        this.source = source;
        this.listener = listener;
    }

    /** Called with the database's lock held. */
    void check(boolean first) {
        if (removed) {
            return;
        }
        final T snapshot = source.take();
        Object content = source.contentOf(snapshot);
        if (!first && content.equals(lastContent)) {
            return;
        }
        lastContent = content;
        FirebaseFirestore.postToMainThread(() -> {
            if (!removed) {
                listener.onEvent(snapshot, null);
            }
        });
    }

    void markRemoved() {
        removed = true;
    }

    @Override
    public void remove() {
        removed = true;
        firestore.unregister(this);
    }
}
