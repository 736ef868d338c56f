// Stand-in for Cloud Firestore: a query on one collection by equal field values.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public class Query {
    final FirebaseFirestore firestore;
    final String path;
    private final Map<String, Object> conditions;

    Query(FirebaseFirestore firestore, String path, Map<String, Object> conditions) {
        this.firestore = firestore;
        this.path = path;
        this.conditions = conditions;
    }

    public Query whereEqualTo(String field, Object value) {
        Map<String, Object> more = new LinkedHashMap<>(conditions);
        // A second condition on the same field replaces the first here, whereas Firestore keeps
        // both, so two different values would match nothing.
        more.put(field, value);
        return new Query(firestore, path, more);
    }

    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> matches = new ArrayList<>();
        synchronized (firestore) {
            for (Map.Entry<String, Map<String, Object>> document : firestore.documents(path).entrySet()) {
                if (matches(document.getValue())) {
                    matches.add(new DocumentSnapshot(document.getKey()));
                }
            }
        }
        return Tasks.forResult(new QuerySnapshot(matches));
    }

    private boolean matches(Map<String, Object> data) {
        for (Map.Entry<String, Object> condition : conditions.entrySet()) {
            if (!data.containsKey(condition.getKey()) || !Objects.equals(data.get(condition.getKey()), condition.getValue())) {
                return false;
            }
        }
        return true;
    }
}
