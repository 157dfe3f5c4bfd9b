/*
 * Holds an ordered list of lessons and numbers them from 1 as the list is set; sublist trims it to
 * lesson_count, and downloadData and isReady fan out to every lesson's image download and
 * readiness check.
 */
package com.elredor.shepha.objects;

import android.content.Context;

import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;

public class LessonArray {
    private String lesson_count;
    private boolean free;
    private boolean specialOffer;
    private ArrayList<Lesson> lessons;

    public static final int MAX_FREE_LESSONS = 10;

    public void setLessons(ArrayList<Lesson> lessons) {

        // Numbers the given Lesson objects in place, so the first gets lessonCount 1.
        for (int i = 0; i < lessons.size(); i++) {
            lessons.get(i).setLessonCount(i + 1);
        }
        this.lessons = lessons;
    }

    public void setLesson_count(String lesson_count) {
        this.lesson_count = lesson_count;
    }

    public void setSpecialOffer(boolean specialOffer) {
        this.specialOffer = specialOffer;
    }

    public void setFree(boolean isFree) {
        this.free = isFree;
    }


    public String getLesson_count() {
        return lesson_count;
    }

    public boolean isSpecialOffer() {
        return specialOffer;
    }

    public boolean isFree() {
        return free;
    }

    public ArrayList<Lesson> getLessons() {
        return lessons;
    }

    public void sublist() {
        // Keeps the first lesson_count lessons; with "3" and five lessons, entries 0 to 2 remain.
        // A count above the list size or a non-numeric string throws.
        lessons = new ArrayList<>(lessons.subList(0, Integer.parseInt(lesson_count)));
    }

    @Exclude
    public boolean isReady(Context context) {
        // An empty list counts as ready.
        for (Lesson lesson : lessons) {
            if (!lesson.isReady(context)) {
                return false;
            }
        }
        return true;
    }

    public void downloadData(Context context) {
        for (Lesson lesson : lessons) {
            lesson.download(context);
        }
    }
}
