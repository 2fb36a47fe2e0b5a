/*
 * Serializable quiz entry with an id, question and answer content, read-only through getters, plus
 * a nested pair of start and end positions.
 */
package com.calvelia.maniak.calvelia.models;

import java.io.Serializable;

public class Quiz implements Serializable {
    private Integer id;
    private String question;
    private String answer_content;

    public Integer getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public String getAnswer_content() {
        return answer_content;
    }

    /**
     * Being static, it can be created without a Quiz. Its fields have no setters.
     */
    public static class AnswerCoordinate {
        private int startPosition;
        private int endPosition;

        public int getStartPosition() {
            return startPosition;
        }

        public int getEndPosition() {
            return endPosition;
        }
    }
}
