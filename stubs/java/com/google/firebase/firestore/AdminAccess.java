package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Part of the Firestore replacement (stubs/): what server code (the Cloud Functions replacement
 * in com.google.firebase.functions) does with the database, as the Admin SDK lets a server do:
 * plain reads and writes by path, listing the documents below a document, and running a piece of
 * work with no other write in between (a transaction). Not for the app's own code.
 */
public final class AdminAccess {

    private AdminAccess() {
    }

    /** Runs the work while no other write can happen. */
    public static <T> T atomically(Callable<T> work) throws Exception {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        synchronized (firestore.lock) {
            return work.call();
        }
    }

    /** A document's fields (a copy), or null when it does not exist. */
    public static Map<String, Object> read(String documentPath) {
        return FirebaseFirestore.getInstance().read(FirebaseFirestore.documentPathOf(documentPath));
    }

    /** Replaces (or creates) a document. */
    public static void set(String documentPath, Map<String, Object> fields) {
        write(FirebaseFirestore.Mutation.Kind.SET, documentPath, fields);
    }

    /** Changes fields of an existing document. */
    public static void update(String documentPath, Map<String, Object> fields) {
        write(FirebaseFirestore.Mutation.Kind.UPDATE, documentPath, fields);
    }

    /** Paths of every document in the subcollections of a document, at any depth. */
    public static List<String> documentsUnder(String documentPath) {
        return FirebaseFirestore.getInstance().descendantsOf(FirebaseFirestore.documentPathOf(documentPath));
    }

    private static void write(FirebaseFirestore.Mutation.Kind kind, String documentPath, Map<String, Object> fields) {
        FirebaseFirestore firestore = FirebaseFirestore.getInstance();
        Task<Void> task = firestore.commit(Collections.singletonList(new FirebaseFirestore.Mutation(kind,
                FirebaseFirestore.documentPathOf(documentPath), FirebaseFirestore.toStoredFields(fields, new Date()))));
        if (!task.isSuccessful()) {
            throw new IllegalStateException(task.getException());
        }
    }
}
