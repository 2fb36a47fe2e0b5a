/*
 * Serializable data holder for one card: its text, numbering, category links, quizzes, and reader
 * state such as favourite, last-read time, note count and confidence. Everything is exposed
 * through plain getters and setters.
 */
package com.calvelia.maniak.calvelia.models;

import java.io.Serializable;
import java.util.List;

/**
 * Serialising a Card also writes its quizzes, category and product, so Quiz, Category and Product
 * must be Serializable whenever those fields are set.
 */
public class Card implements Serializable {
    /**
     * Integer fields may be null, while int fields default to zero. An unset card_number or
     * questionId therefore reads as 0 rather than absent.
     */
    private Integer id;
    private String title;
    private String content;
    private int card_number;
    /**
     * category_id, subcategory_id and quizzes have getters but no setters. Only field-level
     * filling, such as Gson's reflection, gives them values; otherwise they read as null.
     */
    private Integer category_id;
    private Integer subcategory_id;
    private List<Quiz> quizzes;
    private boolean favorite;
    private boolean cleaned;
    /**
     * Kept as text, so ordering or age checks need parsing first.
     */
    private String lastRead;
    private int numberOfNotes;
    private Integer confidence;
    private int questionId;
    private String question;
    private String subcategory;
    /**
     * A full Category object and a bare category_id are both kept, and nothing here keeps them in
     * agreement.
     */
    private Category category;
    private Product product;

    public Card() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getCard_number() {
        return card_number;
    }

    public void setCard_number(int card_number) {
        this.card_number = card_number;
    }

    public Integer getCategory_id() {
        return category_id;
    }

    public Integer getSubcategory_id() {
        return subcategory_id;
    }

    public List<Quiz> getQuizzes() {
        return quizzes;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public boolean isCleaned() {
        return cleaned;
    }

    public void setCleaned(boolean cleaned) {
        this.cleaned = cleaned;
    }

    public String getLastRead() {
        return lastRead;
    }

    public void setLastRead(String lastRead) {
        this.lastRead = lastRead;
    }

    public int getNumberOfNotes() {
        return numberOfNotes;
    }

    public void setNumberOfNotes(int numberOfNotes) {
        this.numberOfNotes = numberOfNotes;
    }

    public Integer getConfidence() {
        return confidence;
    }

    public void setConfidence(Integer confidence) {
        this.confidence = confidence;
    }

    public int getQuestionId() {
        return questionId;
    }

    public void setQuestionId(int questionId) {
        this.questionId = questionId;
    }

    public String getQuestion() {
        return question;
    }

    public void setQuestion(String question) {
        this.question = question;
    }

    public String getSubcategory() {
        return subcategory;
    }

    public void setSubcategory(String subcategory) {
        this.subcategory = subcategory;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public Product getProduct() {
        return product;
    }

    public void setProduct(Product product) {
        this.product = product;
    }
}
