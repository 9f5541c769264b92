/* Replacement for the Firebase Realtime Database client (see FirebaseDatabase): the data at a place, as it was. */
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {

    private final DatabaseReference ref;
    private final Object data;

    DataSnapshot(DatabaseReference ref, Object data) {
        this.ref = ref;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public DataSnapshot child(String path) {
        return new DataSnapshot(ref.child(path), FirebaseDatabase.at(data, path));
    }

    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (data instanceof Map) {
            // Children come in string key order here, unlike Firebase, which puts integer-like
            // keys first in numeric order, so "10" comes before "2" here.
            for (Object key : ((Map<?, ?>) data).keySet()) {
                children.add(child((String) key));
            }
        }
        return children;
    }

    public String getKey() {
        return ref.getKey();
    }

    public DatabaseReference getRef() {
        return ref;
    }

    public <T> T getValue(Class<T> type) {
        @SuppressWarnings("unchecked")
        T value = (T) FirebaseDatabase.read(data, type);
        return value;
    }
}
