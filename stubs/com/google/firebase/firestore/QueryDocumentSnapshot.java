// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a document found by a
// query of the in-memory database (it always exists).
package com.google.firebase.firestore;

import java.util.Map;

public class QueryDocumentSnapshot extends DocumentSnapshot {

    QueryDocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        super(reference, data);
    }
}
