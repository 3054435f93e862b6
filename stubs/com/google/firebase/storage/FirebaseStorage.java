// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage): files are
// "uploaded" by copying them under the current Application's getFilesDir()/storage/.
package com.google.firebase.storage;

import android.app.ActivityThread;
import android.app.Application;

import java.io.File;

public class FirebaseStorage {

    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    /** The root of the bucket. */
    public StorageReference getReference() {
        return new StorageReference(this, "");
    }

    /** The folder standing in for the bucket: the current Application's files/storage. */
    File root() {
        Application application = ActivityThread.currentApplication();
        if (application == null) {
            throw new IllegalStateException("No running Application");
        }
        return new File(application.getFilesDir(), "storage");
    }
}
