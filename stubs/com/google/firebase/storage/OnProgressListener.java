// Stand-in for Cloud Storage for Firebase (com.google.firebase:firebase-storage): told of the
// progress of an upload.
package com.google.firebase.storage;

public interface OnProgressListener<ProgressT> {
    void onProgress(ProgressT snapshot);
}
