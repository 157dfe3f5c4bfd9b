// Stand-in for Cloud Storage for Firebase (not served to this build): one stored file, read
// before the call returns. The returned tasks are complete (succeeded or failed); their
// listeners run on the main thread.
package com.google.firebase.storage;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    /**
     * Fails when the file is missing or larger than maxDownloadSizeBytes.
     */
    public Task<byte[]> getBytes(long maxDownloadSizeBytes) {
        try (InputStream in = open()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            if (copy(in, out, maxDownloadSizeBytes) > maxDownloadSizeBytes) {
                throw new IOException("The file is larger than " + maxDownloadSizeBytes + " bytes: " + path);
            }
            return Tasks.forResult(out.toByteArray());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    /**
     * Writes the file to destinationFile; fails when it is missing.
     */
    public Task<FileDownloadTask.TaskSnapshot> getFile(File destinationFile) {
        try (InputStream in = open(); OutputStream out = new FileOutputStream(destinationFile)) {
            copy(in, out, Long.MAX_VALUE);
            return Tasks.forResult(new FileDownloadTask.TaskSnapshot());
        } catch (IOException e) {
            return Tasks.forException(e);
        }
    }

    private InputStream open() throws IOException {
        String dir = System.getProperty("storage.dir");
        InputStream in = dir != null ? new FileInputStream(new File(dir, path))
                : StorageReference.class.getClassLoader().getResourceAsStream("storage/" + path);
        if (in == null) {
            throw new FileNotFoundException("Object does not exist at location: " + path);
        }
        return in;
    }

    /**
     * Copies until the end or until more than limit bytes were copied; returns the count.
     */
    private static long copy(InputStream in, OutputStream out, long limit) throws IOException {
        byte[] buffer = new byte[8192];
        long count = 0;
        int read;
        while (count <= limit && (read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
            count += read;
        }
        return count;
    }
}
