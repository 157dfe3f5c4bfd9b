/*
 * Holds one lesson package: its name, package_subscript text, image path, free lesson count and
 * lessons. download creates an Image from package_image and starts its fetch, and getImage and
 * isReady query it afterwards. Lesson images are not handled here; PackageArray downloads and
 * checks those.
 */
package com.elredor.shepha.objects;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;

public class Package {
    private int free_lessons;
    private String lesson_count;
    private ArrayList<Lesson> lessons;
    private String package_image;
    private String package_subscript;
    private String package_name;
    private Image image;

    public int getFree_lessons() {
        return free_lessons;
    }

    public void setFree_lessons(int free_lessons) {
        this.free_lessons = free_lessons;
    }

    public String getLesson_count() {
        return lesson_count;
    }

    public void setLesson_count(String lesson_count) {
        this.lesson_count = lesson_count;
    }

    public ArrayList<Lesson> getLessons() {
        return lessons;
    }

    public void setLessons(ArrayList<Lesson> lessons) {
        // Numbers the given lessons from 1 in place, as LessonArray.setLessons does.
        for (int i = 0; i < lessons.size(); i++) {
            lessons.get(i).setLessonCount(i + 1);
        }
        this.lessons = lessons;
    }

    public String getPackage_image() {
        return package_image;
    }

    public void setPackage_image(String package_image) {
        this.package_image = package_image;
    }

    public String getPackage_subscript() {
        return package_subscript;
    }

    public void setPackage_subscript(String package_subscript) {
        this.package_subscript = package_subscript;
    }

    @Exclude
    public Bitmap getImage(Context context) {
        // Null until download has run with a non-empty package_image.
        if (image == null) return null;
        return image.getBitmap(context);
    }

    @Exclude
    public boolean isReady(Context context) {
        if (package_image == null || package_image.equals("")) return true;

        // True when no Image exists yet, or when Image.isReady reports the file decodes or there
        // is none to wait for.
        return !(image != null && !image.isReady(context));
    }

    public void download(Context context) {
        if (package_image == null || package_image.equals("")) return;
        // Each call builds a new Image; its download skips the fetch if the file already decodes.
        image = new Image(package_image);
        image.download(context);
    }

    public String getPackage_name() {
        return package_name;
    }

    public void setPackage_name(String package_name) {
        this.package_name = package_name;
    }
}
