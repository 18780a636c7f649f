/*
 * setValue only fills a local map, unlike Firebase, which writes to its server.
 */
package com.google.firebase.database;

/**
 * Stand-in for a Firebase Realtime Database location.
 */
public class DatabaseReference {
    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String child) {
        return new DatabaseReference(database, path.isEmpty() ? child : path + "/" + child);
    }

    public void setValue(Object value) {
        database.values.put(path, value);
    }
}
