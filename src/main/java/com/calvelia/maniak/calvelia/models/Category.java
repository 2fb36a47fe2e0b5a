/*
 * Serializable data holder for a category: id, owning product id and name, two colours, a mask
 * string, counts of cards, notes, favourites and cards with notes, and three lists of cards. It
 * has no logic; every getter returns the field exactly as last set. The boxed Integer fields stay
 * null until a setter fills them, so any caller that unboxes them must check for null first.
 */
package com.calvelia.maniak.calvelia.models;

import java.io.Serializable;
import java.util.List;

/**
 * Writing a Category through Java serialization also serializes its non-null lists, so each Card
 * in them must be serializable or the write throws NotSerializableException.
 */
public class Category implements Serializable{
    private Integer id;
    /**
     * Lists are stored and returned by reference with no copying, so edits made through a getter
     * change this object's list.
     */
    private List<Card> favoritesList;
    private List <Card> notesList;
    private List <Card> quizCardList;
    private Integer product_id;
    /**
     * Counts are separate fields; nothing here keeps numberOfNotes equal to notesList.size(), for
     * example.
     */
    private Integer numberOfCards;
    private Integer numberOfCardsWithNotes;
    private Integer numberOfFavorites;
    private Integer numberOfNotes;
    private String category_mask;
    private String product;
    private String name;
    private String primary_color;
    private String secondary_color;

    /**
     * Leaves every field null, for filling through setters.
     */
    public Category() {
    }

    /**
     * Sets only the name and primary colour; id, counts and lists remain null.
     */
    public Category(String name, String primary_color) {
        this.name = name;
        this.primary_color = primary_color;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPrimary_color() {
        return primary_color;
    }

    public void setPrimary_color(String primary_color) {
        this.primary_color = primary_color;
    }

    public String getSecondary_color() {
        return secondary_color;
    }

    public void setSecondary_color(String secondary_color) {
        this.secondary_color = secondary_color;
    }

    public String getCategory_mask() {
        return category_mask;
    }

    public void setCategory_mask(String category_mask) {
        this.category_mask = category_mask;
    }

    public Integer getProduct_id() {
        return product_id;
    }

    public void setProduct_id(Integer product_id) {
        this.product_id = product_id;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public Integer getNumberOfCards() {
        return numberOfCards;
    }

    public void setNumberOfCards(Integer numberOfCards) {
        this.numberOfCards = numberOfCards;
    }

    public Integer getNumberOfNotes() {
        return numberOfNotes;
    }

    public void setNumberOfNotes(Integer numberOfNotes) {
        this.numberOfNotes = numberOfNotes;
    }

    public Integer getNumberOfFavorites() {
        return numberOfFavorites;
    }

    public void setNumberOfFavorites(Integer numberOfFavorites) {
        this.numberOfFavorites = numberOfFavorites;
    }

    public Integer getNumberOfCardsWithNotes() {
        return numberOfCardsWithNotes;
    }

    public void setNumberOfCardsWithNotes(Integer numberOfCardsWithNotes) {
        this.numberOfCardsWithNotes = numberOfCardsWithNotes;
    }

    public List<Card> getFavoritesList() {
        return favoritesList;
    }

    public void setFavoritesList(List<Card> favoritesList) {
        this.favoritesList = favoritesList;
    }

    public List<Card> getNotesList() {
        return notesList;
    }

    public void setNotesList(List<Card> notesList) {
        this.notesList = notesList;
    }

    /**
     * Stores the given list as is; a null argument is accepted and later returned by
     * getQuizCardList.
     */
    public void setQuizCardList(List<Card> cardQuizList) {
        this.quizCardList = cardQuizList;
    }

    public List<Card> getQuizCardList() {
        return quizCardList;
    }
}
