/*
 * A sentence practice stage. It downloads audio only for sentences that have a sound path, and it
 * scores two marks per sentence against the count of wrong answers.
 */
package com.elredor.shepha.stages;

import android.content.Context;

import com.elredor.shepha.objects.Sentence;

import java.util.ArrayList;

public class PracticeStage extends Stage
{
    private ArrayList<Sentence> sentences;
    private int countWrongAnswers;

    public PracticeStage()
    {
        countWrongAnswers = 0;
    }

    public void setSentences(ArrayList<Sentence> sentences)
    {
        this.sentences = sentences;
    }

    public ArrayList<Sentence> getSentences()
    {
        return this.sentences;
    }

    public void downloadData(Context context)
    {
        for (Sentence s : sentences)
        {
            // Sentences whose path is null or "" are skipped, so they have no downloaded audio.
            if (s.getSound_path() != null && !s.getSound_path().equals(""))
                s.download(context);
        }
    }

    public void addWrongAnswer()
    {
        countWrongAnswers++;
    }

    public float getScore()
    {
        // With 3 sentences there are 6 marks. After 2 wrong answers the score is 10/6*4 ≈ 6.67.
        int totalWords = sentences.size() * 2;
        return 10.0F / totalWords * (totalWords - countWrongAnswers);
    }
}
