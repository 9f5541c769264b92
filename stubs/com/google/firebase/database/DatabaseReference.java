/* Replacement for the Firebase Realtime Database client (see FirebaseDatabase): a path in the tree. */
package com.google.firebase.database;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path, null, null);
    }

    public DatabaseReference child(String path) {
        // Path characters are not checked here, unlike Firebase, which rejects keys containing . #
        // $ [ or ].
        return new DatabaseReference(database, this.path.isEmpty() ? path : this.path + "/" + path);
    }

    public DatabaseReference push() {
        return child(database.pushKey());
    }

    /** Stores the value here, replacing what was there; null removes it. */
    public void setValue(Object value) {
        database.set(path, value);
    }

    public String getKey() {
        return path.isEmpty() ? null : path.substring(path.lastIndexOf('/') + 1);
    }
}
