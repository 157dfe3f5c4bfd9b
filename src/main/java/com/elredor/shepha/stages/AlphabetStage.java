/*
 * A lesson stage built from Letter items. setWords decides whether the stage is a vowels stage.
 * getScore counts two marks per letter against the recorded wrong answers. downloadData starts
 * each letter's media download, and isStageReady reports true only once every letter says it is
 * ready.
 */
package com.elredor.shepha.stages;

import android.content.Context;

import com.google.firebase.firestore.Exclude;
import com.elredor.shepha.objects.Letter;

import java.util.ArrayList;

public class AlphabetStage extends Stage
{
    private ArrayList<Letter> words;
    private int countWrongAnswers;
    private boolean isVowels;

    public AlphabetStage()
    {
        this.words = new ArrayList<Letter>();
        countWrongAnswers = 0;
        // isVowels starts true. setWords can only clear it, never set it back to true.
        isVowels = true;
    }

    public ArrayList<Letter> getWords()
    {
        return words;
    }

    public void setWords(ArrayList<Letter> words)
    {
        // Letters whose eng is null or "" keep the flag true. The first letter with, for example,
        // eng "a" sets it false and ends the loop.
        for (Letter l : words)
        {
            if (l.getEng() != null && !l.getEng().equals(""))
            {
                this.isVowels = false;
                break;
            }
        }
        this.words = words;
    }

    public void addWrongAnswer()
    {
        countWrongAnswers++;
    }

    public void setWrongAnswers(int wrong)
    {
        countWrongAnswers = wrong;
    }

    public int getCountWrongAnswers()
    {
        return countWrongAnswers;
    }

    // get the score of the stage
    public float getScore()
    {
        // With 5 letters, totalWords is 10. After 3 wrong answers the score is 10/10*7 = 7.0.
        int totalWords = words.size() * 2;
        return 10.0F / totalWords * (totalWords - countWrongAnswers);
    }

    // download initial data of the stage such as sounds and pictures from the database
    public void downloadData(Context context)
    {
        for (Letter w : words)
        {
            w.download(context);
        }
    }

    @Override
    public boolean isStageReady(Context context)
    {
        for (Letter l : words)
        {
            if (!l.isReady(context))
                return false;
        }
        return true;
    }

    @Exclude
    public boolean isVowels()
    {
        return this.isVowels;
    }
}
