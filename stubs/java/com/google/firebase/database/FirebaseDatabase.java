// Small working replacement of Firebase Realtime Database, for tests and the start under
// Robolectric: the tree is read from the local JSON file named by the system property
// "firebase.database.file" (see DatabaseReference).
package com.google.firebase.database;

public class FirebaseDatabase {
    private static final FirebaseDatabase INSTANCE = new FirebaseDatabase();

    public static FirebaseDatabase getInstance() {
        return INSTANCE;
    }

    public DatabaseReference getReference() {
        return new DatabaseReference("");
    }
}
