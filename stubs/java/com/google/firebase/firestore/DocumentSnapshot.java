// Stand-in for Cloud Firestore (not served to this build): the field map of one document as it
// was when read (null when the document does not exist).
package com.google.firebase.firestore;

import java.util.Map;

public class DocumentSnapshot {
    private final Map<String, Object> data;

    DocumentSnapshot(Map<String, Object> data) {
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    public <T> T toObject(Class<T> valueType) {
        return data == null ? null : Mapper.toObject(data, valueType);
    }
}
