// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a copy of one document of
// the in-memory database, taken when it was read (later writes do not change it).
package com.google.firebase.firestore;

import java.util.HashMap;
import java.util.Map;

public class DocumentSnapshot {

    private final DocumentReference reference;
    private final Map<String, Object> data; // null when the document did not exist

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public String getId() {
        return reference.getId();
    }

    public DocumentReference getReference() {
        return reference;
    }

    public boolean exists() {
        return data != null;
    }

    /** A copy of the fields, or null when the document does not exist. */
    public Map<String, Object> getData() {
        return data == null ? null : new HashMap<>(data);
    }

    /** The field's value, or null when absent. */
    public Object get(String field) {
        return data == null ? null : data.get(field);
    }

    /** The field's value as a String (null when absent; a ClassCastException when not a String). */
    public String getString(String field) {
        return (String) get(field);
    }
}
