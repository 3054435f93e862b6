// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): path checks shared by the
// in-memory references. A collection path has an odd number of segments, a document path an even one.
package com.google.firebase.firestore;

import java.security.SecureRandom;
import java.util.Random;

final class Paths {

    private static final String ID_CHARS =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new SecureRandom();

    private Paths() {
    }

    /** Returns the path when it is a valid collection (odd) or document (even) path, else throws. */
    static String check(String path, boolean collection) {
        if (path == null) {
            throw new NullPointerException("Provided path must not be null.");
        }
        if (path.isEmpty()) {
            throw new IllegalArgumentException("Provided path must not be empty.");
        }
        String[] segments = path.split("/", -1);
        for (String segment : segments) {
            if (segment.isEmpty()) {
                throw new IllegalArgumentException("Invalid path (empty segment): " + path);
            }
        }
        boolean odd = segments.length % 2 == 1;
        if (odd != collection) {
            throw new IllegalArgumentException("Invalid " + (collection ? "collection" : "document")
                    + " reference. Path " + path + " has " + segments.length + " segments.");
        }
        return path;
    }

    /** A new 20-character alphanumeric document id. */
    static String newId() {
        StringBuilder id = new StringBuilder(20);
        for (int i = 0; i < 20; i++) {
            id.append(ID_CHARS.charAt(RANDOM.nextInt(ID_CHARS.length())));
        }
        return id.toString();
    }

    static String lastSegment(String path) {
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
