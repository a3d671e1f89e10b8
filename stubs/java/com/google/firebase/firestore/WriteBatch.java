/*
 * Queues set and update writes and passes them all to FirebaseFirestore.commit once; unlike
 * Firestore, neither set nor update checks that documentRef comes from this same instance.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Part of the Firestore replacement (stubs/): writes gathered and committed together; if one
 * update's document is missing, none of them is applied and the Task fails with NOT_FOUND.
 */
public class WriteBatch {

    private final FirebaseFirestore firestore;
    private final List<FirebaseFirestore.Mutation> mutations = new ArrayList<>();
    private boolean committed;

    WriteBatch(FirebaseFirestore firestore) {
        this.firestore = firestore;
    }

    public WriteBatch set(DocumentReference documentRef, Map<String, Object> data) {
        checkNotCommitted();
        mutations.add(new FirebaseFirestore.Mutation(FirebaseFirestore.Mutation.Kind.SET, documentRef.path(),
                FirebaseFirestore.toStoredFields(data, new Date())));
        return this;
    }

    public WriteBatch update(DocumentReference documentRef, Map<String, Object> data) {
        checkNotCommitted();
        mutations.add(new FirebaseFirestore.Mutation(FirebaseFirestore.Mutation.Kind.UPDATE, documentRef.path(),
                FirebaseFirestore.toStoredFields(data, new Date())));
        return this;
    }

    public Task<Void> commit() {
        checkNotCommitted();
        committed = true;
        return firestore.commit(mutations);
    }

    private void checkNotCommitted() {
        if (committed) {
            throw new IllegalStateException("A write batch can no longer be used after commit() has been called.");
        }
    }
}
