// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): an in-memory document
// database, one per running Application. Documents are kept in a map keyed by their full path
// ("Projects/abc/Tasks/xyz"), so sub-collections live apart from their parent document's data.
package com.google.firebase.firestore;

import android.app.ActivityThread;
import android.app.Application;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class FirebaseFirestore {

    private static FirebaseFirestore instance;
    private static Application instanceApplication;

    /** Document path -> the document's fields. Guarded by itself. */
    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    /** The database of the current Application; a new Application starts with an empty one. */
    public static synchronized FirebaseFirestore getInstance() {
        Application current = ActivityThread.currentApplication();
        if (instance == null || instanceApplication != current) {
            instance = new FirebaseFirestore();
            instanceApplication = current;
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, Paths.check(collectionPath, true));
    }

    // ---- storage, used by the references ----

    /** A copy of the document's fields, or null when the document does not exist. */
    Map<String, Object> read(String documentPath) {
        synchronized (documents) {
            Map<String, Object> data = documents.get(documentPath);
            return data == null ? null : new HashMap<>(data);
        }
    }

    void write(String documentPath, Map<String, ?> data) {
        synchronized (documents) {
            documents.put(documentPath, new HashMap<String, Object>(data));
        }
    }

    /** Merges fields into an existing document; returns false when the document does not exist. */
    boolean merge(String documentPath, Map<String, ?> fields) {
        synchronized (documents) {
            Map<String, Object> old = documents.get(documentPath);
            if (old == null) {
                return false;
            }
            Map<String, Object> data = new HashMap<>(old);
            data.putAll(fields);
            documents.put(documentPath, data);
            return true;
        }
    }

    void remove(String documentPath) {
        synchronized (documents) {
            documents.remove(documentPath);
        }
    }

    /** Copies of the documents directly in the collection, by id in id order. */
    TreeMap<String, Map<String, Object>> list(String collectionPath) {
        String prefix = collectionPath + "/";
        TreeMap<String, Map<String, Object>> result = new TreeMap<>();
        synchronized (documents) {
            for (Map.Entry<String, Map<String, Object>> entry : documents.entrySet()) {
                String path = entry.getKey();
                if (path.startsWith(prefix) && path.indexOf('/', prefix.length()) < 0) {
                    result.put(path.substring(prefix.length()), new HashMap<>(entry.getValue()));
                }
            }
        }
        return result;
    }

    // ---- results as play-services Tasks (listeners run later on the main thread) ----

    static <T> Task<T> success(T result) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setResult(result);
        return source.getTask();
    }

    static <T> Task<T> failure(Exception e) {
        TaskCompletionSource<T> source = new TaskCompletionSource<>();
        source.setException(e);
        return source.getTask();
    }
}
