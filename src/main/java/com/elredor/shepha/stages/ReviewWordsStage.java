/*
 * Builds a vocabulary review session from the user's words to review, shuffled and capped at
 * MAX_WORDS. Wrong answers are matched by vocalized form, flagged on the words, and recorded. They
 * can be joined with "_" for storage and later reapplied from such a list.
 */
package com.elredor.shepha.stages;

import android.content.Context;

import com.elredor.shepha.objects.User;
import com.elredor.shepha.objects.Word;

import java.util.ArrayList;
import java.util.Collections;

public class ReviewWordsStage extends Stage
{
    private final int MAX_WORDS = 20;
    private ArrayList<Word> words;
    private ArrayList<String> wrongWords;

    public ReviewWordsStage(User user)
    {
        this.words = user.getWordsToReview();
        this.wrongWords = new ArrayList<String>();

        // The shuffle reorders, in place, the list that getWordsToReview returned.
        Collections.shuffle(this.words);

        // With 25 words, the first 20 after shuffling are copied into a new list. With 20 words,
        // the list stays whole.
        if (words.size() >= MAX_WORDS)
        {
            this.words = new ArrayList<Word>(words.subList(0, MAX_WORDS));
        }
    }

    public void downloadData(Context context)
    {
        for (Word w : words)
        {
            w.download(context);
        }
    }

    public ArrayList<Word> getWords()
    {
        return words;
    }

    public void setWordReviewedWrong(String vowWord)
    {
        for (Word w : words)
        {
            // Matching is by vocalized form. The word is recorded in wrongWords even when nothing
            // matches.
            if (w.getVow().equals(vowWord))
            {
                w.setReviewedWrong();
            }
        }
        wrongWords.add(vowWord);
    }

    // returns a string containing all wrong answers
    // all words seperated by _
    public String getWrongWordsString()
    {
        String temp = "";
        for (String s : wrongWords)
        {
            temp += s + "_";
        }
        // For example, ["a","b"] builds "a_b_", which is cut to "a_b". An empty list gives "".
        return temp.substring(0, Math.max(0, temp.length() - 1));
    }

    // get wrong answers from a list, and update the words that were answered wrong
    public void setWrongWords(ArrayList<String> wrongWords)
    {
        // This flags the matching words only. wrongWords is left unchanged.
        for (String s : wrongWords)
        {
            for (Word w : this.words)
            {
                if (w.getVow().equals(s))
                {
                    w.setReviewedWrong();
                }
            }
        }
    }
}
