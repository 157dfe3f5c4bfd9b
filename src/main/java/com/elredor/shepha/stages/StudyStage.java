/*
 * A study stage built from text pages, sentence maps, image paths, and a map from Hebrew word to
 * sound path. downloadData turns these into Sound and Image objects held in wordSounds, longSounds
 * and imageObjects, and starts each download. playSoundByName, getLongSoundsByPage and
 * getImageByIndex read those lists, so they need downloadData to have run first. deleteData builds
 * fresh objects from the same source data to delete the files, then leaves wordSounds and
 * imageObjects as empty lists.
 */
package com.elredor.shepha.stages;

import android.content.Context;
import android.media.MediaPlayer;

import com.elredor.shepha.objects.Image;
import com.elredor.shepha.objects.Sound;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class StudyStage extends Stage
{
    private ArrayList<String> text;
    private ArrayList<Map<String, Object>> sentences;
    private ArrayList<String> images;
    private Map<String, Object> word_sounds; // <Heb, FilePath>

    /**
     * These three lists have no setters. They are null until downloadData fills them.
     */
    private ArrayList<Sound> wordSounds;
    private ArrayList<Image> imageObjects;
    private ArrayList<Sound> longSounds;


    /**
     * The source collections start empty rather than null, so a stage built with no data still
     * loops cleanly.
     */
    public StudyStage()
    {
        this.word_sounds = new HashMap<String, Object>();
        this.sentences = new ArrayList<Map<String, Object>>();
        this.images = new ArrayList<String>();
        this.text = new ArrayList<String>();
    }

    public ArrayList<String> getText()
    {
        return text;
    }

    public ArrayList<Map<String, Object>> getSentences()
    {
        return sentences;
    }

    public ArrayList<String> getImages()
    {
        return images;
    }

    public Map<String, Object> getWord_sounds()
    {
        return word_sounds;
    }


    public void setText(ArrayList<String> text)
    {
        this.text = text;
    }

    public void setImages(ArrayList<String> images)
    {
        this.images = images;
    }

    public void setSentences(ArrayList<Map<String, Object>> sentences)
    {
        this.sentences = sentences;
    }

    public void setWord_sounds(Map<String, Object> word_sounds)
    {
        this.word_sounds = word_sounds;
    }

    public void downloadData(Context context)
    {
        wordSounds = new ArrayList<Sound>();
        // The key becomes the sound's Hebrew text, and the value's string form becomes its file
        // path.
        for (Map.Entry<String, Object> entry : word_sounds.entrySet())
        {
            Sound sound = new Sound();
            sound.setFilePath(entry.getValue().toString());
            sound.setHeb(entry.getKey());

            sound.download(context);

            wordSounds.add(sound);
        }

        longSounds = new ArrayList<Sound>();
        for (Map<String, Object> e : this.sentences)
        {
            Sound sound = new Sound();

            // Each sentence map is read by key. A missing key leaves that Sound field unset.
            Object sound_path = e.get("sound_path");
            Object eng = e.get("eng");
            Object heb = e.get("heb");
            Object page = e.get("page");

            if (sound_path != null)
                sound.setFilePath(sound_path.toString());
            if (eng != null)
                sound.setEng(eng.toString());
            if (heb != null)
                sound.setHeb(heb.toString());
            // The page value is parsed from its string form, so a Long 2 becomes "2" and then 2. A
            // value that is not an integer throws NumberFormatException.
            if (page != null)
                sound.setPage(Integer.parseInt(page.toString()));

            sound.download(context);

            longSounds.add(sound);
        }

        imageObjects = new ArrayList<Image>();
        for (String e : images)
        {
            Image img = new Image(e);
            img.download(context);
            imageObjects.add(img);
        }
    }

    @Override
    public void deleteData(Context context)
    {
        // Sounds are rebuilt from word_sounds instead of reusing wordSounds, so this works without
        // downloadData. Afterwards wordSounds is empty, and playSoundByName finds nothing.
        wordSounds = new ArrayList<Sound>();
        for (Map.Entry<String, Object> entry : word_sounds.entrySet())
        {
            Sound sound = new Sound();
            sound.setFilePath(entry.getValue().toString());
            sound.setHeb(entry.getKey());

            sound.delete(context);
        }

        // The sentence sounds are stored under their Hebrew text, as downloadData keys them.
        for (Map<String, Object> e : this.sentences)
        {
            Sound sound = new Sound();

            Object heb = e.get("heb");
            if (heb != null)
                sound.setHeb(heb.toString());

            sound.delete(context);
        }

        // imageObjects becomes empty here, so getImageByIndex returns null after this.
        imageObjects = new ArrayList<Image>();
        for (String e : images)
        {
            Image img = new Image(e);
            img.delete(context);
        }
    }

    /**
     * This plays every sound whose Hebrew text equals word, not only the first match.
     */
    public void playSoundByName(Context context, MediaPlayer player, String word)
    {
        for (Sound s : wordSounds)
        {
            if (s.getHeb().equals(word))
            {
                s.play(player, context);
            }
        }
    }

    /**
     * This returns a new list of all sentence sounds whose page equals the argument, in download
     * order. It is empty if none match.
     */
    public ArrayList<Sound> getLongSoundsByPage(int page)
    {
        ArrayList<Sound> temp = new ArrayList<Sound>();
        for (Sound e : longSounds)
        {
            if (e.getPage() == page)
                temp.add(e);
        }
        return temp;
    }

    public Image getImageByIndex(int index)
    {
        // An index outside the range returns null. For example, index 3 with 3 images gives null.
        if (index < imageObjects.size() && index >= 0)
            return imageObjects.get(index);
        return null;
    }
}
