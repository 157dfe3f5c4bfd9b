/*
 * Holds a multiple-choice question whose correct answer is taken from the list given to
 * setAnswers, plus a flag marking it answered wrongly that can be set but never cleared.
 */
package com.elredor.shepha.objects;

import com.google.firebase.firestore.Exclude;

import java.util.ArrayList;

public class Quiz {
    private String question;
    private ArrayList<String> answers;
    private String goodAnswer;
    private boolean isWrong = false;

    public String getQuestion() {
        return question;
    }

    public ArrayList<String> getAnswers() {
        return answers;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public void setAnswers(ArrayList<String> answers) {
        // the first answer in the list is the correct one
        if (answers != null && answers.size() != 0) {
            goodAnswer = answers.get(0);
        } else {
            // A null or empty list stores an empty goodAnswer.
            goodAnswer = "";
        }
        this.answers = answers;
    }

    @Exclude
    public boolean isGoodAnswer(String answer) {
        // Exact, case-sensitive match; answer must not be null.
        return answer.equals(goodAnswer);
    }

    public void setWrongAnswer() {
        isWrong = true;
    }

    @Exclude
    public boolean isWrong() {
        return isWrong;
    }
}
