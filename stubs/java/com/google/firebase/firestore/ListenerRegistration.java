package com.google.firebase.firestore;

/**
 * Part of the Firestore replacement (stubs/): the handle of a snapshot listener; remove() stops
 * its events.
 */
public interface ListenerRegistration {
    void remove();
}
