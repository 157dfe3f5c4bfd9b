package com.elredor.shepha.objects;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.File;

public class Image {

    private String name;
    private String filePath;
    private volatile String localFilePath;
    private String fileName;

    /**
     * Keeps the text after the last '/', e.g. "img/cat.jpg" gives "cat.jpg". A path with no '/' is
     * kept whole, and a trailing '/' gives "".
     */
    public Image(String filePath) {
        this.filePath = filePath;
        localFilePath = "";
        fileName = "";
        for (int i = filePath.length() - 1; i >= 0; i--) {
            if (filePath.charAt(i) != '/') {
                fileName = filePath.charAt(i) + fileName;
            } else {
                break;
            }
        }
    }


    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * Polls on a new thread every 250 ms until the local file decodes, then posts the bitmap with
     * what = 666 and arg1 = i, so the handler can match the code and the caller's index. If the
     * thread is interrupted, or there is no file to wait for (no download, or the fetch failed), no
     * message is sent.
     */
    public void load(final Context context, final Handler threadHandler, final int i) {

        Thread thread = new Thread() {
            @Override
            public void run() {

                try {
                    // Before download() runs, or after its fetch failed, localFilePath is "" and
                    // points at the files directory itself, which never decodes.
                    Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), localFilePath).getAbsolutePath());

                    // wait until the downloaded file can be decoded
                    while (bitmap == null && !localFilePath.equals("")) {
                        sleep(250);
                        bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), localFilePath).getAbsolutePath());
                    }
                    if (bitmap == null) return;

                    android.os.Message message = threadHandler.obtainMessage();
                    message.what = Word.UPDATE_IMAGE;
                    message.obj = bitmap;
                    message.arg1 = i;
                    threadHandler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        };

        thread.start();
    }

    public Bitmap getBitmap(Context context) {
        return BitmapFactory.decodeFile(new File(context.getFilesDir(), localFilePath).getAbsolutePath());
    }

    /*
     * download image from server as a file
     * */
    public void download(Context context) {
        // With an empty name there is nothing to fetch, and localFilePath stays "".
        if (fileName == null || fileName.equals("")) return;
        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();

        final File localFile = new File(context.getFilesDir(), "img" + fileName);
        // Set before the cache check, so load, getBitmap and isReady find a file that is already
        // stored even when no fetch follows. For example, "cat.jpg" is stored as "imgcat.jpg".
        localFilePath = localFile.getName();

        Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), localFilePath).getAbsolutePath());
        if (bitmap != null) return;

        StorageReference fileRef = firebaseStorage.getReferenceFromUrl(filePath);

        fileRef.getFile(localFile).addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
            @Override
            public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // Nothing to wait for: isReady ends the wait and load stops. The next download()
                // fetches it again.
                localFilePath = "";
            }
        });

    }

    /*
     * checks if image file is exists, or that there is none to wait for
     * */
    public boolean isReady(Context context) {

        Bitmap bitmap = BitmapFactory.decodeFile(new File(context.getFilesDir(), localFilePath).getAbsolutePath());
        return (bitmap != null || localFilePath.equals(""));
    }

    public boolean delete(Context context) {
        // Builds the same name as download(), so this works even on an instance whose download()
        // never ran.
        File localFile = new File(context.getFilesDir(), "img" + fileName);
        return new File(context.getFilesDir(), localFile.getName()).delete();
    }
}
