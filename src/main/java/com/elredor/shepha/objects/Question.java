/*
 * Holds a true/false question with its correct answer, the user's answer and a checked flag that
 * can only be set to true.
 */
package com.elredor.shepha.objects;

public class Question {
    private String question;
    private boolean answer;
    private boolean userAnswer;
    private boolean checked = false;

    public void setAnswer(boolean answer) {

        this.answer = answer;
    }

    public void setQuestion(String question) {

        this.question = question;
    }

    public void setChecked() {

        this.checked = true;
    }

    public void setUserAnswer(boolean userAnswer) {
        this.userAnswer = userAnswer;
    }

    public boolean getAnswer() {
        return answer;
    }

    public String getQuestion() {
        return question;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isCorrectAnswer() {
        // userAnswer is false until set, so an unanswered question counts as correct when answer
        // is false.
        return userAnswer == answer;
    }
}
