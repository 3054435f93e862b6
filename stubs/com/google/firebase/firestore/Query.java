// Stand-in for Cloud Firestore (com.google.firebase:firebase-firestore): a query over the documents
// directly in one collection of the in-memory database, optionally ordered by field values.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final FirebaseFirestore firestore;
    final String collectionPath;
    private final List<String> orderFields;
    private final List<Direction> orderDirections;

    Query(FirebaseFirestore firestore, String collectionPath) {
        this(firestore, collectionPath, new ArrayList<String>(), new ArrayList<Direction>());
    }

    private Query(FirebaseFirestore firestore, String collectionPath,
                  List<String> orderFields, List<Direction> orderDirections) {
        this.firestore = firestore;
        this.collectionPath = collectionPath;
        this.orderFields = orderFields;
        this.orderDirections = orderDirections;
    }

    /** A new query that also sorts by the field; documents without the field are left out. */
    public Query orderBy(String field, Direction direction) {
        if (field == null || direction == null) {
            throw new NullPointerException("field and direction must not be null");
        }
        List<String> fields = new ArrayList<>(orderFields);
        List<Direction> directions = new ArrayList<>(orderDirections);
        fields.add(field);
        directions.add(direction);
        return new Query(firestore, collectionPath, fields, directions);
    }

    /** The matching documents as they are now: sorted by the order fields, then by id. */
    public Task<QuerySnapshot> get() {
        try {
            List<QueryDocumentSnapshot> found = new ArrayList<>();
            for (Map.Entry<String, Map<String, Object>> entry
                    : firestore.list(collectionPath).entrySet()) {
                if (entry.getValue().keySet().containsAll(orderFields)) {
                    DocumentReference reference = new DocumentReference(firestore,
                            collectionPath + "/" + entry.getKey());
                    found.add(new QueryDocumentSnapshot(reference, entry.getValue()));
                }
            }
            // The list is in id order already and the sort is stable, so ties stay in id order.
            Collections.sort(found, new Comparator<QueryDocumentSnapshot>() {
                @Override
                public int compare(QueryDocumentSnapshot a, QueryDocumentSnapshot b) {
                    for (int i = 0; i < orderFields.size(); i++) {
                        String field = orderFields.get(i);
                        int result = compareValues(a.get(field), b.get(field));
                        if (result != 0) {
                            return orderDirections.get(i) == Direction.DESCENDING ? -result : result;
                        }
                    }
                    return 0;
                }
            });
            return FirebaseFirestore.success(new QuerySnapshot(found));
        } catch (RuntimeException e) {
            return FirebaseFirestore.failure(e);
        }
    }

    /** Nulls first, numbers by value, values of one class by compareTo, else by class name. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static int compareValues(Object a, Object b) {
        if (a == null || b == null) {
            return a == null ? (b == null ? 0 : -1) : 1;
        }
        if (a instanceof Number && b instanceof Number) {
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a.getClass() == b.getClass() && a instanceof Comparable) {
            return ((Comparable) a).compareTo(b);
        }
        if (a.getClass() != b.getClass()) {
            return a.getClass().getName().compareTo(b.getClass().getName());
        }
        throw new IllegalArgumentException("Cannot order by values of " + a.getClass());
    }
}
