/*
 * Declares the callbacks an implementer receives for logging, entering and leaving selection mode,
 * adding and removing marks, and reporting selection, range, note and HTML data; it holds no state
 * and fixes no call order.
 */
package com.calvelia.maniak.calvelia.customWebView;

public interface TextSelectionControlListener
{
    void jsLog(String message);
    void jsError(String message);

    void startSelectionMode();
    void endSelectionMode();
    void insertMark(int cardId, int startPos, int endPos, String highlighterType, int creationTime, int noteId);
    /**
     * Removal takes a string annotation id, unlike insertMark's int positions and note id.
     */
    void deleteMark(int cardId, String annotationId, String highlighterType);
    void setContentWidth(float width);
    void getNotesFound(String[] records);
    /**
     * Offsets here are strings, unlike insertMark's int positions.
     */
    void getRange(String startNode, String startOffset, String endNode, String endOffset, String tagName, String text);
    void selectionChanged(String node, String text, boolean selectionIsReadonly, boolean canSaveSelection, boolean canAddNote);
    void getSelectedText(String text);
    void getHtmlCleanup(int id, String html);
}
