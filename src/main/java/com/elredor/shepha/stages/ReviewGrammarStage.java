/*
 * Builds a grammar review session from the user's sentences to review, shuffled and capped at
 * MAX_SENTENCES. setWrong flags the matching sentences and records the English text.
 * getWrongWordsString joins the recorded texts with "_". setWrongWords reapplies the flags from a
 * saved list of English texts.
 */
package com.elredor.shepha.stages;

import android.content.Context;

import com.elredor.shepha.objects.Sentence;
import com.elredor.shepha.objects.User;

import java.util.ArrayList;
import java.util.Collections;

public class ReviewGrammarStage extends Stage
{
    private ArrayList<Sentence> sentences;
    private final int MAX_SENTENCES = 10;
    private ArrayList<String> wrongSentences;


    public ReviewGrammarStage(User user)
    {
        this.sentences = user.getGrammarToReview();
        this.wrongSentences = new ArrayList<String>();

        // The shuffle reorders, in place, the list that getGrammarToReview returned.
        Collections.shuffle(this.sentences);

        // With 14 sentences, the first 10 after shuffling are copied into a new list. With 7
        // sentences, all of them are kept.
        if (sentences.size() >= MAX_SENTENCES)
        {
            this.sentences = new ArrayList<Sentence>(sentences.subList(0, MAX_SENTENCES));
        }
    }

    public ArrayList<Sentence> getSentences()
    {
        return sentences;
    }

    public void downloadData(Context context)
    {
        for (Sentence s : sentences)
        {
            if (s.getSound_path() != null && !s.getSound_path().equals(""))
                s.download(context);
        }
    }

    public void setWrong(Sentence s)
    {
        // Matching is by English text, and every equal sentence is flagged. The text is recorded
        // even when nothing matches, and repeated calls record it again.
        for (Sentence s2 : sentences)
        {
            if (s2.getEng().equals(s.getEng()))
                s2.setWrong();
        }
        wrongSentences.add(s.getEng());
    }

    /**
     * Joins with "_", e.g. ["a", "b"] gives "a_b". With no wrong entry it gives "".
     */
    public String getWrongWordsString()
    {
        StringBuilder sb = new StringBuilder();
        for (String s : wrongSentences)
        {
            sb.append(s);
            sb.append("_");
        }
        return sb.substring(0, Math.max(0, sb.length() - 1));
    }

    /**
     * This sets only the sentence flags. wrongSentences is left unchanged, so getWrongWordsString
     * does not include these texts.
     */
    public void setWrongWords(ArrayList<String> wrongSentences)
    {
        for (String s : wrongSentences)
        {
            for (Sentence s2 : sentences)
            {
                if (s2.getEng().equals(s))
                    s2.setWrong();
            }
        }
    }
}
