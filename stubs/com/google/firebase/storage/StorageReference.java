// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage): a path in the
// local folder that stands in for the bucket.
package com.google.firebase.storage;

import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileNotFoundException;

public class StorageReference {

    private final FirebaseStorage storage;
    private final String path; // "" for the root, else "a/b" without leading or trailing '/'

    StorageReference(FirebaseStorage storage, String path) {
        this.storage = storage;
        this.path = path;
    }

    public StorageReference child(String pathString) {
        if (pathString == null || pathString.isEmpty()) {
            throw new IllegalArgumentException("childName cannot be null or empty");
        }
        StringBuilder joined = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (!segment.isEmpty()) {
                joined.append(joined.length() == 0 ? "" : "/").append(segment);
            }
        }
        return new StorageReference(storage, joined.toString());
    }

    /** Copies the file (a file:// Uri) to this reference; progress, then completion, on the main looper. */
    public UploadTask putFile(Uri uri) {
        if (uri == null) {
            throw new NullPointerException("uri cannot be null");
        }
        UploadTask task = new UploadTask(uri, file());
        task.start();
        return task;
    }

    /** The stored copy's file Uri; fails when nothing is stored here. */
    public Task<Uri> getDownloadUrl() {
        TaskCompletionSource<Uri> source = new TaskCompletionSource<>();
        File file = file();
        if (!path.isEmpty() && file.isFile()) {
            source.setResult(Uri.fromFile(file));
        } else {
            source.setException(new FileNotFoundException("Object does not exist at location: /" + path));
        }
        return source.getTask();
    }

    File file() {
        return path.isEmpty() ? storage.root() : new File(storage.root(), path);
    }
}
