// Small working replacement of Cloud Firestore, for tests and the start under Robolectric:
// set() stores the document in <collection>.json in the folder named by the system property
// "firestore.dir" (default: <temp dir>/firestore), one JSON object mapping document id -> data.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

public class DocumentReference {
    private final String collection;
    private final String id;

    DocumentReference(String collection, String id) {
        this.collection = collection;
        this.id = id;
    }

    public Task<Void> set(Object data) {
        Path dir = Path.of(System.getProperty("firestore.dir",
                Path.of(System.getProperty("java.io.tmpdir"), "firestore").toString()));
        Path file = dir.resolve(collection + ".json");
        Gson gson = new Gson();
        try {
            synchronized (DocumentReference.class) {
                Files.createDirectories(dir);
                JsonObject all = Files.exists(file)
                        ? JsonParser.parseString(Files.readString(file)).getAsJsonObject() : new JsonObject();
                all.add(id, gson.toJsonTree(data));
                Files.writeString(file, gson.toJson(all));
            }
            return Tasks.forResult(null);
        } catch (IOException | RuntimeException e) {
            return Tasks.forException(e);
        }
    }
}
