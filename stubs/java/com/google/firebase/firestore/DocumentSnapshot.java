package com.google.firebase.firestore;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Part of the Firestore replacement (stubs/): a document as it was when read. Numbers come back as
 * Long (whole) or Double, maps as HashMap, lists as ArrayList, times as java.util.Date. getLong and
 * getDouble take any stored number; the typed getters throw when the field holds another type, as
 * Firestore does.
 */
public class DocumentSnapshot {

    private final String path;
    private final HashMap<String, Object> fields;

    DocumentSnapshot(String path, HashMap<String, Object> fields) {
        this.path = path;
        this.fields = fields;
    }

    public boolean exists() {
        return fields != null;
    }

    public String getId() {
        return FirebaseFirestore.lastSegment(path);
    }

    /** The fields (a copy), or null when the document does not exist. */
    public Map<String, Object> getData() {
        return FirebaseFirestore.copyOfFields(fields);
    }

    public Object get(String field) {
        return FirebaseFirestore.copyOf(FirebaseFirestore.fieldOf(fields, field));
    }

    public String getString(String field) {
        return typed(field, String.class);
    }

    public Long getLong(String field) {
        Number number = typed(field, Number.class);
        return number == null ? null : number.longValue();
    }

    public Double getDouble(String field) {
        Number number = typed(field, Number.class);
        return number == null ? null : number.doubleValue();
    }

    public Date getDate(String field) {
        Date date = typed(field, Date.class);
        return date == null ? null : new Date(date.getTime());
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = FirebaseFirestore.fieldOf(fields, field);
        if (value == null) {
            return null;
        }
        if (!type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }

    /** What a snapshot listener compares: the path and the fields (null when missing). */
    Object content() {
        return Arrays.asList(path, fields);
    }

    @Override
    public String toString() {
        return "DocumentSnapshot{key=" + path + ", data=" + fields + "}";
    }
}
