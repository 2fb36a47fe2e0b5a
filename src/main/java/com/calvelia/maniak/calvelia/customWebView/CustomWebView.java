/*
 * Lets a JavaScript-enabled WebView turn a text selection into highlight and note actions, and
 * relays the page's selection events to an OnMakeNote listener. The constructor exposes the view
 * itself to the page script. startActionMode wraps the system's callback so the selection toolbar
 * gains two items, and their visibility follows the latest selectionChanged report. The open
 * ActionMode is kept in a field so later bridge calls can finish or refresh it. setEventListener
 * must be called before the page calls back or a menu item is tapped, since every use of the
 * listener dereferences it directly.
 */
package com.calvelia.maniak.calvelia.customWebView;

import android.content.Context;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.calvelia.maniak.calvelia.interfaces.OnMakeNote;

/**
 * Card page. assets/android.selection.js calls the methods below through the JavaScript interface
 * "TextSelection" (on a background thread); those the screen handles reach the OnMakeNote listener
 * on the UI thread. A text selection's action mode adds Highlight and Note.
 */
public class CustomWebView extends WebView implements TextSelectionControlListener {
    private static final String TAG = "CustomWebView";
    private static final int HIGHLIGHT = 1, NOTE = 2;
    /**
     * Bridge methods post through this so the ActionMode and the listener are only touched on the
     * main thread.
     */
    private final Handler ui = new Handler(Looper.getMainLooper());
    private OnMakeNote listener;
    private ActionMode mode;
    /**
     * selectionChanged sets these from the bridge thread, and they are read when the menu is
     * prepared. Both start true, so both items show until the page reports otherwise.
     */
    private boolean canSave = true, canAddNote = true;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(this, "TextSelection");
    }

    public void setEventListener(OnMakeNote listener) {
        this.listener = listener;
    }

    @Override
    public ActionMode startActionMode(ActionMode.Callback callback, int type) {
        // The wrapper keeps the system's items and behaviour and adds its own. As a Callback2 it
        // can still supply the content rectangle for a floating toolbar.
        return super.startActionMode(new ActionMode.Callback2() {
            @Override
            public boolean onCreateActionMode(ActionMode m, Menu menu) {
                // Kept for endSelectionMode and selectionChanged; onDestroyActionMode clears it.
                mode = m;
                callback.onCreateActionMode(m, menu);
                return onPrepareActionMode(m, menu);
            }

            @Override
            public boolean onPrepareActionMode(ActionMode m, Menu menu) {
                callback.onPrepareActionMode(m, menu);
                // Prepare runs again after every invalidate, so the two items are added only the
                // first time.
                if (menu.findItem(HIGHLIGHT) == null) {
                    menu.add(0, HIGHLIGHT, 0, "Highlight");
                    menu.add(0, NOTE, 0, "Note");
                }
                // Example: readonly false, canSaveSelection true and canAddNote false shows
                // Highlight and hides Note. A readonly selection hides both.
                menu.findItem(HIGHLIGHT).setVisible(canSave);
                menu.findItem(NOTE).setVisible(canAddNote);
                return true;
            }

            @Override
            public boolean onActionItemClicked(ActionMode m, MenuItem item) {
                if (item.getItemId() == HIGHLIGHT) {
                    // The view's tag is spliced in as the first script argument, so it must print
                    // as a valid JavaScript value. A tag of 42 gives recordHighlights(42, 'mark',
                    // ...).
                    loadUrl("javascript:android.selection.recordHighlights(" + getTag() + ", 'mark', '', '[]', 'markIndexCache', 0);");
                } else if (item.getItemId() == NOTE) {
                    // The page answers through getSelectedText(String)
                    listener.getSelectedText();
                } else {
                    // Other items go to the wrapped callback, which decides whether the mode
                    // finishes.
                    return callback.onActionItemClicked(m, item);
                }
                // Finishing runs onDestroyActionMode, which clears mode.
                m.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode m) {
                mode = null;
                callback.onDestroyActionMode(m);
            }

            @Override
            public void onGetContentRect(ActionMode m, View view, Rect outRect) {
                // If the wrapped callback is not a Callback2, the default Callback2 behaviour
                // reports the whole view as the content.
                if (callback instanceof ActionMode.Callback2) {
                    ((ActionMode.Callback2) callback).onGetContentRect(m, view, outRect);
                } else {
                    super.onGetContentRect(m, view, outRect);
                }
            }
        }, type);
    }

    @Override
    @JavascriptInterface
    public void jsLog(String message) {
        Log.d(TAG, message);
    }

    @Override
    @JavascriptInterface
    public void jsError(String message) {
        Log.e(TAG, message);
    }

    /**
     * The WebView opens the selection's action mode itself (startActionMode above).
     */
    @Override
    @JavascriptInterface
    public void startSelectionMode() {
    }

    @Override
    @JavascriptInterface
    public void endSelectionMode() {
        // mode is null when no selection toolbar is open, and the posted call then does nothing.
        ui.post(() -> {
            if (mode != null) mode.finish();
        });
    }

    @Override
    @JavascriptInterface
    public void insertMark(int cardId, int startPos, int endPos, String highlighterType, int creationTime, int noteId) {
        ui.post(() -> listener.insertMark(cardId, startPos, endPos, highlighterType, creationTime, noteId));
    }

    @Override
    @JavascriptInterface
    public void deleteMark(int cardId, String annotationId, String highlighterType) {
        ui.post(() -> listener.deleteMark(cardId, annotationId, highlighterType));
    }

    @Override
    @JavascriptInterface
    public void setContentWidth(float width) {
        // Logged only; the width is not stored.
        Log.d(TAG, "content width " + width);
    }

    @Override
    @JavascriptInterface
    public void getNotesFound(String[] records) {
        ui.post(() -> listener.getNotesFound(records));
    }

    @Override
    @JavascriptInterface
    public void getRange(String startNode, String startOffset, String endNode, String endOffset, String tagName, String text) {
        Log.d(TAG, "range " + startOffset + "-" + endOffset + " " + tagName + ": " + text);
    }

    @Override
    @JavascriptInterface
    public void selectionChanged(String node, String text, boolean selectionIsReadonly, boolean canSaveSelection, boolean canAddNote) {
        // A readonly selection hides both actions, whatever the other two flags say.
        canSave = !selectionIsReadonly && canSaveSelection;
        this.canAddNote = !selectionIsReadonly && canAddNote;
        // invalidate makes the mode call onPrepareActionMode again, which applies the new flags.
        ui.post(() -> {
            if (mode != null) mode.invalidate();
        });
    }

    @Override
    @JavascriptInterface
    public void getSelectedText(String text) {
        ui.post(() -> listener.getSelectedText(text));
    }

    @Override
    @JavascriptInterface
    public void getHtmlCleanup(int id, String html) {
        ui.post(() -> listener.getHtmlCleanup(id, html));
    }
}
