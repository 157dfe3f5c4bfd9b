/*
 * Models one vocabulary entry: its text forms, gender label, media paths, and the
 * spaced-repetition state (Fibonacci pair, next review date, review flags) that User updates.
 * Media loads in two steps: download creates Sound and Image objects only for non-empty paths, and
 * only then do playSound, loadImg and isWordReady act on them. Before download the word reports no
 * media.
 */
package com.elredor.shepha.objects;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;

import com.google.firebase.firestore.Exclude;

import java.util.Date;
import java.util.Objects;

public class Word {
    public static final int UPDATE_IMAGE = 666;
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    public static final int BOTH = 3;
    public static final int NEUTRAL = 4;
    private static final String[] GENDERS = {"Male", "Female", "Both", "Neutral"};
    private String heb;
    private String vow;
    private String eng;
    private String gender;
    private String img_path;
    private String sound_path;
    private Sound sound;
    private Image image;
    private Date dateToReview;
    private int fibonacciFirst;
    private int fibonacciSecond;
    private boolean isReviewed;
    private boolean isReviewedGood;

    /**
     * Both review flags start true, so such a word is admitted by User.addWordsToReview and
     * treated as answered correctly until setReviewedWrong is called.
     */
    public Word() {
        isReviewedGood = true;
        isReviewed = true;
    }

    /**
     * Copies every field; the Date, Sound and Image references are shared with the source rather
     * than duplicated.
     */
    public Word(Word word) {
        this.heb = word.getHeb();
        this.vow = word.getVow();
        this.eng = word.getEng();
        this.gender = word.getGender();
        this.img_path = word.getImg_path();
        this.sound_path = word.getSound_path();
        this.fibonacciFirst = word.getFibonacciFirst();
        this.fibonacciSecond = word.getFibonacciSecond();
        this.dateToReview = word.getDateToReview();
        this.sound = word.sound;
        this.image = word.image;
        this.isReviewedGood = word.isReviewedGood;
        this.isReviewed = word.isReviewed;
    }

    /**
     * Media paths start empty, and both review flags stay false, so User.addWordsToReview skips
     * the word until setIsReviewed(true) and User.setReviewedWord treats it as a wrong answer.
     */
    public Word(String heb, String eng, String vow, String gender) {
        this.heb = heb;
        this.eng = eng;
        this.vow = vow;
        this.gender = gender;
        this.img_path = "";
        this.sound_path = "";
    }

    /**
     * As above, with vow set to the same text as heb.
     */
    public Word(String heb, String eng, String gender) {
        this.heb = heb;
        this.eng = eng;
        this.vow = heb;
        this.gender = gender;
        this.img_path = "";
        this.sound_path = "";
    }

    public String getEng() {
        return eng;
    }

    public String getHeb() {
        return heb;
    }

    public String getVow() {
        return vow;
    }

    public String getGender() {
        return gender;
    }

    public String getSound_path() {
        return sound_path;
    }

    public String getImg_path() {
        return img_path;
    }

    public Date getDateToReview() {
        return dateToReview;
    }

    public int getFibonacciFirst() {
        return fibonacciFirst;
    }

    public int getFibonacciSecond() {
        return fibonacciSecond;
    }

    public boolean getIsReviewed() {
        return isReviewed;
    }

    public void setHeb(String heb) {
        this.heb = heb;
    }

    public void setEng(String eng) {
        this.eng = eng;
    }

    public void setVow(String vow) {
        this.vow = vow;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    public void setSound_path(String sound_path) {
        this.sound_path = sound_path;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setDateToReview(Date dateToReview) {
        this.dateToReview = dateToReview;
    }

    public void setFibonacciFirst(int fibonacciFirst) {
        this.fibonacciFirst = fibonacciFirst;
    }

    public void setFibonacciSecond(int fibonacciSecond) {
        this.fibonacciSecond = fibonacciSecond;
    }

    public void setIsReviewed(boolean isReviewed) {
        this.isReviewed = isReviewed;
    }

    /**
     * A Sound or Image is created and downloaded only when its path is non-null and non-empty, so
     * a word without paths never gains media objects.
     */
    public void download(Context context){
        if (sound_path != null && !sound_path.equals("")) {
            sound = new Sound(this.sound_path);
            sound.download(context);
        }
        if (img_path != null && !img_path.equals("")) {
            image = new Image(this.img_path);
            image.download(context);
        }
    }

    /**
     * Returns false when download has not created a Sound; otherwise returns the Sound's own play
     * result.
     */
    public boolean playSound(Context context, MediaPlayer mp) {
        if (sound != null) {
            return sound.play(mp, context);
        } else {
            return false;
        }
    }

    public void loadImg(Handler handler, Context context, int handlerMsg) {
            if (image != null) {
                image.load(context, handler, handlerMsg);
            }
    }

    /**
     * Ready when each media object present reports ready; a word with no media is ready at once.
     */
    @Exclude
    public boolean isWordReady(Context context) {
        if (isSoundExists()) {
            if (!sound.isReady(context)) {
                return false;
            }
        }
        if (isImageExists()) {
            return image.isReady(context);
        }
        return true;
    }

    /**
     * Maps the label to its position in GENDERS plus one, which lines up with MALE..NEUTRAL:
     * "Female" gives 2. A null or unknown label falls back to NEUTRAL (4).
     */
    @Exclude
    public int getGenderCode() {
        int genderId = 0;
        while (genderId < GENDERS.length) {
            if (GENDERS[genderId].equals(this.gender)) {
                return genderId + 1;
            }
            genderId++;
        }
        return NEUTRAL;
    }

    @Exclude
    public boolean isSoundExists() {
        return sound != null;
    }

    @Exclude
    public boolean isImageExists() {
        return image != null;
    }

    /**
     * User.setReviewedWord reads this flag to choose between advancing and resetting the schedule,
     * then calls clearReview so the next review starts as good.
     */
    public void setReviewedWrong() {
        isReviewedGood = false;
    }

    @Exclude
    public boolean isReviewedGood() {
        return isReviewedGood;
    }

    public void clearReview() {
        isReviewedGood = true;
    }

    /**
     * Compares text, gender, media paths and fibonacciSecond with null-safe checks, ignoring
     * fibonacciFirst, the review date and the flags. The argument must be non-null, and this
     * overloads rather than overrides Object.equals.
     */
    public boolean equals(Word wordToCompare){
        return Objects.equals(this.heb, wordToCompare.heb) && Objects.equals(this.vow, wordToCompare.vow) && Objects.equals(this.eng, wordToCompare.eng) &&
                Objects.equals(this.img_path, wordToCompare.img_path) && Objects.equals(this.sound_path, wordToCompare.sound_path) &&
                Objects.equals(this.gender, wordToCompare.gender) && this.fibonacciSecond == wordToCompare.fibonacciSecond;
    }
}
