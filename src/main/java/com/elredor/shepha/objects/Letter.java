/*
 * Holds one letter with its English, Hebrew and pronunciation text and the storage paths of its
 * image, sound and pronunciation sound. download creates a Sound or Image for each non-empty path
 * and starts its fetch; isReady, loadImg and the play methods then work only on what download
 * created, so they do nothing useful before it runs.
 */
package com.elredor.shepha.objects;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.google.firebase.firestore.Exclude;

public class Letter {

    private String eng;
    private String heb;
    private String pron;
    private String img_path;
    private String sound_path;
    private String sound_pron_path;

    private Image image;
    private Sound sound;
    private Sound soundPron;

    public Letter() {
    }

    /**
     * Both media paths are built from heb with a fixed storage prefix and a .jpg or .mp3 suffix;
     * the pronunciation path is empty, so download creates no pronunciation sound for letters
     * built here.
     */
    public Letter(String eng, String heb, String pron) {
        this.eng = eng;
        this.heb = heb;
        this.pron = pron;
        img_path = "gs://app-storage.example/img/" + heb + ".jpg";
        sound_path = "gs://app-storage.example/sound/" + heb + ".mp3";
        sound_pron_path = "";
    }

    public String getEng() {
        return eng;
    }

    public String getHeb() {
        return heb;
    }

    /*
     * getting the path to audio file
     * */
    public String getSound_path() {
        return sound_path;
    }

    /*
     * getting the path to image file
     * */
    public String getImg_path() {
        return img_path;
    }

    public String getPron() {
        return pron;
    }

    public String getSound_pron_path() {
        return sound_pron_path;
    }

    public void setSound_path(String sound_path) {
        this.sound_path = sound_path;
    }

    public void setHeb(String heb) {
        this.heb = heb;
    }

    public void setEng(String eng) {
        this.eng = eng;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public void setPron(String pron) {
        this.pron = pron;
    }

    public void setSound_pron_path(String sound_pron_path) {
        this.sound_pron_path = sound_pron_path;
    }

    public void download(Context context) {

        // A null or empty path skips that item and leaves its field null.
        if (sound_path != null && !sound_path.equals("")) {
            sound = new Sound(sound_path);
            sound.download(context);
        }
        if (sound_pron_path != null && !sound_pron_path.equals("")) {
            soundPron = new Sound(sound_pron_path);
            soundPron.download(context);
        }
        if (img_path != null && !img_path.equals("")) {
            image = new Image(img_path);
            image.download(context);
        }
    }

    public void loadImg(final Handler threadHandler, final Context context, int i) {

        // Does nothing when download made no Image; otherwise Image.load posts the bitmap with
        // index i to threadHandler from its own thread.
        if (image != null)
            image.load(context, threadHandler, i);

    }

    @Exclude
    public boolean isReady(Context context) {

        // Items that were never created are skipped, so before download this returns true.
        if (isSoundExists() && !sound.isReady(context)) return false;
        if (isPronSoundExists() && !soundPron.isReady(context)) return false;
        if (isImageExists() && !image.isReady(context)) return false;

        return true;
    }

    @Exclude
    public boolean isImageExists() {

        return image != null;
    }

    @Exclude
    public boolean isSoundExists() {

        return sound != null;
    }

    @Exclude
    public boolean isPronSoundExists() {

        return soundPron != null;
    }


    @Exclude
    public boolean playSound(Context context, MediaPlayer mediaPlayer) {

        // Returns Sound.play's result, or false when there is no sound.
        if (sound != null) {
            return sound.play(mediaPlayer, context);
        }
        return false;
    }

    @Exclude
    public boolean playPronSound(Context context, MediaPlayer mediaPlayer) {

        if (soundPron != null) {
            return soundPron.play(mediaPlayer, context);
        }
        return false;
    }

}
