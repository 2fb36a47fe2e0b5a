package com.calvelia.maniak.calvelia.customWebView;

public interface TextSelectionControlListener
{
    void jsLog(String message);
    void jsError(String message);

    void startSelectionMode();
    void endSelectionMode();
    /**
     * Note the order: start pair, then tag, then end pair; implementations must keep this order.
     */
    void insertMark(int id, int start, int offsetStart, String tag, int end, int offsetEnd);
    void deleteMark(int id, String node, String offsets);
    void setContentWidth(float width);
    void getNotesFound(String[] records);
    /**
     * Offsets here are strings, not ints as in insertMark.
     */
    void getRange(String startNode, String startOffset, String endNode, String endOffset, String tagName, String text);
    void selectionChanged(String node, String text, boolean selectionIsReadonly, boolean canSaveSelection, boolean canAddNote);
    void getSelectedText(String text);
    void getHtmlCleanup(int id, String html);
}
