package com.google.firebase.firestore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Part of the Firestore replacement (stubs/): the documents a query matched, in the query's order.
 */
public class QuerySnapshot implements Iterable<QueryDocumentSnapshot> {

    private final List<QueryDocumentSnapshot> documents;

    QuerySnapshot(List<QueryDocumentSnapshot> documents) {
        this.documents = documents;
    }

    public boolean isEmpty() {
        return documents.isEmpty();
    }

    public List<DocumentSnapshot> getDocuments() {
        return new ArrayList<>(documents);
    }

    @Override
    public Iterator<QueryDocumentSnapshot> iterator() {
        return new ArrayList<>(documents).iterator();
    }

    /** What a snapshot listener compares: each document's path and fields, in order. */
    Object content() {
        List<Object> content = new ArrayList<>();
        for (QueryDocumentSnapshot document : documents) {
            content.add(document.content());
        }
        return content;
    }
}
