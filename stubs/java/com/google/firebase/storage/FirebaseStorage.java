// Stand-in for Cloud Storage for Firebase (not served to this build): files are served from the
// class path folder storage/ (shipped in stubs/resources/storage), or from the folder named by
// the system property "storage.dir" when it is set. gs://<bucket>/<path> names storage/<path>.
package com.google.firebase.storage;

public class FirebaseStorage {
    private static FirebaseStorage instance;

    private FirebaseStorage() {
    }

    public static synchronized FirebaseStorage getInstance() {
        if (instance == null) {
            instance = new FirebaseStorage();
        }
        return instance;
    }

    public StorageReference getReferenceFromUrl(String fullUrl) {
        if (fullUrl == null || !fullUrl.startsWith("gs://") || fullUrl.indexOf('/', 5) < 0) {
            throw new IllegalArgumentException("Not a gs://<bucket>/<path> URL: " + fullUrl);
        }
        return new StorageReference(fullUrl.substring(fullUrl.indexOf('/', 5) + 1));
    }
}
