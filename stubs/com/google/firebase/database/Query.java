/* Replacement for the Firebase Realtime Database client (see FirebaseDatabase): a place in the tree, filtered by orderByChild and equalTo. */
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class Query {

    final FirebaseDatabase database;
    final String path;
    private final String orderBy;
    private final Object equalTo;

    Query(FirebaseDatabase database, String path, String orderBy, Object equalTo) {
        this.database = database;
        this.path = path;
        this.orderBy = orderBy;
        this.equalTo = equalTo;
    }

    public Query orderByChild(String key) {
        return new Query(database, path, key, equalTo);
    }

    /** Keeps the direct children whose child named by orderByChild equals the value. */
    public Query equalTo(String value) {
        return new Query(database, path, orderBy, value);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        database.listen(this, listener, null, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        database.listen(this, listener, null, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        database.listen(this, null, listener, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        database.unlisten(listener);
    }

    public void removeEventListener(ChildEventListener listener) {
        database.unlisten(listener);
    }

    DatabaseReference ref() {
        return new DatabaseReference(database, path);
    }

    /** The data this query sees now: null when there is none. */
    Object current() {
        Object data = database.get(path);
        if (orderBy == null || !(data instanceof Map)) {
            return orderBy == null ? data : null;
        }
        Map<String, Object> selected = new LinkedHashMap<>();
        for (Map.Entry<?, ?> child : ((Map<?, ?>) data).entrySet()) {
            Object value = child.getValue();
            // Without equalTo this keeps only the children that lack the orderBy child, unlike
            // Firebase, which returns every child sorted by that child's value.
            if (value instanceof Map && Objects.equals(((Map<?, ?>) value).get(orderBy), equalTo)) {
                selected.put((String) child.getKey(), value);
            }
        }
        return selected.isEmpty() ? null : selected;
    }
}
