package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Replacement for Cloud Firestore (the server can't be had here): one database in memory.
 * Documents live under their full path ("users/abc", "users/abc/skins/background"); a collection
 * is every document whose parent path is the collection's path, so subcollections need no parent
 * document, as on the server. Writes are checked and applied at once and their Tasks are already
 * complete (served play-services-tasks: listeners without an executor run on the main thread).
 * Snapshot listeners get the current state on registration and again after each write that
 * changes what they watch, posted to the main thread.
 *
 * Starting state: if the system property "voomvoom.firestore.seed" (or else the environment
 * variable VOOMVOOM_FIRESTORE_SEED) names a JSON file, the first getInstance() loads it: an object
 * mapping document paths to field objects. Whole numbers become Long, others Double;
 * {"$date": "ISO-8601"} becomes a java.util.Date (plain ISO strings stay strings).
 * resetForTests() puts the database back to that starting state (empty without a seed).
 */
public class FirebaseFirestore {

    private static final String TAG = "Firestore";
    static final String SEED_PROPERTY = "voomvoom.firestore.seed";
    static final String SEED_ENV = "VOOMVOOM_FIRESTORE_SEED";

    private static FirebaseFirestore instance;

    final Object lock = new Object();
    // path -> fields; sorted so that a collection's documents come in document-id order
    private final TreeMap<String, HashMap<String, Object>> documents = new TreeMap<>();
    private final List<SnapshotRegistration<?>> registrations = new ArrayList<>();
    private FirebaseFirestoreSettings settings = new FirebaseFirestoreSettings.Builder().build();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
            instance.loadSeed();
        }
        return instance;
    }

    /**
     * Tests share one JVM: drops every document and snapshot listener and loads the seed again if
     * the setting names one (else the database stays empty).
     */
    public static synchronized void resetForTests() {
        if (instance == null) {
            return;
        }
        synchronized (instance.lock) {
            for (SnapshotRegistration<?> registration : instance.registrations) {
                registration.markRemoved();
            }
            instance.registrations.clear();
            instance.documents.clear();
        }
        instance.loadSeed();
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPathOf(collectionPath));
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(this, documentPathOf(documentPath));
    }

    public WriteBatch batch() {
        return new WriteBatch(this);
    }

    public void setFirestoreSettings(FirebaseFirestoreSettings settings) {
        if (settings == null) {
            throw new NullPointerException("Provided settings must not be null.");
        }
        this.settings = settings;
    }

    // ---- paths ----

    static String normalizePath(String path) {
        if (path == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        String p = path;
        while (p.startsWith("/")) {
            p = p.substring(1);
        }
        while (p.endsWith("/")) {
            p = p.substring(0, p.length() - 1);
        }
        if (p.isEmpty() || p.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not contain // in them.");
        }
        return p;
    }

    static int segmentCount(String normalizedPath) {
        return normalizedPath.split("/").length;
    }

    static String collectionPathOf(String path) {
        String p = normalizePath(path);
        if (segmentCount(p) % 2 == 0) {
            throw new IllegalArgumentException("Invalid collection reference. Collection references must have an odd number of segments, but "
                    + p + " has " + segmentCount(p));
        }
        return p;
    }

    static String documentPathOf(String path) {
        String p = normalizePath(path);
        if (segmentCount(p) % 2 != 0) {
            throw new IllegalArgumentException("Invalid document reference. Document references must have an even number of segments, but "
                    + p + " has " + segmentCount(p));
        }
        return p;
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    // ---- values: what a document may hold, stored as the server hands it back ----

    /**
     * Converts a value the app writes into the stored form: whole numbers to Long, Float to
     * Double, maps to HashMap, lists to ArrayList, FieldValue.serverTimestamp() to the write's
     * time. Other types are refused, as Firestore refuses them.
     */
    static Object toStored(Object value, Date writeTime) {
        if (value == null || value instanceof Boolean || value instanceof String) {
            return value;
        }
        if (value instanceof FieldValue) {
            return new Date(writeTime.getTime());
        }
        if (value instanceof Integer || value instanceof Long || value instanceof Short || value instanceof Byte) {
            return ((Number) value).longValue();
        }
        if (value instanceof Double || value instanceof Float) {
            return ((Number) value).doubleValue();
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                if (!(entry.getKey() instanceof String)) {
                    throw new IllegalArgumentException("Invalid data. Map keys must be strings: " + entry.getKey());
                }
                map.put((String) entry.getKey(), toStored(entry.getValue(), writeTime));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(toStored(item, writeTime));
            }
            return list;
        }
        throw new IllegalArgumentException("Invalid data. Unsupported type: " + value.getClass().getName());
    }

    static HashMap<String, Object> toStoredFields(Map<String, ?> fields, Date writeTime) {
        if (fields == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        @SuppressWarnings("unchecked")
        HashMap<String, Object> stored = (HashMap<String, Object>) toStored(fields, writeTime);
        return stored;
    }

    /** A deep copy, so that what the app reads can't change what is stored. */
    static Object copyOf(Object value) {
        if (value instanceof Map) {
            HashMap<String, Object> map = new HashMap<>();
            for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
                map.put((String) entry.getKey(), copyOf(entry.getValue()));
            }
            return map;
        }
        if (value instanceof List) {
            ArrayList<Object> list = new ArrayList<>();
            for (Object item : (List<?>) value) {
                list.add(copyOf(item));
            }
            return list;
        }
        if (value instanceof Date) {
            return new Date(((Date) value).getTime());
        }
        return value;
    }

    @SuppressWarnings("unchecked")
    static HashMap<String, Object> copyOfFields(Map<String, Object> fields) {
        return fields == null ? null : (HashMap<String, Object>) copyOf(fields);
    }

    /** Firestore's order of types: null, booleans, numbers, dates, strings, lists, maps. */
    static int compareValues(Object a, Object b) {
        int rankA = typeRank(a);
        int rankB = typeRank(b);
        if (rankA != rankB) {
            return Integer.compare(rankA, rankB);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            if (a instanceof Long && b instanceof Long) {
                return Long.compare((Long) a, (Long) b);
            }
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Date) {
            return ((Date) a).compareTo((Date) b);
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            for (int i = 0; i < Math.min(la.size(), lb.size()); i++) {
                int c = compareValues(la.get(i), lb.get(i));
                if (c != 0) {
                    return c;
                }
            }
            return Integer.compare(la.size(), lb.size());
        }
        return 0;
    }

    private static int typeRank(Object v) {
        if (v == null) return 0;
        if (v instanceof Boolean) return 1;
        if (v instanceof Number) return 2;
        if (v instanceof Date) return 3;
        if (v instanceof String) return 4;
        if (v instanceof List) return 5;
        return 6;
    }

    static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return compareValues(a, b) == 0;
        }
        return a == null ? b == null : a.equals(b);
    }

    /** Reads a field, following dots into maps ("time.hour"). */
    static Object fieldOf(Map<String, Object> fields, String fieldPath) {
        if (fields == null) {
            return null;
        }
        if (fields.containsKey(fieldPath)) {
            return fields.get(fieldPath);
        }
        Object current = fields;
        for (String part : fieldPath.split("\\.")) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(part);
        }
        return current;
    }

    static boolean hasField(Map<String, Object> fields, String fieldPath) {
        if (fields == null) {
            return false;
        }
        if (fields.containsKey(fieldPath)) {
            return true;
        }
        Object current = fields;
        for (String part : fieldPath.split("\\.")) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(part)) {
                return false;
            }
            current = ((Map<?, ?>) current).get(part);
        }
        return true;
    }

    // ---- writes ----

    /** One change of a write: set (replace), update (merge fields into an existing document) or delete. */
    static final class Mutation {
        enum Kind { SET, UPDATE, DELETE }

        final Kind kind;
        final String path;
        final HashMap<String, Object> fields;

        Mutation(Kind kind, String path, HashMap<String, Object> fields) {
            this.kind = kind;
            this.path = path;
            this.fields = fields;
        }
    }

    /** Applies the mutations all together, or none of them (an update of a missing document fails). */
    Task<Void> commit(List<Mutation> mutations) {
        synchronized (lock) {
            for (Mutation mutation : mutations) {
                if (mutation.kind == Mutation.Kind.UPDATE && !documents.containsKey(mutation.path)) {
                    // a set earlier in the same batch may create it
                    boolean createdBefore = false;
                    for (Mutation earlier : mutations) {
                        if (earlier == mutation) {
                            break;
                        }
                        if (earlier.path.equals(mutation.path)) {
                            createdBefore = earlier.kind != Mutation.Kind.DELETE;
                        }
                    }
                    if (!createdBefore) {
                        return Tasks.forException(new FirebaseFirestoreException(
                                "NOT_FOUND: No document to update: " + mutation.path,
                                FirebaseFirestoreException.Code.NOT_FOUND));
                    }
                }
            }
            for (Mutation mutation : mutations) {
                apply(mutation);
            }
            notifyRegistrations();
        }
        return Tasks.forResult(null);
    }

    private void apply(Mutation mutation) {
        switch (mutation.kind) {
            case SET:
                documents.put(mutation.path, copyOfFields(mutation.fields));
                break;
            case DELETE:
                documents.remove(mutation.path);
                break;
            case UPDATE:
                HashMap<String, Object> doc = documents.get(mutation.path);
                for (Map.Entry<String, Object> entry : mutation.fields.entrySet()) {
                    putField(doc, entry.getKey(), copyOf(entry.getValue()));
                }
                break;
        }
    }

    /** Update keys are field paths: "a.b" sets b inside map a. */
    @SuppressWarnings("unchecked")
    private static void putField(HashMap<String, Object> doc, String fieldPath, Object value) {
        String[] parts = fieldPath.split("\\.");
        HashMap<String, Object> current = doc;
        for (int i = 0; i < parts.length - 1; i++) {
            Object next = current.get(parts[i]);
            if (!(next instanceof HashMap)) {
                next = new HashMap<String, Object>();
                current.put(parts[i], next);
            }
            current = (HashMap<String, Object>) next;
        }
        current.put(parts[parts.length - 1], value);
    }

    // ---- reads ----

    /** The stored fields of a document (a copy), or null if there is no such document. */
    HashMap<String, Object> read(String documentPath) {
        synchronized (lock) {
            return copyOfFields(documents.get(documentPath));
        }
    }

    DocumentSnapshot snapshotOf(String documentPath) {
        return new DocumentSnapshot(documentPath, read(documentPath));
    }

    /** The documents of a query, filtered, ordered and limited as Firestore does. */
    List<QueryDocumentSnapshot> run(Query query) {
        List<QueryDocumentSnapshot> result = new ArrayList<>();
        synchronized (lock) {
            String prefix = query.collectionPath + "/";
            for (Map.Entry<String, HashMap<String, Object>> entry
                    : documents.subMap(prefix, prefix + Character.MAX_VALUE).entrySet()) {
                String rest = entry.getKey().substring(prefix.length());
                if (rest.isEmpty() || rest.contains("/")) {
                    continue; // a document of a subcollection
                }
                if (query.matches(entry.getValue())) {
                    result.add(new QueryDocumentSnapshot(entry.getKey(), copyOfFields(entry.getValue())));
                }
            }
        }
        query.sort(result);
        if (query.limit >= 0 && result.size() > query.limit) {
            result = new ArrayList<>(result.subList(0, (int) query.limit));
        }
        return result;
    }

    /** Every document path below a document (in its subcollections, at any depth). */
    List<String> descendantsOf(String documentPath) {
        List<String> paths = new ArrayList<>();
        synchronized (lock) {
            String prefix = documentPath + "/";
            paths.addAll(documents.subMap(prefix, prefix + Character.MAX_VALUE).keySet());
        }
        return paths;
    }

    // ---- snapshot listeners ----

    <T> ListenerRegistration register(SnapshotRegistration<T> registration) {
        synchronized (lock) {
            registrations.add(registration);
            registration.check(true);
        }
        return registration;
    }

    void unregister(SnapshotRegistration<?> registration) {
        synchronized (lock) {
            registrations.remove(registration);
        }
    }

    private void notifyRegistrations() {
        for (SnapshotRegistration<?> registration : new ArrayList<>(registrations)) {
            registration.check(false);
        }
    }

    static void postToMainThread(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    // ---- starting state ----

    private void loadSeed() {
        String file = System.getProperty(SEED_PROPERTY);
        if (file == null || file.isEmpty()) {
            file = System.getenv(SEED_ENV);
        }
        if (file == null || file.isEmpty()) {
            return;
        }
        try {
            String text = new String(Files.readAllBytes(new File(file).toPath()), StandardCharsets.UTF_8);
            JSONObject root = new JSONObject(text);
            Date now = new Date();
            synchronized (lock) {
                Iterator<String> paths = root.keys();
                while (paths.hasNext()) {
                    String path = paths.next();
                    Object fields = fromJson(root.get(path));
                    if (!(fields instanceof Map)) {
                        throw new IllegalArgumentException("document " + path + " is not a JSON object");
                    }
                    @SuppressWarnings("unchecked")
                    HashMap<String, Object> stored = toStoredFields((Map<String, Object>) fields, now);
                    documents.put(documentPathOf(path), stored);
                }
            }
            Log.i(TAG, "seeded " + root.length() + " documents from " + file);
        } catch (Exception e) {
            throw new IllegalStateException("unable to load the Firestore seed " + file + ": " + e.getMessage(), e);
        }
    }

    private static Object fromJson(Object json) throws Exception {
        if (json == null || json == JSONObject.NULL) {
            return null;
        }
        if (json instanceof JSONObject) {
            JSONObject object = (JSONObject) json;
            if (object.length() == 1 && object.has("$date")) {
                return parseDate(object.getString("$date"));
            }
            HashMap<String, Object> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, fromJson(object.get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            JSONArray array = (JSONArray) json;
            ArrayList<Object> list = new ArrayList<>();
            for (int i = 0; i < array.length(); i++) {
                list.add(fromJson(array.get(i)));
            }
            return list;
        }
        if (json instanceof Integer || json instanceof Long) {
            return ((Number) json).longValue();
        }
        if (json instanceof Number) {
            double d = ((Number) json).doubleValue();
            return d;
        }
        return json; // Boolean or String
    }

    private static Date parseDate(String iso) {
        try {
            return Date.from(Instant.parse(iso));
        } catch (Exception ignored) {
        }
        try {
            return Date.from(OffsetDateTime.parse(iso).toInstant());
        } catch (Exception ignored) {
        }
        try {
            return Date.from(LocalDateTime.parse(iso).toInstant(ZoneOffset.UTC));
        } catch (Exception ignored) {
        }
        return Date.from(LocalDate.parse(iso).atStartOfDay().toInstant(ZoneOffset.UTC));
    }
}
