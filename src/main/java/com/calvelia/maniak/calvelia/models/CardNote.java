/*
 * Plain record of a note on a card: its own id, the card and annotation ids it belongs to, and a
 * title and body.
 */
package com.calvelia.maniak.calvelia.models;

public class CardNote {
    /**
     * All ids are ints, so an unset one reads as 0 rather than null.
     */
    private int idNote;
    private int idCard;
    private int idAnnotation;
    private String title;
    private String body;

    public CardNote() {
    }

    public int getIdNote() {
        return idNote;
    }

    public void setIdNote(int idNote) {
        this.idNote = idNote;
    }

    public int getIdCard() {
        return idCard;
    }

    public void setIdCard(int idCard) {
        this.idCard = idCard;
    }

    public int getIdAnnotation() {
        return idAnnotation;
    }

    public void setIdAnnotation(int idAnnotation) {
        this.idAnnotation = idAnnotation;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }
}
