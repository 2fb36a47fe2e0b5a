/*
 * Tests the card reader's notes bottom sheet, its in-text highlights and notes, and read-aloud.
 * The page's JavaScript does not run under Robolectric, so the tests play the page themselves.
 * They call the CustomWebView bridge methods the script would call (getSelectedText, insertMark,
 * deleteMark, getNotesFound, getHtmlCleanup) and check the javascript: URLs the app loads in
 * reply. Database effects are read back as compact strings through SQL. setUp opens card 2 from
 * its subcategory list, with the web view found by that card id.
 */
package com.calvelia.maniak.calvelia.card;

import static android.os.Looper.getMainLooper;
import static com.calvelia.maniak.calvelia.AppTestSupport.query;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.speech.tts.TextToSpeech;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.AppTestSupport;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.customWebView.CustomWebView;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Card;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CardNotesTest {
    private ActivityController<CardDetailActivity> controller;
    private CardDetailActivity activity;
    private CustomWebView wv;

    /** Stands in for the device player's playback parameters, which ShadowMediaPlayer leaves null. */
    @Implements(MediaPlayer.class)
    public static class PlayerWithParams extends ShadowMediaPlayer {
        private PlaybackParams params = new PlaybackParams();

        @Implementation
        protected PlaybackParams getPlaybackParams() { return params; }

        @Implementation
        protected void setPlaybackParams(PlaybackParams params) { this.params = params; }
    }

    @Before
    public void setUp() throws Exception {
        AppTestSupport.setUp();
        AppTestSupport.sync();
        // Card 2 "Planets" opened from its subcategory in the product browser
        Context ctx = AppTestSupport.context();
        // The card is fetched with the same lookup a browser tap uses, so it carries what the
        // reader expects from an opened card.
        Card card = new DBAccess(ctx).getCards(1, 1, 2, "").get(0);
        Intent intent = new Intent(ctx, CardDetailActivity.class).putExtra("categoryId", 1).putExtra("card", card)
                .putExtra("sParent", ctx.getString(R.string.subcategories_list_adapter));
        controller = Robolectric.buildActivity(CardDetailActivity.class, intent).setup();
        activity = controller.get();
        // The pages tag their web view with the card id, so the tag 2 finds card 2's page.
        wv = ((ViewPager) activity.findViewById(R.id.vp_slider_card_detail)).findViewWithTag(2);
    }

    /** Runs what was posted and lets the bottom sheet settle. */
    private static void settle() {
        // One second of looper time, enough for posted work and the bottom sheet's animation.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private void click(int id) {
        press(id);
        settle();
    }

    /** A click with no time passing (the player would play to its end). */
    private void press(int id) { activity.findViewById(id).performClick(); }

    private void type(int id, String text) { ((EditText) activity.findViewById(id)).setText(text); }

    private String text(int id) { return ((TextView) activity.findViewById(id)).getText().toString(); }

    private boolean shown(int id) { return activity.findViewById(id).getVisibility() == View.VISIBLE; }

    /**
     * The last URL loaded into the page, i.e. the app's latest call into the page's script.
     */
    private String script() { return shadowOf(wv).getLastLoadedUrl(); }

    private static String notes() {
        // Each note as title:body:idAnnotation joined by "|", with 0 for a note without a
        // highlight; group_concat is NULL on no rows, so ifnull turns it into "".
        return query("SELECT ifnull(group_concat(title || ':' || body || ':' || idAnnotation, '|'), '') FROM tblCardNote");
    }

    private static String marks() {
        // Each annotation as id:type:idCardNote, with "-" for a highlight that has no note.
        return query("SELECT ifnull(group_concat(idAnnotation || ':' || type || ':' || ifnull(idCardNote, '-'), '|'), '') FROM tblAnnotations");
    }

    /** Opens the action mode of a text selection in the page and taps its item i (0 Highlight, 1 Note). */
    private void selectionAction(int i) {
        // The callback accepts the mode, and the menu used is the one returned, with the web
        // view's own items at 0 (Highlight) and 1 (Note).
        Menu menu = wv.startActionMode(new ActionMode.Callback() {
            public boolean onCreateActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onPrepareActionMode(ActionMode m, Menu menu) { return true; }
            public boolean onActionItemClicked(ActionMode m, MenuItem item) { return false; }
            public void onDestroyActionMode(ActionMode m) { }
        }, ActionMode.TYPE_FLOATING).getMenu();
        menu.performIdentifierAction(menu.getItem(i).getItemId(), 0);
        settle();
    }

    /** A note on selected text: the page hands over the text, Save, the page records the note's highlight. */
    private void noteOnSelection(String selection, String body, int start, int noteId) {
        // The page's reply to getSelectedText carries the selection, which becomes the note's
        // title.
        wv.getSelectedText(selection);
        settle();
        type(R.id.et_body, body);
        click(R.id.btn_save);
        // The page reports the new highlight: "reflected light" (15 chars) at 40 spans 40 to 55,
        // tied to the given note index.
        wv.insertMark(2, start, start + selection.length(), "note", 0, noteId);
        settle();
    }

    /** Swipes the row left and taps its Delete. */
    private static void swipeDelete(ListView list, int row) {
        View v = list.getChildAt(row);
        float y = v.getTop() + v.getHeight() / 2f;
        // The gesture runs from 10 px inside the right edge to x=10 at the row's middle height.
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, list.getWidth() - 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, y, 0));
        ((ViewGroup) v).getChildAt(1).performClick();
        settle();
    }

    @Test
    public void notesSheet() {
        click(R.id.ib_notes);
        assertTrue(shown(R.id.bs_empty_note) && shown(R.id.btn_add));
        click(R.id.btn_add);
        type(R.id.et_title, "Moons");
        type(R.id.et_body, "  ");
        click(R.id.btn_save);
        // A body of only spaces is not saved, and the add form stays open.
        assertEquals("", notes());
        assertTrue(shown(R.id.bs_add_note));
        type(R.id.et_body, "Mars has two");
        click(R.id.btn_save);
        noteOnSelection("reflected light", "Like the Moon", 40, 2);
        // The plain note has idAnnotation 0; the selection note gets 1, the id of its highlight.
        assertEquals("Moons:Mars has two:0|reflected light:Like the Moon:1", notes());

        click(R.id.ib_notes);
        ListView list = activity.findViewById(R.id.smlv_notes);
        assertTrue(shown(R.id.bs_list_note));
        assertEquals(2, list.getAdapter().getCount());
        // Tapping a list item loads that note into the form, and Edit then updates it in place.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertEquals("Moons", text(R.id.et_title));
        type(R.id.et_body, "Phobos and Deimos");
        click(R.id.btn_edit);
        assertEquals("Moons:Phobos and Deimos:0|reflected light:Like the Moon:1", notes());

        click(R.id.ib_notes);
        swipeDelete(list, 1);
        // Deleting a highlighted note first asks the page to drop its mark; the note and
        // annotation rows go only when the page replies with deleteMark.
        assertTrue(script().startsWith("javascript:android.selection.deleteNote(2, '1', "));
        wv.deleteMark(2, "1", "note");
        settle();
        assertEquals("Moons:Phobos and Deimos:0", notes());
        assertEquals("", marks());
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void highlightsAndNotesInText() {
        shadowOf(wv).getWebViewClient().onPageFinished(wv, "file:///android_asset/");
        // Once the page finishes loading, the reader sends the card's highlights; a card without
        // any gets '[]'.
        assertEquals("javascript: android.selection.loadHighlights('[]');", script());
        wv.getHtmlCleanup(2, "<h3>Planets</h3><p>A planet moves around a star.</p>");
        settle();
        assertEquals("1 <h3>Planets</h3><p>A planet moves around a star.</p>",
                query("SELECT cleaned || ' ' || content FROM tblCards WHERE id = 2"));

        selectionAction(0);
        assertTrue(script().startsWith("javascript:android.selection.recordHighlights(2, 'mark', "));
        wv.insertMark(2, 3, 9, "mark", 0, 0);
        settle();
        assertEquals("1:mark:-", marks());
        assertTrue(script().startsWith("javascript: android.selection.reloadHTML('2', ") && script().contains("mk\\u002d1"));

        selectionAction(1);
        assertEquals("javascript:android.selection.getSelectedText();", script());
        wv.getSelectedText("reflected light");
        settle();
        assertEquals("reflected light", text(R.id.et_title));
        type(R.id.et_body, "Like the Moon");
        click(R.id.btn_save);
        assertTrue(script().startsWith("javascript:android.selection.recordHighlights(2, 'note', '2', "));
        // Save asks the page to record the note's highlight, ending with noteIndexCache '1'; the
        // page's reply passes back that same index, 1.
        assertTrue(script().endsWith("'noteIndexCache', '1');"));
        wv.insertMark(2, 40, 54, "note", 0, 1);
        settle();
        selectionAction(1);
        noteOnSelection("a star", "Not a planet", 20, 2);
        assertEquals("reflected light:Like the Moon:2|a star:Not a planet:3", notes());
        // Annotation 2 belongs to note index 1 and annotation 3 to index 2, while the plain mark 1
        // has no note.
        assertEquals("1:mark:-|2:note:1|3:note:2", marks());

        // A tap on the first note's highlight opens that note, and Edit updates it
        wv.getNotesFound(new String[]{"2"});
        settle();
        assertEquals("reflected light", text(R.id.et_title));
        assertEquals("Like the Moon", text(R.id.et_body));
        type(R.id.et_body, "Shines by reflected light");
        click(R.id.btn_edit);
        assertEquals("reflected light:Shines by reflected light:2|a star:Not a planet:3", notes());

        // A tap on the mark removes it
        wv.deleteMark(2, "mk-1", "mark");
        settle();
        assertEquals("2:note:1|3:note:2", marks());
        // Removing the mark reloads the page with no "mk" ids left.
        assertFalse(script().contains("mk"));
    }

    @Test
    public void cancelledNoteGivesItsIdsToNoOtherNote() {
        noteOnSelection("reflected light", "Like the Moon", 40, 1);
        // Its highlight tapped, then Cancel; then a plain note
        wv.getNotesFound(new String[]{"1"});
        settle();
        click(R.id.btn_cancel);
        click(R.id.ib_notes);
        assertTrue(shown(R.id.bs_list_note));
        click(R.id.btn_add);
        type(R.id.et_body, "Plain");
        click(R.id.btn_save);
        assertEquals("reflected light:Like the Moon:1|:Plain:0", notes());
        // After the Cancel, the latest script still carries noteIndexCache '2', so index 1 stays
        // with the first note.
        assertTrue(script().endsWith("'noteIndexCache', '2');"));
    }

    @Test
    @Config(shadows = PlayerWithParams.class)
    public void readAloud() {
        // The activity's own engine is the last TextToSpeech created.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        View play = activity.findViewById(R.id.ib_play);
        // An engine without US English synthesizes nothing
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        // Without US English available, init succeeds but nothing is synthesized.
        assertNull(shadowOf(tts).getLastSynthesizeToFileText());
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        assertEquals("cp_speech.wav", shadowOf(tts).getLastSynthesizeToFile().getName());
        assertTrue(shadowOf(tts).getLastSynthesizeToFileText().contains("A planet moves around a star"));
        // Play stays disabled until the synthesis finishes.
        assertFalse(play.isEnabled());
        // A page turned before the first synthesis is done has its own card synthesized
        ViewPager pager = activity.findViewById(R.id.vp_slider_card_detail);
        pager.setCurrentItem(0);
        // Turning to item 0 before completion synthesizes that page's card instead.
        assertTrue(shadowOf(tts).getLastSynthesizeToFileText().contains("ball of hot gas"));
        pager.setCurrentItem(1);
        // Completion of the utterance is what enables Play.
        shadowOf(tts).getUtteranceProgressListener().onDone("");
        assertTrue(play.isEnabled());

        press(R.id.ib_play);
        // The player is read from the activity's private "mediaPlayer" field by reflection.
        MediaPlayer player = ReflectionHelpers.getField(activity, "mediaPlayer");
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        assertTrue(shown(R.id.cl_speech_menu));
        assertEquals("1.0x", text(R.id.tv_speed));
        // The presses overshoot on purpose: speed stops at 2.0x and 0.5x, and the button at that
        // limit is disabled.
        for (int i = 0; i < 5; i++) press(R.id.ib_plus);
        assertEquals("2.0x", text(R.id.tv_speed));
        assertFalse(activity.findViewById(R.id.ib_plus).isEnabled());
        for (int i = 0; i < 7; i++) press(R.id.ib_min);
        assertEquals("0.5x", text(R.id.tv_speed));
        assertEquals(0.5f, player.getPlaybackParams().getSpeed(), 0);
        // The final speed is applied to the player and also kept in preferences as
        // "mediaPlayerSpeed".
        assertEquals(0.5f, activity.getSharedPreferences("preferenceFile", 0).getFloat("mediaPlayerSpeed", 0), 0);
        assertFalse(activity.findViewById(R.id.ib_min).isEnabled());

        press(R.id.ib_stop);
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        assertTrue(shown(R.id.ib_play_s) && !shown(R.id.ib_stop));
        press(R.id.ib_play_s);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
        press(R.id.ib_close_s);
        shadowOf(getMainLooper()).idle();
        assertEquals(ShadowMediaPlayer.State.PAUSED, shadowOf(player).getState());
        // Close pauses, rewinds to 0 and hides the speech menu.
        assertEquals(0, player.getCurrentPosition());
        assertFalse(shown(R.id.cl_speech_menu));
        // The next page's card is synthesized in its turn
        pager.setCurrentItem(2);
        assertTrue(shadowOf(tts).getLastSynthesizeToFileText().contains("evening star is often a planet"));
        // A page turn stops the player and disables Play until the new card's synthesis is done.
        assertEquals(ShadowMediaPlayer.State.STOPPED, shadowOf(player).getState());
        assertFalse(play.isEnabled());
        controller.destroy();
        // Destroying the activity shuts the engine down.
        assertTrue(shadowOf(tts).isShutdown());
    }
}
