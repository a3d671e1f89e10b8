/*
 * Reads and writes here act on a database held in memory and return Tasks that are already
 * complete, unlike Firestore's, which finish later against the local cache and the server.
 */
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the Firestore replacement (stubs/): a document's path in the database in memory, with
 * the reads and writes the app makes on it. set replaces the document, update changes fields of a
 * document that must exist (else the Task fails with NOT_FOUND), delete removes it.
 */
public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public String getId() {
        return FirebaseFirestore.lastSegment(path);
    }

    String path() {
        return path;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(firestore,
                FirebaseFirestore.collectionPathOf(path + "/" + FirebaseFirestore.normalizePath(collectionPath)));
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(firestore.snapshotOf(path));
    }

    public Task<Void> set(Map<String, Object> data) {
        HashMap<String, Object> fields = FirebaseFirestore.toStoredFields(data, new Date());
        return firestore.commit(Collections.singletonList(
                new FirebaseFirestore.Mutation(FirebaseFirestore.Mutation.Kind.SET, path, fields)));
    }

    public Task<Void> update(Map<String, Object> data) {
        HashMap<String, Object> fields = FirebaseFirestore.toStoredFields(data, new Date());
        return firestore.commit(Collections.singletonList(
                new FirebaseFirestore.Mutation(FirebaseFirestore.Mutation.Kind.UPDATE, path, fields)));
    }

    public Task<Void> update(String field, Object value) {
        Map<String, Object> data = new HashMap<>();
        data.put(field, value);
        return update(data);
    }

    public Task<Void> delete() {
        return firestore.commit(Collections.singletonList(
                new FirebaseFirestore.Mutation(FirebaseFirestore.Mutation.Kind.DELETE, path, null)));
    }

    public ListenerRegistration addSnapshotListener(EventListener<DocumentSnapshot> listener) {
        return firestore.register(new SnapshotRegistration<>(firestore, new SnapshotRegistration.Source<DocumentSnapshot>() {
            @Override
            public DocumentSnapshot take() {
                return firestore.snapshotOf(path);
            }

            @Override
            public Object contentOf(DocumentSnapshot snapshot) {
                return snapshot.content();
            }
        }, listener));
    }

    /**
     * Equality here compares only the path, whereas Firestore's DocumentReference also compares
     * the database instance.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && ((DocumentReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return "DocumentReference(" + path + ")";
    }
}
