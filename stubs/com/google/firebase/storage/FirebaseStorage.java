// Stand-in for Firebase Storage: a small in-memory object store keyed by path, kept for the
// process; each object keeps the content URI that it was uploaded from.
package com.google.firebase.storage;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class FirebaseStorage {
    private static final FirebaseStorage instance = new FirebaseStorage();
    final Map<String, Uri> objects = new HashMap<>();

    public static FirebaseStorage getInstance() {
        return instance;
    }

    public StorageReference getReference() {
        return new StorageReference(this, "");
    }
}
