// Small working replacement of Firebase Realtime Database, for tests and the start under
// Robolectric: reads the JSON file named by the system property "firebase.database.file" on each
// read; a missing property or a missing/unreadable/invalid file reaches onCancelled.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

public class DatabaseReference {
    private final String path;

    DatabaseReference(String path) {
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        return new DatabaseReference(path + "/" + pathString);
    }

    /** Calls the listener later on the main thread, once. */
    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            JsonElement node;
            try (JsonReader reader = new JsonReader(Files.newBufferedReader(
                    Path.of(Objects.requireNonNull(System.getProperty("firebase.database.file"),
                            "system property firebase.database.file is not set"))))) {
                node = new Gson().getAdapter(JsonElement.class).read(reader); // strict JSON
                if (reader.peek() != JsonToken.END_DOCUMENT) throw new IllegalStateException("trailing data");
            } catch (Exception e) {
                listener.onCancelled(new DatabaseError(String.valueOf(e)));
                return;
            }
            String key = null;
            for (String part : path.split("/")) {
                if (part.isEmpty()) continue;
                key = part;
                node = node != null && node.isJsonObject() ? node.getAsJsonObject().get(part) : null;
            }
            listener.onDataChange(new DataSnapshot(key, node));
        });
    }
}
