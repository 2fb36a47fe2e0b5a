/*
 * Plain record of one annotation on a card: the card and note ids it links, the start and end
 * positions of the marked span, and its type string.
 */
package com.calvelia.maniak.calvelia.models;

public class CardAnnotation {
    private int idCard;
    private int idCardNote;
    /**
     * Nothing checks that startPosition is at or below endPosition, and both read 0 on a new
     * object.
     */
    private int startPosition;
    private int endPosition;
    private String type;

    public CardAnnotation() {
    }

    public int getIdCard() {
        return idCard;
    }

    public void setIdCard(int idCard) {
        this.idCard = idCard;
    }

    public int getIdCardNote() {
        return idCardNote;
    }

    public void setIdCardNote(int idCardNote) {
        this.idCardNote = idCardNote;
    }

    public int getStartPosition() {
        return startPosition;
    }

    public void setStartPosition(int startPosition) {
        this.startPosition = startPosition;
    }

    public int getEndPosition() {
        return endPosition;
    }

    public void setEndPosition(int endPosition) {
        this.endPosition = endPosition;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
