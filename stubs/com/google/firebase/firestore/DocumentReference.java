// Stand-in for Cloud Firestore: one document of a collection.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;
    private final String id;

    DocumentReference(FirebaseFirestore firestore, String path, String id) {
        this.firestore = firestore;
        this.path = path;
        this.id = id;
    }

    public String getId() {
        return id;
    }

    /** As in Firestore, deleting a document that is not there succeeds too. */
    public Task<Void> delete() {
        synchronized (firestore) {
            firestore.documents(path).remove(id);
        }
        return Tasks.forResult(null);
    }
}
