// Stand-in for Cloud Firestore (not served to this build): reads and replaces one document of
// the in-memory store. The returned tasks are complete; their listeners run on the main thread.
package com.google.firebase.firestore;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class DocumentReference {
    private final FirebaseFirestore firestore;
    private final String path;

    DocumentReference(FirebaseFirestore firestore, String path) {
        this.firestore = firestore;
        this.path = path;
    }

    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(firestore.read(path)));
    }

    /**
     * Replaces the whole document with the object's properties.
     */
    public Task<Void> set(Object data) {
        firestore.write(path, Mapper.toMap(data));
        return Tasks.forResult(null);
    }
}
