/*
 * Process-wide holder shared by every caller of getInstance, carrying a current category, an int
 * position and a card list.
 */
package com.calvelia.maniak.calvelia.models;

import java.util.List;

public class Globals {
    /**
     * Created eagerly when the class loads; the private constructor keeps it the only instance.
     */
    private static final Globals instance = new Globals();
    private Category category;
    private int position;
    private List<Card> cardList;

    private Globals() {
    }

    public static Globals getInstance() {
        return instance;
    }

    public Category getCategory() {
        return category;
    }

    public void setCategory(Category category) {
        this.category = category;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public List<Card> getCardList() {
        return cardList;
    }

    public void setCardList(List<Card> cardList) {
        this.cardList = cardList;
    }
}
