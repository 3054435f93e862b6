// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): one document of the
// in-memory database, by path. Writes happen at once; results come back as Tasks.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

public class DocumentReference {

    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = Paths.check(path, false);
    }

    public String getId() {
        return Paths.lastSegment(path);
    }

    String getPath() {
        return path;
    }

    /** A sub-collection; it lives on whether or not this document itself exists. */
    public CollectionReference collection(String collectionPath) {
        Paths.check(collectionPath, true);
        return new CollectionReference(firestore, path + "/" + collectionPath);
    }

    /** A snapshot of the document as it is now (it may not exist). */
    public Task<DocumentSnapshot> get() {
        return FirebaseFirestore.success(new DocumentSnapshot(this, firestore.read(path)));
    }

    /** Replaces the document's data (creating the document when needed). */
    public Task<Void> set(Map<String, ?> data) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        firestore.write(path, data);
        return FirebaseFirestore.success(null);
    }

    /** Sets the given fields; the Task fails when the document does not exist. */
    public Task<Void> update(String field, Object value, Object... moreFieldsAndValues) {
        if (moreFieldsAndValues.length % 2 != 0) {
            throw new IllegalArgumentException(
                    "Missing value in call to update(). There must be an even number of arguments");
        }
        Map<String, Object> fields = new HashMap<>();
        fields.put(field, value);
        for (int i = 0; i < moreFieldsAndValues.length; i += 2) {
            if (!(moreFieldsAndValues[i] instanceof String)) {
                throw new IllegalArgumentException("Field names in update() must be Strings");
            }
            fields.put((String) moreFieldsAndValues[i], moreFieldsAndValues[i + 1]);
        }
        return update(fields);
    }

    /** Sets the given fields; the Task fails when the document does not exist. */
    public Task<Void> update(Map<String, Object> data) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        if (!firestore.merge(path, data)) {
            return FirebaseFirestore.failure(new IllegalStateException(
                    "NOT_FOUND: No document to update: " + path));
        }
        return FirebaseFirestore.success(null);
    }

    /** Deletes the document's data; its sub-collections stay. */
    public Task<Void> delete() {
        firestore.remove(path);
        return FirebaseFirestore.success(null);
    }
}
