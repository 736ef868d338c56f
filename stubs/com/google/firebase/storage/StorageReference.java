// Stand-in for Firebase Storage: the place of one object; deleting or asking for a missing
// object fails.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.FileNotFoundException;

public class StorageReference {
    private final FirebaseStorage storage;
    private final String path;

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String name) {
        return new StorageReference(storage, path.isEmpty() ? name : path + "/" + name);
    }

    public UploadTask putFile(Uri uri) {
        synchronized (storage) {
            storage.objects.put(path, uri);
        }
        return new UploadTask(Tasks.forResult(new UploadTask.TaskSnapshot()));
    }

    public Task<Uri> getDownloadUrl() {
        synchronized (storage) {
            if (!storage.objects.containsKey(path)) {
                return Tasks.forException(missing());
            }
        }
        return Tasks.forResult(new Uri.Builder().scheme("gs").authority("local").path(path).build());
    }

    public Task<Void> delete() {
        synchronized (storage) {
            if (storage.objects.remove(path) == null) {
                return Tasks.forException(missing());
            }
        }
        return Tasks.forResult(null);
    }

    private FileNotFoundException missing() {
        // Firebase fails with a StorageException (object not found), not a FileNotFoundException.
        return new FileNotFoundException("Object does not exist at location: " + path);
    }
}
