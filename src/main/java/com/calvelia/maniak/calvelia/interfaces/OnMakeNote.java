/*
 * Callback contract for note-taking code: it reports HTML with a Rect and a menu flag, selected
 * text, found notes, and requests to insert, delete or clean up marks on a card.
 */
package com.calvelia.maniak.calvelia.interfaces;

import android.graphics.Rect;

public interface OnMakeNote {
    void onGetHtml(String htmlContent, Rect dimension, boolean wasMenuHidden);
    void insertMark(int cardId, int startPos, int endPos, String highlighterType, int creationTime, int noteId);
    void getHtmlCleanup(int cardId, String htmlContent);
    void deleteMark(int cardId, String annotationId, String highlighterType);
    void getSelectedText();
    void getSelectedText(String text);
    void getNotesFound(String[] notes);
}
