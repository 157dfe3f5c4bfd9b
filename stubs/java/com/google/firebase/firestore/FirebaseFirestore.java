// Stand-in for Cloud Firestore (not served to this build): an in-memory document store.
// Each document is a field map keyed "collection/id". On its first read a document is loaded
// from the class path resource firestore/<collection>/<id>.json (one JSON object = the field
// map, read by Mapper). Writes stay in memory for the rest of the run.
package com.google.firebase.firestore;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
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

    private static Map<String, Object> load(String path) {
        InputStream in = FirebaseFirestore.class.getClassLoader()
                .getResourceAsStream("firestore/" + path + ".json");
        if (in == null) {
            return null;
        }
        try (InputStream json = in) {
            return Mapper.JSON.readValue(json, Mapper.FIELDS);
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read document " + path, e);
        }
    }
}
