/*
 * A dialogue stage made of chat messages, a map from image name to image source, and questions.
 * downloadData starts a sound download for each message and builds imageObjects from the map.
 * getImageByName and deleteData both read imageObjects, so they depend on downloadData having run
 * first. The score is out of 10 and drops with each wrong answer.
 */
package com.elredor.shepha.stages;

import android.content.Context;

import com.elredor.shepha.objects.Image;
import com.elredor.shepha.objects.Message;
import com.elredor.shepha.objects.Question;

import java.util.ArrayList;
import java.util.Map;

public class DialogueStage extends Stage
{
    private ArrayList<Message> chat;
    /**
     * Each key is an image name. The value's toString() is passed to Image as its source.
     */
    private Map<String, Object> images;
    private ArrayList<Question> questions;
    private ArrayList<Image> imageObjects;
    private int countWrongAnswers;

    public DialogueStage()
    {
        countWrongAnswers = 0;
    }

    public void setImages(Map<String, Object> images)
    {
        this.images = images;
    }

    public void setChat(ArrayList<Message> chat)
    {
        this.chat = chat;
    }

    public void setQuestions(ArrayList<Question> questions)
    {
        this.questions = questions;
    }

    public ArrayList<Message> getChat()
    {
        return this.chat;
    }

    public Map<String, Object> getImages()
    {
        return this.images;
    }

    public ArrayList<Question> getQuestions()
    {
        return this.questions;
    }

    public void downloadData(Context context)
    {
        for (Message e : chat)
        {
            e.downloadSound(context);
        }

        // imageObjects has no setter. It is rebuilt from images on every call to this method.
        imageObjects = new ArrayList<Image>();
        for (Map.Entry<String, Object> entry : images.entrySet())
        {
            Image img = new Image(entry.getValue().toString());
            img.setName(entry.getKey());
            img.download(context);
            imageObjects.add(img);
        }
    }

    /**
     * This is a linear search that returns the first image with an equal name, or null if none
     * matches. imageObjects exists only after downloadData.
     */
    public Image getImageByName(String name)
    {
        for (Image i : imageObjects)
        {
            if (i.getName().equals(name))
                return i;
        }
        return null;
    }

    public boolean isAllQuestionsChecked()
    {
        boolean isAllChecked = true;
        // The loop does not stop early. Any unchecked question makes the result false, and an
        // empty list gives true.
        for (Question e : questions)
        {
            if (!e.isChecked())
                isAllChecked = false;
        }
        return isAllChecked;
    }

    public void addWrongAnswer()
    {
        countWrongAnswers++;
    }

    public float getScore()
    {
        // With 4 questions and 1 wrong answer, the score is 10/4*3 = 7.5.
        int totalQuestions = questions.size();
        return 10.0F / totalQuestions * (totalQuestions - countWrongAnswers);
    }

    /**
     * This removes the message sounds and the Image objects that downloadData created.
     */
    @Override
    public void deleteData(Context context)
    {
        for (Message e : chat)
        {
            e.delete(context);
        }

        for (Image e : imageObjects)
        {
            e.delete(context);
        }
    }
}
