/*
 * Plain record of a subcategory: a nullable id, a name, and a card count that defaults to 0.
 */
package com.calvelia.maniak.calvelia.models;

public class Subcategory {
    /**
     * The Integer id stays null until set, unlike numberOfCards.
     */
    private Integer id;
    private String name;
    private int numberOfCards;

    public Subcategory() {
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

    public int getNumberOfCards() {
        return numberOfCards;
    }

    public void setNumberOfCards(int numberOfCards) {
        this.numberOfCards = numberOfCards;
    }
}
