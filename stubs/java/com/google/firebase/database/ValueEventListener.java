// Small working replacement of Firebase Realtime Database, for tests and the start under Robolectric.
package com.google.firebase.database;

public interface ValueEventListener {
    void onDataChange(DataSnapshot snapshot);

    void onCancelled(DatabaseError error);
}
