// Stand-in for Cloud Firestore (not served to this build): an in-memory document store.
// Each document is a field map keyed "collection/id". On its first read a document is loaded
// from the class path resource firestore/<collection>/<id>.json (one JSON object = the field
// map; whole numbers become Long, others Double). Writes stay in memory for the rest of the run.
package com.google.firebase.firestore;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FirebaseFirestore {
    private static FirebaseFirestore instance;

    private final Map<String, Map<String, Object>> documents = new HashMap<>();

    private FirebaseFirestore() {
    }

    public static synchronized FirebaseFirestore getInstance() {
        if (instance == null) {
            instance = new FirebaseFirestore();
        }
        return instance;
    }

    public CollectionReference collection(String collectionPath) {
        return new CollectionReference(this, collectionPath);
    }

    /**
     * Returns the stored field map of the document, or null when it does not exist.
     */
    synchronized Map<String, Object> read(String path) {
        if (!documents.containsKey(path)) {
            documents.put(path, load(path));
        }
        return documents.get(path);
    }

    synchronized void write(String path, Map<String, Object> data) {
        documents.put(path, data);
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Object> load(String path) {
        InputStream in = FirebaseFirestore.class.getClassLoader()
                .getResourceAsStream("firestore/" + path + ".json");
        if (in == null) {
            return null;
        }
        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return (Map<String, Object>) fromJson(JsonParser.parseReader(reader));
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read document " + path, e);
        }
    }

    private static Object fromJson(JsonElement element) {
        if (element.isJsonObject()) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : element.getAsJsonObject().entrySet()) {
                map.put(entry.getKey(), fromJson(entry.getValue()));
            }
            return map;
        }
        if (element.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement item : element.getAsJsonArray()) {
                list.add(fromJson(item));
            }
            return list;
        }
        if (element.isJsonNull()) {
            return null;
        }
        JsonPrimitive primitive = element.getAsJsonPrimitive();
        if (primitive.isBoolean()) {
            return primitive.getAsBoolean();
        }
        if (primitive.isNumber()) {
            BigDecimal number = primitive.getAsBigDecimal();
            if (number.signum() == 0 || number.stripTrailingZeros().scale() <= 0) {
                return number.longValueExact();
            }
            return number.doubleValue();
        }
        return primitive.getAsString();
    }
}
