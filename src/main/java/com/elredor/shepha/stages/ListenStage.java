/*
 * Holds a listening stage's sentences. downloadAllData fetches each sentence that has a non-empty
 * sound path, and isStageReady returns false at the first sentence whose sound exists but is not
 * yet ready. Both methods loop over the list, so setSentences must be called first, or they throw
 * on a null list.
 */
package com.elredor.shepha.stages;

import android.content.Context;

import com.elredor.shepha.objects.Sentence;

import java.util.ArrayList;

public class ListenStage extends Stage
{
    /**
     * This is the same list object that setSentences was given, so later changes the caller makes
     * to it show up here.
     */
    private ArrayList<Sentence> sentences;

    public void setSentences(ArrayList<Sentence> sentences)
    {
        this.sentences = sentences;
    }

    public ArrayList<Sentence> getSentences()
    {
        return this.sentences;
    }

    public void downloadAllData(Context context)
    {
        for (Sentence s : sentences)
        {
            if (s.getSound_path() != null && !s.getSound_path().equals(""))
                s.download(context);
        }
    }

    @Override
    public boolean isStageReady(Context context)
    {
        // Sentences without a sound count as ready. An empty list counts as ready.
        for (Sentence s : sentences)
        {
            if (s.isSoundExists() && !s.getSound().isReady(context))
                return false;
        }
        return true;
    }
}
