// Stand-in for Cloud Firestore: one matched document.
package com.google.firebase.firestore;

public class DocumentSnapshot {
    private final String id;

    DocumentSnapshot(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
