/*
 * Holds one remote audio file and its playback state. download fetches the bytes through Firebase
 * Storage and stores them with UserData under fileName, the last path segment, or under heb when
 * fileName is null; isReady, play and delete read the same key. play hands the bytes to a
 * MediaPlayer and resumes from pausedMoment when the state was set to paused.
 */
package com.elredor.shepha.objects;

import android.content.Context;
import android.media.MediaPlayer;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.elredor.shepha.UserData;
import com.elredor.shepha.Util;

import java.io.IOException;

public class Sound {
    /**
     * Only play sets the playing state; callers record a pause through setState and
     * setPausedMoment.
     */
    public final static int STATE_PAUSED = 2;
    public final static int STATE_NOT_PLAYING = 3;

    private final static int STATE_PLAYING = 1;

    private String eng;
    private String heb;
    private int page;
    private String filePath;
    private String fileName;
    private int state;
    private int pausedMoment;

    /**
     * fileName stays null here, so every method falls back to heb as the storage key.
     */
    public Sound() {
        state = STATE_NOT_PLAYING;
        pausedMoment = 0;
    }

    public Sound(String filePath) {
        this.filePath = filePath;
        state = STATE_NOT_PLAYING;
        pausedMoment = 0;
        fileName = "";
        // fileName is the text after the last '/': "a/b/c.mp3" gives "c.mp3", and a path without
        // '/' gives the whole string.
        for (int i = filePath.length() - 1; i >= 0; i--) {
            if (filePath.charAt(i) != '/') {
                fileName = filePath.charAt(i) + fileName;
            } else {
                break;
            }
        }
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setEng(String eng) {
        this.eng = eng;
    }

    public void setHeb(String heb) {
        this.heb = heb;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setPausedMoment(int pausedMoment) {
        this.pausedMoment = pausedMoment;
    }

    public String getHeb() {
        return heb;
    }

    public String getEng() {
        return eng;
    }

    public int getPage() {
        return page;
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public void download(final Context context) {
        // Objects built without a path skip the fetch entirely.
        if (filePath == null || filePath.equals("")) return;

        if (fileName == null) fileName = heb;
        byte[] localFile = UserData.getSoundByteArray(context, fileName);

        // Already stored, so no fetch is made. The empty array a failed fetch left is fetched again.
        if (localFile != null && localFile.length > 0) return;

        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
        StorageReference fileRef = firebaseStorage.getReferenceFromUrl(filePath);
        // getBytes fails for files larger than the given limit, here 1 MiB (1024 × 1024 bytes),
        // which leads to the failure listener.
        fileRef.getBytes(1024 * 1024).addOnSuccessListener(new OnSuccessListener<byte[]>() {
            @Override
            public void onSuccess(byte[] bytes) {
                if (fileName == null) fileName = heb;
                UserData.saveSoundByteArray(context, bytes, fileName);
            }
        }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure an empty array is stored under the same key, so isReady ends the wait;
                // the next download() fetches it again.
                UserData.saveSoundByteArray(context, new byte[0], fileName);
            }
        });

    }

    public boolean play(MediaPlayer mediaPlayer, Context context) {
        if (fileName == null) fileName = heb;
        byte[] localFile = UserData.getSoundByteArray(context, fileName);
        // Plays only with a player that is not already playing and bytes present in storage;
        // otherwise returns false without touching the player.
        if (mediaPlayer != null && !mediaPlayer.isPlaying() && localFile != null) {
            try {
                // reset clears any earlier source so setDataSource can be called again.
                mediaPlayer.reset();
                mediaPlayer.setDataSource(Util.convertBytesArrayToSoundFilePath(context, localFile));
                mediaPlayer.prepare();

                // Resumes only from a recorded pause; for example, state PAUSED with pausedMoment
                // 4000 seeks to 4000 ms before start.
                if (state == STATE_PAUSED && pausedMoment != 0) {
                    mediaPlayer.seekTo(pausedMoment);
                }

                state = STATE_PLAYING;
                // The pause point is consumed, so the next play starts from the beginning unless a
                // new pause is recorded.
                pausedMoment = 0;
                mediaPlayer.start();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;
            }
        }
        return false;
    }

    public boolean isReady(Context context) {
        if (fileName == null) fileName = heb;
        byte[] sound = UserData.getSoundByteArray(context, fileName);
        // Any stored array counts, including the empty one a failed fetch leaves, so waiting
        // callers stop.
        return (sound != null);
    }

    public void delete(Context context) {
        if (fileName == null) fileName = heb;
        UserData.deleteSoundByteArray(context, fileName);
    }
}
