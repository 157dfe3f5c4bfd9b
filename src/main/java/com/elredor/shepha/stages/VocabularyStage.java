package com.elredor.shepha.stages;

import android.content.Context;

import com.elredor.shepha.objects.Word;

import java.util.ArrayList;

public class VocabularyStage extends Stage
{
    private ArrayList<Word> words;
    private int countWrongAnswers;

    public VocabularyStage()
    {
        countWrongAnswers = 0;
    }

    public ArrayList<Word> getWords()
    {
        return words;
    }

    public void setWords(ArrayList<Word> words)
    {
        this.words = words;
    }

    public void addWrongAnswer()
    {
        countWrongAnswers++;
    }

    /**
     * Sets the wrong-answer count directly, replacing any counted so far.
     */
    public void setWrongAnswers(int wrong)
    {
        countWrongAnswers = wrong;
    }

    public int getCountWrongAnswers()
    {
        return countWrongAnswers;
    }

    // Get score fot the stage
    // Each word is worth 2 points (Translation + Gender)
    // Words without gender are worth 1 point (Translation only).
    public float getScore()
    {
        int totalQuestions = words.size();
        // For example, 5 words with 2 neutral ones give 5 + 3 = 8 answers, so 2 wrong answers
        // score 10 / 8 * 6 = 7.5.
        totalQuestions += (words.size() - getCountOfWordsWithoutGender()); // + words with gender

        return 10.0F / totalQuestions * (totalQuestions - countWrongAnswers);
    }

    public int getCountOfWordsWithoutGender()
    {
        int count = 0;
        for (Word w : words)
        {
            if (w.getGenderCode() == Word.NEUTRAL)
                count++;
        }
        return count;
    }


    // download initial data of the stage such as sounds and pictures from the database
    public void downloadData(Context context)
    {
        for (Word w : words)
        {
            w.download(context);
        }
    }

    @Override
    public boolean isStageReady(Context context)
    {
        // Uses isWordReady and stops at the first word not ready. An empty list counts as ready.
        for (Word w : words)
        {
            if (!w.isWordReady(context))
                return false;
        }
        return true;
    }
}
