package com.bridania.master.trivia.model;

import java.util.ArrayList;
import java.util.List;

/**
 * One trivia question with its answers; correctIndex is the position of the right answer.
 */
public class Question {
    public String text;
    public long correctIndex;
    public List<Answer> answers = new ArrayList<>();

    public static class Answer {
        public String text;

        public Answer(String text) {
            this.text = text;
        }
    }
}
