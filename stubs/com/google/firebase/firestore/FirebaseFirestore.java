// Stand-in for Cloud Firestore: a small in-memory document store, kept for the process, that
// really stores, queries and deletes.
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseFirestore {
    private static final FirebaseFirestore instance = new FirebaseFirestore();
    private final Map<String, Map<String, Map<String, Object>>> collections = new HashMap<>();

    public static FirebaseFirestore getInstance() {
        return instance;
    }

    public CollectionReference collection(String path) {
        return new CollectionReference(this, path);
    }

    /** The documents of one collection by id, in the order they were added. */
    Map<String, Map<String, Object>> documents(String path) {
        return collections.computeIfAbsent(path, key -> new LinkedHashMap<>());
    }
}
