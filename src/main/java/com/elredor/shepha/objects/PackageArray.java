/*
 * Holds a list of packages; downloadData starts the fetch of each package image and each of its
 * lesson images, and isReady reports true only once every package and every lesson in it is ready.
 * sublist trims the list to package_count.
 */
package com.elredor.shepha.objects;

import android.content.Context;

import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;

public class PackageArray {
    private ArrayList<Package> packages;
    private String package_count;
    private boolean free;
    private boolean specialOffer;

    public ArrayList<Package> getPackages() {
        return packages;
    }

    public void setPackages(ArrayList<Package> packages) {
        this.packages = packages;
    }

    public String getPackage_count() {
        return package_count;
    }

    public void setPackage_count(String package_count) {
        this.package_count = package_count;
    }

    public boolean isFree() {
        return free;
    }

    public void setFree(boolean free) {
        this.free = free;
    }

    public boolean isSpecialOffer() {
        return specialOffer;
    }

    public void setSpecialOffer(boolean specialOffer) {
        this.specialOffer = specialOffer;
    }

    public void sublist() {
        // Keeps the first package_count packages; a count above the list size or a non-numeric
        // string throws.
        packages = new ArrayList<>(packages.subList(0, Integer.parseInt(package_count)));
    }

    public void downloadData(Context context) {
        for (Package pckg : packages) {
            pckg.download(context);
            // getLessons must not be null here, so setLessons has to have run for each package.
            for (Lesson lesson : pckg.getLessons()) {
                lesson.download(context);
            }
        }
    }

    @Exclude
    public boolean isReady(Context context) {
        for (Package pckg : packages) {
            // Stops at the first package or lesson that is not ready; an empty list counts as
            // ready.
            if (!pckg.isReady(context)) {
                return false;
            } else {
                for (Lesson lesson : pckg.getLessons())
                    if (!lesson.isReady(context)) {
                        return false;
                    }
            }
        }
        return true;
    }
}
