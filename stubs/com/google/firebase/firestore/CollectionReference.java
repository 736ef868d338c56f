// Stand-in for Cloud Firestore: a collection, to add documents to and to query.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path, new HashMap<>());
    }

    public Task<DocumentReference> add(Map<String, Object> data) {
        // Ids here are 20 hex digits; Firestore's own automatic ids use 20 letters and digits.
        String id = UUID.randomUUID().toString().replace("-", "").substring(0, 20);
        synchronized (firestore) {
            firestore.documents(path).put(id, new HashMap<>(data));
        }
        return Tasks.forResult(document(id));
    }

    public DocumentReference document(String id) {
        return new DocumentReference(firestore, path, id);
    }
}
