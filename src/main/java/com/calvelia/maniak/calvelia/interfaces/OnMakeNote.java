package com.calvelia.maniak.calvelia.interfaces;

import android.graphics.Rect;

public interface OnMakeNote {
    void onGetHtml(String selectedText, Rect dimension, boolean wasMenuHidden);
    void insertMark(int startpos, int endpos, int markType, String color, int index, int containersIndex);
    void getHtmlCleanup(int visibleElement, String visibleElementColor);
    void deleteMark(int markId, String startContainer, String startOffset);
    void getSelectedText();
    void getSelectedText(String text);
    void getNotesFound(String[] notes);
}
