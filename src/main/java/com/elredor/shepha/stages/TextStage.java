/*
 * A reading stage with a title, a text and its comprehension questions. It counts wrong answers
 * and scores the stage out of 10.
 */
package com.elredor.shepha.stages;

import com.elredor.shepha.objects.Question;

import java.util.ArrayList;

public class TextStage extends Stage
{
    private String title;
    private String text;
    private ArrayList<Question> questions;
    private int countWrongAnswers;

    public TextStage()
    {
        countWrongAnswers = 0;
    }

    public String getText()
    {
        return text;
    }

    public String getTitle()
    {
        return title;
    }

    public ArrayList<Question> getQuestions()
    {
        return questions;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setQuestions(ArrayList<Question> questions)
    {
        this.questions = questions;
    }


    public boolean isAllQuestionsChecked()
    {
        boolean isAllChecked = true;
        // The result is true only when every question is checked. An empty list gives true.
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
        int totalQuestions = questions.size();
        // With 5 questions and 2 wrong answers, the score is 10/5*3 = 6.0.
        return 10.0F / totalQuestions * (totalQuestions - countWrongAnswers);
    }
}
