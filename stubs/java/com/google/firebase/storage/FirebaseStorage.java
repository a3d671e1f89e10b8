package com.google.firebase.storage;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Stand-in for Cloud Storage for Firebase (the file store can't be had here): a bucket in memory.
 * The app only deletes files (LogsActivity); deleting a file the bucket lacks fails as on the
 * server (object not found).
 *
 * Starting state: if the system property "voomvoom.storage.seed" (or else the environment variable
 * VOOMVOOM_STORAGE_SEED) names a folder, the first getInstance() puts each file under it into the
 * bucket at its path in that folder ("Logs/abc.txt"). resetForTests() puts the bucket back to that
 * starting state (empty without a seed).
 */
public class FirebaseStorage {

    private static final String TAG = "FirebaseStorage";
    static final String SEED_PROPERTY = "voomvoom.storage.seed";
    static final String SEED_ENV = "VOOMVOOM_STORAGE_SEED";

    private static FirebaseStorage instance;

    final Map<String, byte[]> objects = new HashMap<>();

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
            instance.loadSeed();
        }
        return instance;
    }

    /**
     * Tests share one JVM: empties the bucket and loads the seed again if the setting names one.
     */
    public static synchronized void resetForTests() {
        if (instance == null) {
            return;
        }
        synchronized (instance.objects) {
            instance.objects.clear();
        }
        instance.loadSeed();
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    private void loadSeed() {
        String folder = System.getProperty(SEED_PROPERTY);
        if (folder == null || folder.isEmpty()) {
            folder = System.getenv(SEED_ENV);
        }
        if (folder == null || folder.isEmpty()) {
            return;
        }
        Path root = new File(folder).toPath();
        try (Stream<Path> files = Files.walk(root)) {
            synchronized (objects) {
                for (Path file : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                    objects.put(root.relativize(file).toString().replace(File.separatorChar, '/'),
                            Files.readAllBytes(file));
                }
                Log.i(TAG, "seeded " + objects.size() + " files from " + folder);
            }
        } catch (IOException e) {
            throw new IllegalStateException("unable to load the Storage seed " + folder + ": " + e.getMessage(), e);
        }
    }
}
