// Stand-in for Cloud Storage for Firebase (not served to this build): only names the result type
// of StorageReference.getFile, whose task completes once the file is written.
package com.google.firebase.storage;

public class FileDownloadTask {

    private FileDownloadTask() {
    }

    public static class TaskSnapshot {
        TaskSnapshot() {
        }
    }
}
