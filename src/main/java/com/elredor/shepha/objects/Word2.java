/*
 * Holds one vocabulary entry: its Hebrew text, English translation, vocalized form, gender label,
 * and Cloud Storage paths for a picture and a sound. The constructors differ in which of the two
 * paths they fill and which text they name the file after. The getters and setters follow the
 * snake_case field names, so Firestore's property names match the fields. The review flag is kept
 * out of Firestore by @Exclude on both of its accessors.
 */
package com.elredor.shepha.objects;

import com.google.firebase.firestore.Exclude;

public class Word2
{
    public static final int MALE = 1;
    public static final int FEMALE = 2;
    public static final int BOTH = 3;
    public static final int NEUTRAL = 4;
    public static final int UPDATE_IMAGE = 666;

    private static final String [] GENDERS =
    { "Male", "Female", "Both", "Neutral"};
    private final String DB_DEFAULT_IMAGE_PATH = "gs://PROJECT_ID.appspot.com/img/";
    private final String DB_DEFAULT_SOUND_PATH = "gs://PROJECT_ID.appspot.com/sound/";


    private String heb;
    private String eng;
    private String vow; // vocalized word
    private String gender;  // gender
    private String img_path;
    private String sound_path;
    private boolean isReviewed;


    /**
     * Firestore's object mapping needs a public no-argument constructor. This one leaves every
     * String null and isReviewed false.
     */
    public Word2()
    {
    }

    /**
     * When no vocalized form is given, vow takes the Hebrew text. Both paths start as "" rather
     * than null.
     */
    public Word2(String heb, String eng, String gender)
    {
        this.heb = heb;
        this.eng = eng;
        this.vow = heb;
        this.gender = gender;
        this.img_path = "";
        this.sound_path = "";
        this.isReviewed = false;
    }

    /**
     * The argument order here is heb, eng, vow.
     */
    public Word2(String heb, String eng, String vow, String gender)
    {
        this.heb = heb;
        this.eng = eng;
        this.vow = vow;
        this.gender = gender;
        this.img_path = "";
        this.sound_path = "";
        this.isReviewed = false;
    }

    /**
     * Unlike the four-argument constructor, vow comes before eng here. Both files are named after
     * the lower-cased English word, e.g. eng "Dog" gives ".../img/dog.jpg" and ".../sound/dog.mp3".
     */
    public Word2(String heb, String vow, String eng, String gender, boolean setPicturePath, boolean setSoundPath)
    {
        this.heb = heb;
        this.eng = eng;
        this.vow = vow;
        this.gender = gender;
        // isReviewed is not assigned in this constructor, so it keeps Java's default of false.
        if (setPicturePath)
            this.img_path = DB_DEFAULT_IMAGE_PATH + eng.toLowerCase() + ".jpg";
        else
            this.img_path = "";
        if (setSoundPath)
            this.sound_path = DB_DEFAULT_SOUND_PATH + eng.toLowerCase() + ".mp3";
        else
            this.sound_path = "";
    }

    /**
     * This picture path uses the Hebrew text unchanged, not the lower-cased English. A word with
     * heb H gives ".../img/H.jpg".
     */
    public Word2(String heb, String eng, String gender, boolean setPicturePath)
    {
        this.heb = heb;
        this.eng = eng;
        this.vow = heb;
        this.gender = gender;
        if (setPicturePath)
            this.img_path = DB_DEFAULT_IMAGE_PATH + heb + ".jpg";
        else
            this.img_path = "";
        this.sound_path = "";
        this.isReviewed = false;
    }

    /**
     * Both files are named after the unchanged Hebrew text, so the sound path is ".../sound/H.mp3"
     * for heb H.
     */
    public Word2(String heb, String eng, String gender, boolean setPicturePath, boolean setSoundPath)
    {
        this.heb = heb;
        this.eng = eng;
        this.vow = heb;
        this.gender = gender;
        if (setPicturePath)
            this.img_path = DB_DEFAULT_IMAGE_PATH + heb + ".jpg";
        else
            this.img_path = "";
        if (setSoundPath)
            this.sound_path = DB_DEFAULT_SOUND_PATH + heb + ".mp3";
        else
            this.sound_path = "";
        this.isReviewed = false;
    }


    public String getEng()
    {
        return eng;
    }

    public String getHeb()
    {
        return heb;
    }

    public String getVow()
    {
        return vow;
    }

    public String getGender()
    {
        return gender;
    }

    /**
     * Firestore derives the property name "sound_path" from this getter, matching the field name.
     */
    public String getSound_path()
    {
        return sound_path;
    }

    public String getImg_path()
    {
        return img_path;
    }

    @Exclude
    public boolean getIsReviewed()
    {
        return isReviewed;
    }


    public void setHeb(String heb)
    {
        this.heb = heb;
    }

    public void setEng(String eng)
    {
        this.eng = eng;
    }

    public void setVow(String vow)
    {
        this.vow = vow;
    }

    public void setImg_path(String img_path)
    {
        this.img_path = img_path;
    }

    public void setSound_path(String sound_path)
    {
        this.sound_path = sound_path;
    }

    public void setGender(String gender)
    {
        this.gender = gender;
    }

    @Exclude
    public void setIsReviewed(boolean isReviewed)
    {
        this.isReviewed = isReviewed;
    }

}
