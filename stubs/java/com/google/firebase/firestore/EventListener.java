package com.google.firebase.firestore;

import androidx.annotation.Nullable;

/**
 * Part of the Firestore replacement (stubs/): receives snapshots (or an error) of a document or a
 * query.
 */
public interface EventListener<T> {
    void onEvent(@Nullable T value, @Nullable FirebaseFirestoreException error);
}
