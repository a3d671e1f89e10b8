package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

/**
 * Part of the Cloud Storage stand-in (stubs/): the path of a file in the bucket in memory.
 */
public class StorageReference {

    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        String child = pathString.replaceAll("^/+|/+$", "");
        return new StorageReference(storage, path.isEmpty() ? child : path + "/" + child);
    }

    public Task<Void> delete() {
        synchronized (storage.objects) {
            if (storage.objects.remove(path) == null) {
                return Tasks.forException(new StorageException(StorageException.ERROR_OBJECT_NOT_FOUND,
                        "Object does not exist at location: " + path));
            }
        }
        return Tasks.forResult(null);
    }
}
