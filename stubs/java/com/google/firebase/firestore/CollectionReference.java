// Small working replacement of Cloud Firestore, for tests and the start under Robolectric.
package com.google.firebase.firestore;

public class CollectionReference {
    private final String name;

    CollectionReference(String name) {
        this.name = name;
    }

    public DocumentReference document(String documentPath) {
        return new DocumentReference(name, documentPath);
    }
}
