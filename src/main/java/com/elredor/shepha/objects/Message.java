/*
 * Holds a line of text, a name and an optional sound path; downloadSound turns the path into a
 * Sound and starts its fetch, after which hasSound, getSound and delete act on it.
 */
package com.elredor.shepha.objects;

import android.content.Context;

import com.google.firebase.firestore.Exclude;

public class Message {
    private Sound sound;
    private String sound_path;
    private String text;
    private String name;

    public void setSound_path(String sound_path) {
        this.sound_path = sound_path;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSound_path() {
        return sound_path;
    }

    public String getText() {
        return text;
    }

    public String getName() {
        return name;
    }

    public Sound getSound() {
        return sound;
    }

    public void downloadSound(Context context) {
        // A null or empty path leaves sound null, so hasSound stays false.
        if (sound_path != null && !sound_path.equals("")) {
            sound = new Sound(sound_path);
            sound.download(context);
        }
    }

    public void delete(Context context) {
        // Removes the stored sound bytes only if downloadSound created a Sound.
        if (sound != null) {
            sound.delete(context);
        }
    }

    @Exclude
    public boolean hasSound() {
        return sound != null;
    }
}
