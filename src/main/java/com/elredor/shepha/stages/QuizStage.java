/*
 * A quiz stage. A wrong answer is recorded on each Quiz whose question text matches, and the score
 * counts the questions not flagged wrong.
 */
package com.elredor.shepha.stages;

import com.google.firebase.firestore.Exclude;
import com.elredor.shepha.objects.Quiz;

import java.util.ArrayList;

public class QuizStage extends Stage
{
    private ArrayList<Quiz> questions;

    public ArrayList<Quiz> getQuestions()
    {
        return questions;
    }

    public void setQuestions(ArrayList<Quiz> questions)
    {
        this.questions = questions;
    }

    public void setWrongAnswer(Quiz question)
    {
        // Matching is by question text, so every entry with the same text gets flagged.
        for (Quiz q : questions)
        {
            if (q.getQuestion().equals(question.getQuestion()))
                q.setWrongAnswer();
        }
    }

    @Exclude
    public float getScore()
    {
        int countCorrect = 0;
        for (Quiz q : questions)
        {
            if (!q.isWrong())
                countCorrect++;
        }
        // With 8 questions of which 6 are not wrong, the score is 10/8*6 = 7.5. @Exclude keeps
        // this computed value out of Firestore.
        return 10.0F / questions.size() * countCorrect;
    }
}
