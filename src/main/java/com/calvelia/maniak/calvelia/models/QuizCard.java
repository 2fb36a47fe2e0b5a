/*
 * Plain holder linking a card to a quiz: a card id, a quiz id, a confidence value, and the Card
 * object itself. All fields start null, and nothing keeps idCard equal to the stored card's own
 * id.
 */
package com.calvelia.maniak.calvelia.models;

public class QuizCard {
    private Integer idCard;
    private Integer idQuiz;
    private Integer confidence;
    private Card card;

    public QuizCard() {
    }

    public Integer getIdCard() {
        return idCard;
    }

    public void setIdCard(Integer idCard) {
        this.idCard = idCard;
    }

    public Integer getIdQuiz() {
        return idQuiz;
    }

    public void setIdQuiz(Integer idQuiz) {
        this.idQuiz = idQuiz;
    }

    public Integer getConfidence() {
        return confidence;
    }

    public void setConfidence(Integer confidence) {
        this.confidence = confidence;
    }

    public Card getCard() {
        return card;
    }

    public void setCard(Card card) {
        this.card = card;
    }
}
