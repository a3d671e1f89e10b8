package com.google.firebase.firestore;

import java.util.HashMap;

/**
 * Part of the Firestore replacement (stubs/): a document in a query's result; it always exists.
 */
public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(String path, HashMap<String, Object> fields) {
        super(path, fields);
    }
}
