// Small working replacement of Firebase Realtime Database, for tests and the start under
// Robolectric: a snapshot over a node of the parsed JSON tree.
package com.google.firebase.database;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.ToNumberPolicy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private static final Gson GSON = new GsonBuilder().setObjectToNumberStrategy(ToNumberPolicy.LONG_OR_DOUBLE).create();

    private final String key;
    private final JsonElement value;

    DataSnapshot(String key, JsonElement value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return key;
    }

    /** Children in the database's key order: 32-bit integer keys first, by value; then the rest, sorted. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        if (value != null && value.isJsonObject()) {
            for (Map.Entry<String, JsonElement> e : value.getAsJsonObject().entrySet()) {
                if (!e.getValue().isJsonNull()) children.add(new DataSnapshot(e.getKey(), e.getValue()));
            }
        }
        children.sort((a, b) -> {
            Integer x = asInt(a.key), y = asInt(b.key);
            if (x != null && y != null) return Integer.compare(x, y);
            if (x != null || y != null) return x != null ? -1 : 1;
            return a.key.compareTo(b.key);
        });
        return children;
    }

    /** The value if it is of that class (a JSON string for String.class; whole numbers are Long), else null. */
    public <T> T getValue(Class<T> valueType) {
        Object v = value == null ? null : GSON.fromJson(value, Object.class);
        return valueType.isInstance(v) ? valueType.cast(v) : null;
    }

    private static Integer asInt(String k) {
        try {
            int i = Integer.parseInt(k);
            return String.valueOf(i).equals(k) ? i : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
