/*
 * Holds one lesson as read from Firestore: its name, id, ordered stage codes and an optional image
 * path, plus local state kept out of Firestore by @Exclude on the getters. download turns img_path
 * into an Image and starts its fetch, and isReady and getImage then query that Image. Stage codes
 * are stored as strings and parsed to ints when needed.
 */
package com.elredor.shepha.objects;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;

public class Lesson {

    /**
     * Stage codes are strings so they match the entries of stages; getStagesInts parses them for
     * int comparisons.
     */
    public final static String VOCABULARY_STAGE = "1";
    public final static String PRACTICE_STAGE = "2";
    public final static String STUDY_STAGE = "3";
    public final static String DIALOG_STAGE = "4";
    public final static String TEXT_STAGE = "5";
    public final static String LISTEN_STAGE = "6";
    public final static String QUIZ_STAGE = "7";


    private String name;
    private Image image;
    private String img_path;
    private ArrayList<String> stages;
    private String id;
    private int lessonCount;
    private boolean isCurrStageDone;
    private boolean isPro;

    /**
     * Leaves id and img_path null; lessonCount is set later when a LessonArray or Package receives
     * the list.
     */
    public Lesson() {
        name = "";
        stages = new ArrayList<>();
        lessonCount = 0;

        isCurrStageDone = false;
        isPro = false;
    }

    /**
     * Sets only id, name and stages; lessonCount stays 0 and both flags false, as Java defaults.
     */
    public Lesson(String id, String name, ArrayList<String> stages) {
        this.name = name;
        this.stages = stages;
        this.id = id;
    }


    public String getName() {
        return name;
    }

    public ArrayList<String> getStages() {
        return stages;
    }

    /*
     *       returns path to a lesson image
     * */
    public String getImg_path() {
        return img_path;
    }

    /*
     *       returns a number of the lesson (how much is it from the first)
     * */
    @Exclude
    public int getLessonCount() {
        return lessonCount;
    }

    /*
     *    list of exercise-types of the lesson as Integer
     * */
    @Exclude
    public ArrayList<Integer> getStagesInts() {
        // Throws NumberFormatException if any stage string is not an integer.
        ArrayList<Integer> out = new ArrayList<>();
        for (String i : stages) {
            out.add(Integer.parseInt(i));
        }
        return out;

    }

    public String getId() {
        return id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setStages(ArrayList<String> stages) {
        this.stages = stages;
    }

    public void setLessonCount(int numberInLessons) {
        this.lessonCount = numberInLessons;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setImg_path(String img_path) {
        this.img_path = img_path;
    }

    /*
     *     get index of a stage by it's type
     * */
    public int getStageIndexByStageType(int item) {
        // Returns the first position whose parsed code equals item, or -1; for stages
        // ["1","3","7"] and item 7 the loop stops at i = 2.
        ArrayList<Integer> stageList = getStagesInts();

        for (int i = 0; i < stages.size(); i++) {
            if (item == stageList.get(i)) {
                return i;
            }
        }
        return -1;
    }

    public void setPro() {
        isPro = true;
    }

    public void setCurrStageDone(boolean currStageDone) {
        isCurrStageDone = currStageDone;
    }

    @Exclude
    public boolean isCurrStageDone() {
        return isCurrStageDone;
    }

    @Exclude
    public boolean isPro() {
        return isPro;
    }

    @Exclude
    public Bitmap getImage(Context context) {
        // Null until download has run with a non-empty img_path.
        if (image == null) return null;
        return image.getBitmap(context);
    }

    @Exclude
    public boolean isReady(Context context) {
        // With no image path there is nothing to wait for.
        if (img_path == null || img_path.equals("")) return true;

        // True when no Image has been created yet, or when Image.isReady reports the file decodes
        // or there is none to wait for.
        return !(image != null && !image.isReady(context));
    }

    public void download(Context context) {
        if (img_path == null || img_path.equals("")) return;
        // Each call builds a fresh Image and starts its fetch; Image.download returns early
        // without fetching when the file already decodes.
        image = new Image(img_path);
        image.download(context);
    }
}
