package com.google.firebase.storage;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Cloud Storage for Firebase (the file store can't be had here): a bucket in memory.
 * The app only deletes files (LogsActivity), and nothing in this process uploads any, so the
 * bucket starts empty and deleting a file it lacks fails as on the server (object not found).
 */
public class FirebaseStorage {

    private static final FirebaseStorage INSTANCE = new FirebaseStorage();

    final Map<String, byte[]> objects = new HashMap<>();

    public static FirebaseStorage getInstance() {
        return INSTANCE;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
