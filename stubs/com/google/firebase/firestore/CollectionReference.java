// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a collection of the
// in-memory database, by path. Its documents are listed in id order.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.Map;

public class CollectionReference extends Query {

    CollectionReference(FirebaseFirestore firestore, String path) {
        super(firestore, path);
    }

    public DocumentReference document(String documentPath) {
        Paths.check(documentPath, true); // one segment (or an odd number) below a collection
        return new DocumentReference(firestore, collectionPath + "/" + documentPath);
    }

    /** A reference to a new document with a random 20-character id (nothing is written yet). */
    public DocumentReference document() {
        return new DocumentReference(firestore, collectionPath + "/" + Paths.newId());
    }

    /** Writes the data as a new document with a random id. */
    public Task<DocumentReference> add(Map<String, ?> data) {
        if (data == null) {
            throw new NullPointerException("Provided data must not be null.");
        }
        DocumentReference reference = document();
        firestore.write(reference.getPath(), data);
        return FirebaseFirestore.success(reference);
    }
}
