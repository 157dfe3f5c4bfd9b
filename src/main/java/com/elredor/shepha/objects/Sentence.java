/*
 * Holds a sentence in Hebrew and English with an optional sound path and review data
 * (dateToReview, dayMultiply, isReviewed). download turns the path into a Sound and starts its
 * fetch, after which getSound, isSoundExists and delete act on it. isWrong is local state kept out
 * of Firestore by @Exclude on its getter.
 */
package com.elredor.shepha.objects;

import android.content.Context;

import com.google.firebase.firestore.Exclude;

import java.util.Date;
import java.util.Objects;

public class Sentence {
    private String heb;
    private String eng;
    private String sound_path;
    private Date dateToReview;
    private Sound sound;
    private boolean isWrong;
    private int dayMultiply;
    private boolean isReviewed;

    public void setEng(String eng) {
        this.eng = eng;
    }

    public void setHeb(String heb) {
        this.heb = heb;
    }

    public void setSound_path(String sound_path) {
        this.sound_path = sound_path;
    }

    public void setDateToReview(Date dateToReview) {
        this.dateToReview = dateToReview;
    }

    public void setDayMultiply(int dayMultiply) {
        this.dayMultiply = dayMultiply;
    }

    public void setIsReviewed(boolean isReviewed) {
        this.isReviewed = isReviewed;
    }

    public String getHeb() {
        return heb;
    }

    public String getEng() {
        return eng;
    }

    public String getSound_path() {
        return sound_path;
    }

    public Date getDateToReview() {
        return dateToReview;
    }

    public int getDayMultiply() {
        return dayMultiply;
    }

    public boolean getIsReviewed() {
        return isReviewed;
    }

    public void download(Context context) {
        // A null or empty path leaves sound null.
        if (sound_path != null && !sound_path.equals("")) {
            sound = new Sound(sound_path);
            sound.download(context);
        }
    }

    public void delete(Context context) {
        if (sound != null) {
            sound.delete(context);
        }
    }

    //constructors
    public Sentence() {
        isWrong = false;
        // dayMultiply starts at 3 and isReviewed at true for sentences built with this
        // constructor.
        dayMultiply = 3;
        isReviewed = true;
    }

    /**
     * Copies text, sound path, review date and dayMultiply only; sound, isWrong and isReviewed
     * keep Java defaults (null, false, false).
     */
    public Sentence(Sentence in) {
        heb = in.heb;
        eng = in.eng;
        sound_path = in.sound_path;
        dateToReview = in.dateToReview;
        dayMultiply = in.dayMultiply;
    }

    @Exclude
    public Sound getSound() {
        return sound;
    }

    @Exclude
    public boolean isSoundExists() {
        return sound != null;
    }

    public void setWrong() {
        isWrong = true;
    }

    @Exclude
    public boolean isWrong() {
        return isWrong;
    }

    public boolean equals(Sentence s) {
        // Compares heb, eng, sound_path (null-tolerant through Objects.equals) and dayMultiply;
        // heb and eng must be non-null on this object and s must not be null.
        if (heb.equals(s.heb) &&
                eng.equals(s.eng) &&
                Objects.equals(sound_path, s.sound_path) &&
                dayMultiply == s.dayMultiply) {
            return true;
        } else {
            return false;
        }
    }

}
