/*
 * Shows a swipeable pager of cards and lets the user star each card, write notes tied to text
 * highlights in a bottom sheet, change font size and light or gray theme, and hear the card read
 * aloud. onCreate wires the toolbars and settings panel, then init reads the intent to pick the
 * card list and start index, and setTheme builds the pager and notes adapters. Text-to-speech
 * reports through onInit, which leads to setToSpeech. setToSpeech synthesizes the card into a WAV
 * file, and when synthesis finishes a MediaPlayer is prepared and the play button is enabled.
 * Every page change goes through canAccess, which either refreshes the per-card state or sends the
 * user to the purchase flow. The note fields idNote, idAnnotation, mIsNote and mIsNoteFound are
 * set by the web view callbacks and the buttons, and they are read when the sheet expands or a
 * note is saved.
 */
package com.calvelia.maniak.calvelia.card;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.viewpager.widget.ViewPager;

import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.customWebView.CustomWebView;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.interfaces.OnMakeNote;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.CardAnnotation;
import com.calvelia.maniak.calvelia.models.CardNote;
import com.calvelia.maniak.calvelia.models.Globals;
import com.calvelia.maniak.calvelia.services.Sync;
import com.calvelia.maniak.calvelia.utils.Methods;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.CURRENT_FONT_SIZE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.CURRENT_SPEED;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.CURRENT_TITLE_FONT_SIZE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.DARK_CARD_STYLE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.FONT_SIZE_DOWN;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.FONT_SIZE_UP;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.LIGHT_CARD_STYLE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.MAX_FONT_SIZE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.MAX_SPEED;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.MIN_FONT_SIZE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.MIN_SPEED;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.QUESTION_STYLE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.SPEED_DEFAULT;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.SPEED_DOWN;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.SPEED_UP;

/**
 * Implements OnInitListener so the TextToSpeech built in onCreate reports its start-up result to
 * onInit.
 */
public class CardDetailActivity extends AppCompatActivity implements TextToSpeech.OnInitListener {

    /**
     * File name joined to the app's external Downloads directory in createFile; each card is
     * synthesized into this same file, so a new card overwrites the previous audio.
     */
    private static final String path = "/cp_speech.wav";
    // <------------------------------------------  CLASS MODELS
    private Holder holder;
    private DBAccess dbAccess;
    private Methods methods;
    /**
     * The card on screen; it starts as the "card" intent extra and is replaced by the cardList
     * entry on each page selection.
     */
    private Card card;
    private Sync sync;

    // <------------------------------------------  CLASS ADAPTERS
    private CardDetailPagerAdapter paCardDetail;
    /**
     * Rebuilt by showCardNotes over the shared cardNoteList, so getCardNotes refills that list in
     * place and a notifyDataSetChanged call is enough to refresh it.
     */
    private NotesListAdapter laNotes;

    // <------------------------------------------  CLASS MODEL LISTS
    private List<CardNote> cardNoteList = new ArrayList<>();

    /**
     * Cards shown in the pager, chosen by setList from the launching screen; index is the position
     * of the current card in it.
     */
    private List<Card> cardList;

    /**
     * Id of the note being edited, or the id reserved for a new note as the last stored note id
     * plus one.
     */
    private int idNote = 0;
    /**
     * Highlight linked to the note in progress; 0 means none, as for a plain note or after a save
     * or cancel.
     */
    private int idAnnotation = 0;
    /**
     * Text selected in the web view, used as the suggested title when the add panel opens.
     */
    private String mSelectedText = "";
    /**
     * Set when a selection asks for a new note, so the next expansion of the sheet opens the add
     * panel.
     */
    private boolean mIsNote = false;
    /**
     * Set when the web view reports a tap on an existing note, so the next expansion opens that
     * note for editing.
     */
    private boolean mIsNoteFound = false;

    // <------------------------------------------  CLASS VARIABLES
    private Animation open_anim, close_anim;
    /**
     * Names the launching screen; setList compares it with string resources to choose the card
     * source, and it is also passed to the pager adapter.
     */
    private String sParent;
    /**
     * style comes from the intent, with QUESTION_STYLE as the default, and is handed unchanged to
     * the pager adapter.
     */
    private int index, style;
    /**
     * Values in use by the pager adapter; setTheme and the font controls change them and then call
     * showCards to rebuild the pages.
     */
    private int textColor, fontSize, titleFontSize;
    /**
     * Theme text color as "#" plus hex with the alpha byte masked off, so white becomes "#ffffff".
     */
    private String textColorString;
    /**
     * Drives the notes sheet; the callback set in init shows the main toolbar on collapse and
     * picks a notes panel on expansion.
     */
    private BottomSheetBehavior bsBehavior;

    /**
     * Result code handed to onInit; setToSpeech reads it each time to decide whether to
     * synthesize.
     */
    private int status;
    private TextToSpeech toSpeech;
    private File file;
    /**
     * Plays the synthesized file; it stays null until the first synthesis completes and is
     * replaced for every later card.
     */
    private MediaPlayer mediaPlayer;

    // <------------------------------------------  FUNCTIONS
    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // Layout holding the pager, both toolbars, the settings and speech menus and the notes
        // sheet.
        setContentView(R.layout.slider_card_detail);
        // Get elements
        holder = new Holder();
        // Create animation
        close_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_close);
        open_anim = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.fab_open);
        // The toolbars and settings menu fill the Holder fields that init and setTheme use, so
        // these calls must come first.
        setToolbar();
        setBottomToolbar();
        setSettingsMenu();
        init();
        // Built after init so that card is already set when onInit calls setToSpeech.
        toSpeech = new TextToSpeech(this, this);
        // Font sizes must be loaded before setTheme, whose showCards passes them to the pager
        // adapter.
        getFontSize();
        setTheme();
    }

    /**
     * Reads the stored body and title sizes and falls back to the default constants when none were
     * saved.
     */
    private void getFontSize() {
        SharedPreferences sp = getSharedPreferences("preferenceFile", MODE_PRIVATE);
        fontSize = sp.getInt("fontSize", CURRENT_FONT_SIZE);
        titleFontSize = sp.getInt("titleFontSize", CURRENT_TITLE_FONT_SIZE);
    }

    private void init() {
        // Database helper shared by every note, mark, favorite and last-read call in this
        // activity.
        dbAccess = new DBAccess(getApplicationContext());
        methods = new Methods();
        // Used by canAccess to decide whether the current card may be opened.
        sync = new Sync(getApplicationContext(), CardDetailActivity.this);
        // set cards
        setProperties();
        // ViewPager SliderCard Detail
        holder.vpSliderCardDetail = findViewById(R.id.vp_slider_card_detail);
        // Swipes change the current card; the pager's own position is the source of index.
        holder.vpSliderCardDetail.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageSelected(int i) {
                // index and card are updated before canAccess because it checks and refreshes the
                // new card; false means the page has already moved.
                index = i;
                card = cardList.get(index);
                canAccess(false);
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });
        // Bottom Sheet Notes
        holder.clEmptyNote = findViewById(R.id.bs_empty_note);
        holder.clListNote = findViewById(R.id.bs_list_note);
        holder.clAddNote = findViewById(R.id.bs_add_note);
        // Play stays disabled until initializeMediaPlayer has prepared a player for the card's
        // audio; canAccess disables it again on every card change.
        holder.ibPlay = holder.bottomToolbar.findViewById(R.id.ib_play);
        // Play disabled
        holder.ibPlay.setEnabled(false);
        holder.ibPlay.setClickable(false);
        holder.tvTitleList = findViewById(R.id.tv_title_list);
        holder.tvTitleEmpty = findViewById(R.id.tv_title_empty);
        holder.tvTitleAdd = findViewById(R.id.tv_title_add);
        holder.tvNoNotes = findViewById(R.id.tv_no_notes);
        holder.tvNotesAppear = findViewById(R.id.tv_notes_appear);
        holder.vLine = findViewById(R.id.v_line);
        // The separator takes the category's primary color; Color.parseColor throws on a string it
        // cannot parse.
        holder.vLine.setBackgroundColor(Color.parseColor(card.getCategory().getPrimary_color()));
        holder.etTitle = findViewById(R.id.et_title);
        holder.etBody = findViewById(R.id.et_body);
        holder.bsCard = findViewById(R.id.bs_card);
        // The callback below reads bsBehavior.getState() rather than its state argument.
        bsBehavior = BottomSheetBehavior.from(holder.bsCard);
        bsBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int i) {
                switch (bsBehavior.getState()) {
                    case BottomSheetBehavior.STATE_COLLAPSED:
                        // A collapsed sheet brings back the main toolbar buttons.
                        showToolbar();
                        break;
                    case BottomSheetBehavior.STATE_EXPANDED:
                        // An expanded sheet reloads the notes and chooses which panel to show.
                        showListOrEmpty();
                        break;
                }
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });
        // Swipe list of the current card's notes; showCardNotes sets its adapter and its delete
        // menu.
        holder.smlvNotes = findViewById(R.id.smlv_notes);
        // Tapping a note loads its title, body and id into the editor, and showEditNote makes Edit
        // the save action, so the note is updated and not inserted.
        holder.smlvNotes.setOnItemClickListener((parent, view, position, id) -> {
            holder.etTitle.setText(cardNoteList.get(position).getTitle());
            holder.etBody.setText(cardNoteList.get(position).getBody());
            idNote = cardNoteList.get(position).getIdNote();
            showEditNote();
        });
        // Marks the first card as read and loads its notes before setTheme attaches the notes
        // adapter.
        setLastRead();
        getCardNotes();

    }

    /**
     * isNext is true from the next button, which checks the current card and then advances; false
     * comes from a page selection, where the page has already moved. For example, a swipe from
     * page 3 to a locked page 4 moves the pager back to 3 and opens the purchase flow for card 4's
     * product.
     */
    private void canAccess(boolean isNext) {
        try {
            // If access is granted, the favorite tint, last-read time, notes and audio are
            // refreshed for this card.
            if (sync.canAccess(card)) {
                checkIsFavorite();
                setLastRead();
                getCardNotes();
                if (isNext) {
                    // Advancing fires onPageSelected, which runs canAccess(false) again for the
                    // card that comes into view.
                    holder.vpSliderCardDetail.setCurrentItem(holder.vpSliderCardDetail.getCurrentItem() + 1);
                }
                // ibPlayS, ibStop and clSpeechMenu are found only in setSpeechMenu, after
                // text-to-speech initialized. mediaPlayer stays null until the first synthesis
                // finishes. Until then they are skipped, and the new card is still synthesized.
                if (holder.clSpeechMenu != null) {
                    holder.ibPlayS.setVisibility(View.GONE);
                    holder.ibStop.setVisibility(View.VISIBLE);
                    holder.clSpeechMenu.setAnimation(close_anim);
                }
                // The new card's audio has not been synthesized yet, so play is turned off and the
                // old playback is stopped.
                holder.ibPlay.setEnabled(false);
                if (mediaPlayer != null) mediaPlayer.stop();
                showToolbar();
                // Starts synthesis of this card's text; play is re-enabled once
                // initializeMediaPlayer succeeds.
                setToSpeech();
            } else {
                if (!isNext) {
                    // Undoes the swipe; setCurrentItem fires onPageSelected again for the previous
                    // card.
                    holder.vpSliderCardDetail.setCurrentItem(holder.vpSliderCardDetail.getCurrentItem() - 1);
                }
                // Sends the user to buy the product that contains the locked card.
                Methods.redirectToPurchaseContent(getApplicationContext(), card.getProduct());
            }
            // Runs on both branches, so the separator color follows whatever card is current.
            holder.vLine.setBackgroundColor(Color.parseColor(card.getCategory().getPrimary_color()));
        } catch (Exception e) {
            // Any failure in the steps above is only logged, and the screen keeps whatever state
            // it had reached.
            Log.e("cardDetailActivityErr", e.toString());
        }
    }

    /**
     * The "card" extra must be present, because init and the later steps dereference card straight
     * away.
     */
    private void setProperties() {
        Intent intent = getIntent();
        sParent = intent.getStringExtra("sParent");
        card = (Card) intent.getSerializableExtra("card");
        style = intent.getIntExtra("style", QUESTION_STYLE);
        setList(intent);
    }

    /**
     * Favorites are tinted yellowDark; other cards get white on the gray theme and colorPrimary on
     * the light one. setTheme calls this after swapping the icon, because the tint applies to the
     * drawable in place.
     */
    private void checkIsFavorite() {
        if (card.isFavorite()) {
            DrawableCompat.setTint(holder.ibFavorite.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.yellowDark));
        } else {
            if (getCurrentTheme() == DARK_CARD_STYLE) {
                DrawableCompat.setTint(holder.ibFavorite.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.colorWhite));
            } else {
                DrawableCompat.setTint(holder.ibFavorite.getDrawable(), ContextCompat.getColor(getApplicationContext(), R.color.colorPrimary));
            }
        }
    }


    /**
     * isNew is true from Save, which inserts, and false from Edit, which updates the note with
     * idNote. A body that is empty or only whitespace does nothing, and the sheet stays open.
     */
    private void updateOrInsertNote(boolean isNew) {
        if (!holder.etBody.getText().toString().trim().equals("")) {
            // The note takes the current idNote and idAnnotation, so a plain note is saved with
            // annotation 0.
            CardNote cardNote = new CardNote();
            cardNote.setIdNote(idNote);
            cardNote.setIdAnnotation(idAnnotation);
            cardNote.setIdCard(card.getId());
            cardNote.setTitle(holder.etTitle.getText().toString());
            cardNote.setBody(holder.etBody.getText().toString());
            // Title and body were read above, before hideKeyboard clears both fields.
            bsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
            hideKeyboard();
            dbAccess.updateOrInsertNote(cardNote, isNew);
            if (isNew) {
                // The page's web view is found by its tag, which is the card id. It is then asked
                // to record the highlight for the new note, with the card's marks escaped for the
                // JavaScript string.
                CustomWebView wv = holder.vpSliderCardDetail.findViewWithTag(card.getId());
                String marksArray = dbAccess.getMarksByCard(card.getId());
                wv.loadUrl("javascript:android.selection.recordHighlights(" + card.getId() + ", 'note', '" + idAnnotation + "', '" + escapeJsString(marksArray) + "', 'noteIndexCache', '" + idNote + "');");
            }
            // boolean variables init
            mIsNote = false;
            // Clears the flags and the annotation id so the next expansion shows the list; idNote
            // is left as it is.
            mIsNoteFound = false;
            // int variables init
            idAnnotation = 0;
        }
    }

    /**
     * Clears both note fields as well as hiding the soft keyboard, so it also discards any unsaved
     * text.
     */
    private void hideKeyboard() {
        holder.etBody.setText("");
        holder.etTitle.setText("");
        View view = this.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            // Only runs when a view holds focus, because the window token comes from that view.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * sParent must be non-null. Study and quiz screens share the card list held in Globals and
     * pass the start position; a subcategory loads its category's cards from the database; any
     * other screen shows just the one card.
     */
    private void setList(Intent intent) {
        if (sParent.equals(getString(R.string.study_pager_adapter))) {
            cardList = Globals.getInstance().getCardList();
            index = intent.getIntExtra("index", 0);
        } else if (sParent.equals(getString(R.string.subcategories_list_adapter))) {
            int idCategory = intent.getIntExtra("categoryId", 0);
            cardList = dbAccess.getCardsByCategory(idCategory);
            // Finds the position of the opened card by comparing ids with equals. If no id
            // matches, index keeps its earlier value.
            for (int i = 0; i < cardList.size(); i++)
                if (cardList.get(i).getId().equals(card.getId())) index = i;
        } else {
            if (sParent.equals(getString(R.string.quiz_in_progress_activity))) {
                cardList = Globals.getInstance().getCardList();
                index = intent.getIntExtra("index", 0);
            } else {
                // One-element immutable list, so the pager shows one page and index is 0.
                cardList = Collections.singletonList(card);
                index = 0;
            }
        }
    }

    private void setLastRead() {
        // Stamps the card with the current date and time each time it is opened or swiped to.
        dbAccess.setCardLastRead(card.getId(), Methods.getCurrentDateTime());
    }

    /**
     * Runs on every expansion. Notes are reloaded first. Then a pending new note wins over a found
     * note, and otherwise the list or the empty panel is shown.
     */
    private void showListOrEmpty() {
        getCardNotes();
        laNotes.notifyDataSetChanged();
        if (mIsNote) {
            // The selected text only pre-fills the title; the body must still be typed before Save
            // does anything.
            holder.etTitle.setText(mSelectedText);
            showAddNote();
        } else if (mIsNoteFound) {
            // The note is looked up by the annotation id the web view reported, and its id is kept
            // so Edit updates it.
            CardNote cardNote = dbAccess.getCardNoteByAnnotation(idAnnotation);
            idNote = cardNote.getIdNote();
            holder.etTitle.setText(cardNote.getTitle());
            holder.etBody.setText(cardNote.getBody());
            showEditNote();
        } else {
            // A null or empty list shows the empty panel, which offers Add.
            if (cardNoteList == null || cardNoteList.size() == 0) {
                showEmptyNote();
            } else {
                showListNote();
            }
        }

    }

    /**
     * The empty panel hides the card buttons and shows Exit and Add. Each panel method sets the
     * full set of toolbar controls, so the order of earlier calls does not matter. The speech menu
     * exists only after speech initialization, which is why it is null-checked.
     */
    private void showEmptyNote() {
        holder.ibSettings.setVisibility(View.GONE);
        holder.ibFavorite.setVisibility(View.GONE);
        holder.ibPlay.setVisibility(View.GONE);
        holder.ibNotes.setVisibility(View.GONE);
        holder.btnCancel.setVisibility(View.GONE);
        holder.btnSave.setVisibility(View.GONE);
        holder.ibExit.setVisibility(View.VISIBLE);
        holder.btnAdd.setVisibility(View.VISIBLE);
        holder.btnEdit.setVisibility(View.GONE);
        holder.clEmptyNote.setVisibility(View.VISIBLE);
        holder.clListNote.setVisibility(View.GONE);
        holder.clAddNote.setVisibility(View.GONE);
        holder.clSettingsMenu.setVisibility(View.GONE);
        if (holder.clSpeechMenu != null) {
            holder.clSpeechMenu.setVisibility(View.GONE);
        }
    }

    /**
     * The editor with Save and Cancel, used for a new note.
     */
    private void showAddNote() {
        holder.ibSettings.setVisibility(View.GONE);
        holder.ibFavorite.setVisibility(View.GONE);
        holder.ibPlay.setVisibility(View.GONE);
        holder.ibNotes.setVisibility(View.GONE);
        holder.btnCancel.setVisibility(View.VISIBLE);
        holder.ibExit.setVisibility(View.GONE);
        holder.btnSave.setVisibility(View.VISIBLE);
        holder.btnEdit.setVisibility(View.GONE);
        holder.btnAdd.setVisibility(View.GONE);
        holder.clEmptyNote.setVisibility(View.GONE);
        holder.clAddNote.setVisibility(View.VISIBLE);
        holder.clListNote.setVisibility(View.GONE);
        holder.clSettingsMenu.setVisibility(View.GONE);
        if (holder.clSpeechMenu != null) {
            holder.clSpeechMenu.setVisibility(View.GONE);
        }
    }

    /**
     * The same editor, with Edit in place of Save so the loaded note is updated.
     */
    private void showEditNote() {
        holder.ibSettings.setVisibility(View.GONE);
        holder.ibFavorite.setVisibility(View.GONE);
        holder.ibPlay.setVisibility(View.GONE);
        holder.ibNotes.setVisibility(View.GONE);
        holder.btnCancel.setVisibility(View.VISIBLE);
        holder.ibExit.setVisibility(View.GONE);
        holder.btnSave.setVisibility(View.GONE);
        holder.btnEdit.setVisibility(View.VISIBLE);
        holder.btnAdd.setVisibility(View.GONE);
        holder.clEmptyNote.setVisibility(View.GONE);
        holder.clAddNote.setVisibility(View.VISIBLE);
        holder.clListNote.setVisibility(View.GONE);
        holder.clSettingsMenu.setVisibility(View.GONE);
        if (holder.clSpeechMenu != null) {
            holder.clSpeechMenu.setVisibility(View.GONE);
        }
    }

    /**
     * The notes list with Exit and Add.
     */
    private void showListNote() {
        holder.ibSettings.setVisibility(View.GONE);
        holder.ibFavorite.setVisibility(View.GONE);
        holder.ibPlay.setVisibility(View.GONE);
        holder.ibNotes.setVisibility(View.GONE);
        holder.btnCancel.setVisibility(View.GONE);
        holder.ibExit.setVisibility(View.VISIBLE);
        holder.btnSave.setVisibility(View.GONE);
        holder.btnEdit.setVisibility(View.GONE);
        holder.btnAdd.setVisibility(View.VISIBLE);
        holder.clEmptyNote.setVisibility(View.GONE);
        holder.clAddNote.setVisibility(View.GONE);
        holder.clListNote.setVisibility(View.VISIBLE);
        holder.clSettingsMenu.setVisibility(View.GONE);
        if (holder.clSpeechMenu != null) {
            holder.clSpeechMenu.setVisibility(View.GONE);
        }
    }

    /**
     * Restores the card buttons and hides the note buttons and both menus; the panels inside the
     * sheet are left as they are, since the sheet is collapsed.
     */
    private void showToolbar() {
        holder.ibSettings.setVisibility(View.VISIBLE);
        holder.ibFavorite.setVisibility(View.VISIBLE);
        holder.ibPlay.setVisibility(View.VISIBLE);
        holder.ibNotes.setVisibility(View.VISIBLE);
        holder.ibExit.setVisibility(View.GONE);
        holder.btnCancel.setVisibility(View.GONE);
        holder.btnSave.setVisibility(View.GONE);
        holder.btnAdd.setVisibility(View.GONE);
        holder.btnEdit.setVisibility(View.GONE);
        holder.clSettingsMenu.setVisibility(View.GONE);
        if (holder.clSpeechMenu != null) {
            holder.clSpeechMenu.setVisibility(View.GONE);
        }
    }

    /**
     * The settings panel is shown with the open animation; closeSettings plays the close one.
     */
    private void showSettingsMenu() {
        holder.clSettingsMenu.setVisibility(View.VISIBLE);
        holder.clSettingsMenu.setAnimation(open_anim);
    }

    /**
     * Reached only from the play button, which is enabled only after a file has been synthesized,
     * and setSpeechMenu has set clSpeechMenu by then.
     */
    private void showSpeechMenu() {
        holder.clSpeechMenu.setVisibility(View.VISIBLE);
        holder.clSpeechMenu.setAnimation(open_anim);
    }

    /**
     * Builds a new adapter over the shared cardNoteList with the theme's text color; setTheme
     * calls this after every theme change.
     */
    private void showCardNotes(int textColorNotes) {
        laNotes = new NotesListAdapter(getApplicationContext(), cardNoteList, textColorNotes);
        holder.smlvNotes.setAdapter(laNotes);
        // Each row gets one red Delete item, 90 dp wide.
        SwipeMenuCreator creator = menu -> {
            SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
            deleteItem.setBackground(R.color.redDark);
            deleteItem.setTitle(getString(R.string.btn_delete));
            deleteItem.setTitleSize(12);
            deleteItem.setTitleColor(Color.WHITE);
            deleteItem.setWidth(methods.dp2px(getApplicationContext(), 90));
            menu.addMenuItem(deleteItem);

        };

        holder.smlvNotes.setMenuCreator(creator);

        // Deletes the swiped note and asks the page's web view to remove its highlight, sending
        // the marks as read after the deletion. cardNoteList is refilled only in showListOrEmpty,
        // so position still points at the deleted note when its annotation id is read.
        holder.smlvNotes.setOnMenuItemClickListener((position, menu, index) -> {
            dbAccess.deleteNote(cardNoteList.get(position).getIdNote());
            CustomWebView wv = holder.vpSliderCardDetail.findViewWithTag(card.getId());
            String marksArray = dbAccess.getMarksByCard(card.getId());
            wv.loadUrl("javascript:android.selection.deleteNote(" + card.getId() + ", '" + cardNoteList.get(position).getIdAnnotation() + "', '" + escapeJsString(marksArray) + "');");
            showListOrEmpty();
            return true;
        });
    }

    /**
     * Rebuilds the pager with the current colors, sizes and style, so theme and font changes
     * redraw every page. The callbacks are how the page web views report HTML, marks, note taps
     * and selections back to this activity.
     */
    private void showCards() {
        paCardDetail = new CardDetailPagerAdapter(CardDetailActivity.this, cardList, textColor, textColorString, fontSize, titleFontSize, style, sParent, new OnMakeNote() {

            @Override
            public void onGetHtml(String htmlContent, Rect pos, boolean isDownloaded) {
                // The HTML is stored under the current card, not under any id that comes with the
                // call.
                dbAccess.updateHtml(card.getId(), htmlContent);
            }

            @Override
            public void getHtmlCleanup(int cardId, String htmlContent) {
                // The cleaned HTML is stored under the card id the page reports.
                dbAccess.updateHtml(cardId, htmlContent);
            }

            @Override
            public void getNotesFound(String[] notes) {
                // Open bs
                bsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                // Gets idAnnotation
                idAnnotation = Integer.valueOf(notes[0]);
                mIsNoteFound = true;
            }

            @Override
            public void deleteMark(int cardId, String annotationId, String highlighterType) {
                // Note marks carry the bare annotation id and also delete their note. Other marks
                // carry an id with a hyphen, and the part after the first hyphen is used, so
                // "x-12" gives "12"; an id without a hyphen throws.
                String idAnnotation;
                if (highlighterType.equals("note")) {
                    // Delete Card Note
                    dbAccess.deleteNoteByAnnotation(annotationId);
                    idAnnotation = annotationId;
                } else {
                    idAnnotation = String.valueOf(annotationId).split("-")[1];
                }
                dbAccess.deleteAnnotation(idAnnotation);
                // The page is redrawn from the database content and the remaining marks.
                reloadHtml(cardId);
            }

            @Override
            public void insertMark(int cardId, int startPos, int endPos, String highlighterType, int creationTime, int noteId) {
                // Stores the new highlight with its offsets, type and linked note, then redraws
                // the page with it.
                CardAnnotation cardAnnotation = new CardAnnotation();
                cardAnnotation.setStartPosition(startPos);
                cardAnnotation.setEndPosition(endPos);
                cardAnnotation.setIdCardNote(noteId);
                cardAnnotation.setIdCard(cardId);
                cardAnnotation.setType(highlighterType);
                dbAccess.insertMarksByCard(cardAnnotation);
                reloadHtml(cardId);
            }

            @Override
            public void getSelectedText() {
                // Asks the page's web view for its selection; the text comes back through the
                // overload that takes a String.
                CustomWebView wv = holder.vpSliderCardDetail.findViewWithTag(card.getId());
                wv.post(() -> wv.loadUrl("javascript:android.selection.getSelectedText();"));
            }

            @Override
            public void getSelectedText(String selectedText) {
                // Switches to the UI thread before it touches the sheet or the views.
                runOnUiThread(() -> {
                    // If bs is collapsed
                    if (bsBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                        bsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                        mSelectedText = selectedText;
                        // Reserves the next ids as last plus one: with last note 7 and last
                        // annotation 12, the note becomes 8 and the highlight 13. Save later
                        // passes both to the web view.
                        idNote = dbAccess.getLastCardNoteId() + 1;
                        idAnnotation = dbAccess.getLastAnnotationId() + 1;
                        // Variables initialization
                        mIsNote = true;
                    } else {
                        // is expanded close
                        bsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                        hideKeyboard();
                    }
                });
            }
        });
        holder.vpSliderCardDetail.setAdapter(paCardDetail);
        // Setting a new adapter resets the pager, so the position is restored from index.
        holder.vpSliderCardDetail.setCurrentItem(index);
    }

    /**
     * The page is found by its card-id tag. The card content and marks are read from the database,
     * and the reload is posted to the web view with both values escaped.
     */
    public void reloadHtml(int cardId) {
        // Reload html
        CustomWebView wv = holder.vpSliderCardDetail.findViewWithTag(cardId);
        String cardContent = dbAccess.getCardContentById(cardId);
        String marksArray = dbAccess.getMarksByCard(cardId);
        wv.post(() -> wv.loadUrl("javascript: android.selection.reloadHTML('" + cardId + "', '" + escapeJsString(cardContent) + "', '" + escapeJsString(marksArray) + "');"));
    }

    private static String escapeJsString(String value) {
        String text = String.valueOf(value);
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9') || c == ' ') {
                sb.append(c);
            } else {
                // Each char is escaped separately, so a character outside the 16-bit range becomes
                // two escapes, one for each surrogate half.
                sb.append(String.format(Locale.US, "\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }

    /**
     * Refills the list in place rather than replacing it, so laNotes keeps seeing the same list
     * object.
     */
    private void getCardNotes() {
        cardNoteList.clear();
        cardNoteList.addAll(dbAccess.getCardNotesByIdCard(card.getId()));
    }

    /**
     * -----------------------------------------------------------------------------------------
     * TO SPEECH SETTINGS
     * -----------------------------------------------------------------------------------------
     **/

    private void setToSpeech() {
        // Registered again for each card. Play applies the stored speed, starts the prepared
        // player and opens the themed speech menu.
        holder.ibPlay.setOnClickListener(v -> {
            setPlayerSpeed(SPEED_DEFAULT);
            mediaPlayer.start();
            setThemeSpeechMenu();
            showSpeechMenu();
        });

        // Anything other than SUCCESS is logged, and no file is synthesized.
        if (status == TextToSpeech.SUCCESS) {
            // US English is required; missing or unsupported language data stops synthesis here.
            int result = toSpeech.setLanguage(Locale.US);
            if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                Log.e("toSpeechError", "Not supported");
            } else {
                // Synthesis starts before the speech controls are looked up; the player is created
                // only when the engine reports that the file is done.
                createFile();
                setSpeechMenu();
                setThemeSpeechMenu();
            }
        } else {
            Log.e("toSpeechError", "Initialization Failed");
        }
    }

    private void createFile() {
        // The card's HTML is turned into styled text so the engine reads the text and not the
        // markup.
        Spanned sp = Methods.fromHtml(card.getContent());
        // The file sits in the app's own external Downloads directory; File joins the name to that
        // directory.
        file = new File(getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), path);
        toSpeech.synthesizeToFile(sp, null, file, "");
        toSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
            @Override
            public void onStart(String utteranceId) {
                Log.i("onStart", utteranceId);
            }

            @Override
            public void onDone(String utteranceId) {
                // The engine calls this on its own thread; the player and the views belong to the UI one.
                runOnUiThread(() -> initializeMediaPlayer());
                Log.i("onDone", utteranceId);
            }

            @Override
            public void onStop(String utteranceId, boolean interrupted) {
                Log.i("onStop", utteranceId);
            }

            @Override
            public void onError(String utteranceId) {
                Log.e("toSpeechOnError", utteranceId);
            }
        });
    }

    /**
     * Looks up and wires the speech menu controls each time a card is synthesized, so the
     * listeners are always set for whichever player is current.
     */
    private void setSpeechMenu() {
        holder.clSpeechMenu = findViewById(R.id.cl_speech_menu);
        holder.ibPlayS = holder.bottomToolbar.findViewById(R.id.ib_play_s);
        holder.ibPlayS.setOnClickListener(v -> {
            holder.ibPlayS.setVisibility(View.GONE);
            holder.ibStop.setVisibility(View.VISIBLE);
            setPlayerSpeed(SPEED_DEFAULT);
            // Resumes from where pause left off, at the stored speed.
            mediaPlayer.start();
        });
        // Ib Stop
        holder.ibStop = holder.bottomToolbar.findViewById(R.id.ib_stop);
        holder.ibStop.setOnClickListener(v -> {
            holder.ibStop.setVisibility(View.GONE);
            holder.ibPlayS.setVisibility(View.VISIBLE);
            // Pausing keeps the position, so play continues from there.
            mediaPlayer.pause();
        });
        // Ib Min
        holder.ibMin = holder.bottomToolbar.findViewById(R.id.ib_min);
        holder.ibMin.setOnClickListener(v -> setPlayerSpeed(SPEED_DOWN));
        // Ib Plus
        holder.ibPlus = holder.bottomToolbar.findViewById(R.id.ib_plus);
        holder.ibPlus.setOnClickListener(v -> setPlayerSpeed(SPEED_UP));
        // Ib Close
        holder.ibCloseS = holder.bottomToolbar.findViewById(R.id.ib_close_s);
        holder.ibCloseS.setOnClickListener(v -> {
            holder.ibPlayS.setVisibility(View.GONE);
            holder.ibStop.setVisibility(View.VISIBLE);
            holder.clSpeechMenu.setAnimation(close_anim);
            // Rewinds before pausing, so the next press of the main play button starts the card
            // from the beginning.
            mediaPlayer.seekTo(0);
            mediaPlayer.pause();
            showToolbar();
        });
        // Shows the speed as applied by setPlayerSpeed.
        holder.tvSpeed = holder.bottomToolbar.findViewById(R.id.tv_speed);
    }

    private void initializeMediaPlayer() {

        // Nothing is done if synthesis produced no file, so play stays disabled.
        if (file.exists()) {
            // The previous card's player is released before it is replaced.
            if (mediaPlayer != null) mediaPlayer.release();
            mediaPlayer = new MediaPlayer();
            // Audio plays on the music stream, so the media volume controls it.
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            try {
                mediaPlayer.setDataSource(getApplicationContext(), Uri.parse(file.toString()));
                // Prepared synchronously. Play is enabled only if this succeeds; on failure the
                // error is logged and the button stays off.
                mediaPlayer.prepare();
                holder.ibPlay.setClickable(true);
                holder.ibPlay.setEnabled(true);
            } catch (Exception ex) {
                Log.e("toSpeechError", ex.toString());
            }
        }
    }


    /**
     * -----------------------------------------------------------------------------------------
     * SAVE TO SHARED PREFERENCES
     * -----------------------------------------------------------------------------------------
     **/
    private void setCurrentPlayerSpeed(float speed) {
        // apply writes in the background; setPlayerSpeed reads the value back on its next call.
        SharedPreferences sharedPref = getSharedPreferences("preferenceFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putFloat("mediaPlayerSpeed", speed);
        editor.apply();
    }

    /**
     * Stores both sizes together so that getFontSize and setFontSize read them as a pair.
     */
    private void setCurrentFontSize(int fontSize, int titleFontSize) {
        SharedPreferences sharedPref = getSharedPreferences("preferenceFile", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putInt("fontSize", fontSize);
        editor.putInt("titleFontSize", titleFontSize);
        editor.apply();
    }

    /**
     * -----------------------------------------------------------------------------------------
     * HANDLE SETTINGS
     * -----------------------------------------------------------------------------------------
     **/
    private void setSettingsMenu() {
        // The settings controls live in the bottom toolbar and act on the pager through showCards
        // or setTheme.
        holder.clSettingsMenu = findViewById(R.id.cl_settings_menu);
        // Ib Font Min
        holder.ibFontMin = holder.bottomToolbar.findViewById(R.id.ib_font_min);
        holder.ibFontMin.setOnClickListener(v -> setFontSize(FONT_SIZE_DOWN));
        // Ib Font Plus
        holder.ibFontPlus = holder.bottomToolbar.findViewById(R.id.ib_font_plus);
        holder.ibFontPlus.setOnClickListener(v -> setFontSize(FONT_SIZE_UP));
        // Reset
        holder.ibReset = holder.bottomToolbar.findViewById(R.id.ib_reset);
        holder.ibReset.setOnClickListener(v -> resetFontSize());
        // Ib Theme
        holder.ibTheme = holder.bottomToolbar.findViewById(R.id.ib_theme);
        holder.ibTheme.setOnClickListener(v -> {
            SharedPreferences sharedPref = getSharedPreferences("preferenceFile", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPref.edit();
            // Toggle between light (0) and gray (1) theme
            editor.putInt("kCurrentCardStyle", getCurrentTheme() == LIGHT_CARD_STYLE ? DARK_CARD_STYLE : LIGHT_CARD_STYLE);
            editor.apply();
            // Re-applies colors and icons and rebuilds the pager and notes adapters for the new
            // theme.
            setTheme();
        });
        // Ib Close
        holder.ibCloseC = holder.bottomToolbar.findViewById(R.id.ib_close_c);
        // Hides the panel with the close animation and brings back the main toolbar.
        holder.ibCloseC.setOnClickListener(v -> closeSettings());
    }

    /**
     * Rebuilds the pages at the default sizes first and then stores the defaults.
     */
    private void resetFontSize() {
        fontSize = CURRENT_FONT_SIZE;
        titleFontSize = CURRENT_TITLE_FONT_SIZE;
        showCards();
        setCurrentFontSize(CURRENT_FONT_SIZE, CURRENT_TITLE_FONT_SIZE);
    }

    /**
     * FONT_SIZE_DOWN shrinks and any other value grows, by 2 points for both body and title,
     * starting from the stored values. From the defaults 19/26, body sizes 9 to 29 are reached in
     * five steps each way. A result of 7 or 31 is rejected and nothing is stored. The title keeps
     * its 7-point lead, so it ranges from 16 to 36.
     */
    private void setFontSize(int size) {
        // Steps from the stored sizes, not from the fields.
        SharedPreferences sp = getSharedPreferences("preferenceFile", MODE_PRIVATE);
        int currentFontSize = sp.getInt("fontSize", CURRENT_FONT_SIZE);
        int currentTitleFontSize = sp.getInt("titleFontSize", CURRENT_TITLE_FONT_SIZE);
        // Decrease
        if (size == FONT_SIZE_DOWN) {
            currentFontSize -= 2;
            currentTitleFontSize -= 2;
        } else {
            currentFontSize += 2;
            currentTitleFontSize += 2;
        }
        // Button enable
        if (currentFontSize <= MIN_FONT_SIZE) holder.ibFontMin.setEnabled(false);
        else holder.ibFontMin.setEnabled(true);
        // Button enable
        if (currentFontSize >= MAX_FONT_SIZE) holder.ibFontPlus.setEnabled(false);
        else holder.ibFontPlus.setEnabled(true);
        // Set font size if correct range
        if (currentFontSize >= MIN_FONT_SIZE && currentFontSize <= MAX_FONT_SIZE) {
            // The fields are set before showCards because the new adapter reads them.
            fontSize = currentFontSize;
            titleFontSize = currentTitleFontSize;
            setCurrentFontSize(currentFontSize, currentTitleFontSize);
            showCards();
        }
    }

    /**
     * SPEED_DOWN slows down and SPEED_UP speeds up, by 0.25. Any other value, such as the
     * SPEED_DEFAULT passed on play, re-applies the stored speed unchanged. From the default 1.0,
     * two slower steps reach 0.5 and four faster steps reach 2.0. A step past either end is neither
     * applied nor stored.
     */
    private void setPlayerSpeed(int action) {
        SharedPreferences sp = getSharedPreferences("preferenceFile", MODE_PRIVATE);
        // Starts from the stored speed, or CURRENT_SPEED if none has been saved.
        float currentPlayerSpeed = sp.getFloat("mediaPlayerSpeed", CURRENT_SPEED);
        if (action == SPEED_DOWN) {
            currentPlayerSpeed -= 0.25f;
        } else if (action == SPEED_UP) {
            currentPlayerSpeed += 0.25f;
        }
        if (currentPlayerSpeed >= MIN_SPEED && currentPlayerSpeed <= MAX_SPEED) {
            // Changes the rate of the existing player; mediaPlayer must already be prepared, which
            // the play button's enabling ensures.
            mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(currentPlayerSpeed));
            setCurrentPlayerSpeed(currentPlayerSpeed);
            // The label shows the float as text plus "x", so 1.25 reads "1.25x" and 1.0 reads
            // "1.0x".
            holder.tvSpeed.setText(String.valueOf(currentPlayerSpeed).concat("x"));
        }
        if (currentPlayerSpeed <= MIN_SPEED) {
            holder.ibMin.setEnabled(false);
        } else {
            holder.ibMin.setEnabled(true);
        }
        if (currentPlayerSpeed >= MAX_SPEED) {
            holder.ibPlus.setEnabled(false);
        } else {
            holder.ibPlus.setEnabled(true);
        }
        // The pause control is shown after every call, whether or not the speed changed.
        holder.ibStop.setVisibility(View.VISIBLE);
        holder.ibPlayS.setVisibility(View.GONE);
    }

    /**
     * Card style set by the theme button. LIGHT_CARD_STYLE, also the default, is light and
     * DARK_CARD_STYLE is gray; every theme branch here tests only for DARK_CARD_STYLE.
     */
    private int getCurrentTheme() {
        // Defaults to the light style when no style has been saved.
        SharedPreferences sp = getSharedPreferences("preferenceFile", MODE_PRIVATE);
        return sp.getInt("kCurrentCardStyle", LIGHT_CARD_STYLE);
    }

    /**
     * Needs the views found by setSpeechMenu; it is called only after that method has run.
     */
    private void setThemeSpeechMenu() {
        if (getCurrentTheme() == DARK_CARD_STYLE) {
            holder.ibPlayS.setImageDrawable(getDrawable(R.drawable.play_textplayer_white));
            holder.ibCloseS.setImageDrawable(getDrawable(R.drawable.white_close_nav_bar));
            holder.ibMin.setImageDrawable(getDrawable(R.drawable.slow_down_textplayer_white));
            holder.ibPlus.setImageDrawable(getDrawable(R.drawable.speed_up_textplayer_white));
            holder.ibStop.setImageDrawable(getDrawable(R.drawable.pause_textplayer_white));
            holder.tvSpeed.setTextColor(getColor(R.color.colorWhite));
        } else {
            holder.ibPlayS.setImageDrawable(getDrawable(R.drawable.play_textplayer));
            holder.ibCloseS.setImageDrawable(getDrawable(R.drawable.close_nav_bar));
            holder.ibMin.setImageDrawable(getDrawable(R.drawable.slow_down_textplayer));
            holder.ibPlus.setImageDrawable(getDrawable(R.drawable.speed_up_textplayer));
            holder.ibStop.setImageDrawable(getDrawable(R.drawable.pause_textplayer));
            holder.tvSpeed.setTextColor(getColor(R.color.colorPrimary));

        }
    }

    /**
     * -----------------------------------------------------------------------------------------
     * HANDLE THEME
     * -----------------------------------------------------------------------------------------
     **/

    private void setTheme() {
        // Picks the colors and icons for the stored style, applies them to the toolbars, the sheet
        // and the editor, and then rebuilds the pager and the notes adapter with the new text
        // color.
        int backgroundColor, navBarColor;
        if (getCurrentTheme() == DARK_CARD_STYLE) {
            navBarColor = getColor(R.color.grayTheme);
            backgroundColor = getColor(R.color.grayDarkTheme);
            textColor = getColor(R.color.colorWhite);
            // Masking drops the alpha byte, so opaque white gives "#ffffff" for the pages.
            textColorString = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorWhite) & 0x00ffffff);
            // Card Detail Activity
            holder.ibNext.setImageDrawable(getDrawable(R.drawable.white_go_quiz));
            // Ib settings
            holder.ibSettings.setImageDrawable(getDrawable(R.drawable.white_settings_toolbar_active));
            holder.ibFavorite.setImageDrawable(getDrawable(R.drawable.white_add_favorite_toolbar_active));
            holder.ibPlay.setImageDrawable(getDrawable(R.drawable.white_play_card_toolbar_active));
            // Settings Menu
            holder.ibFontMin.setImageDrawable(getDrawable(R.drawable.decrease_text_size_white));
            holder.ibFontPlus.setImageDrawable(getDrawable(R.drawable.increase_text_size_white));
            holder.ibReset.setImageDrawable(getDrawable(R.drawable.white_fit_text_toolbar_active));
            holder.ibTheme.setImageDrawable(getDrawable(R.drawable.white_bg_color_toolbar_active));
            holder.ibCloseC.setImageDrawable(getDrawable(R.drawable.white_close_nav_bar));
            // Note Fragment
            holder.ibNotes.setImageDrawable(getDrawable(R.drawable.white_notes_toolbar_active));
            holder.ibExit.setImageDrawable(getDrawable(R.drawable.white_close_nav_bar));
        } else {
            navBarColor = getColor(R.color.colorWhite);
            backgroundColor = getColor(R.color.background);
            textColor = getColor(R.color.colorPrimary);
            textColorString = "#" + Integer.toHexString(ContextCompat.getColor(this, R.color.colorPrimary) & 0x00ffffff);
            // Card Detail Activity
            holder.ibSettings.setImageDrawable(getDrawable(R.drawable.settings_toolbar_active));
            holder.ibNext.setImageDrawable(getDrawable(R.drawable.black_go_quiz));
            holder.ibFavorite.setImageDrawable(getDrawable(R.drawable.add_favorite_toolbar_active));
            holder.ibPlay.setImageDrawable(getDrawable(R.drawable.play_card_toolbar_active));
            // Settings Menu
            holder.ibFontMin.setImageDrawable(getDrawable(R.drawable.decrease_text_size));
            holder.ibFontPlus.setImageDrawable(getDrawable(R.drawable.increase_text_size));
            holder.ibReset.setImageDrawable(getDrawable(R.drawable.fit_text_toolbar_active));
            holder.ibTheme.setImageDrawable(getDrawable(R.drawable.bg_color_toolbar_active));
            holder.ibCloseC.setImageDrawable(getDrawable(R.drawable.close_nav_bar));
            // Note Fragment
            holder.ibNotes.setImageDrawable(getDrawable(R.drawable.notes_toolbar_active));
            holder.ibExit.setImageDrawable(getDrawable(R.drawable.close_nav_bar));
        }
        // Bottom sheet
        holder.etTitle.setTextColor(textColor);
        holder.etTitle.setHintTextColor(textColor);
        holder.tvTitleEmpty.setTextColor(textColor);
        holder.tvTitleAdd.setTextColor(textColor);
        holder.tvTitleList.setTextColor(textColor);
        holder.tvNoNotes.setTextColor(textColor);
        holder.tvNotesAppear.setTextColor(textColor);
        holder.etBody.setTextColor(textColor);
        holder.btnAdd.setTextColor(textColor);
        holder.btnSave.setTextColor(textColor);
        holder.btnCancel.setTextColor(textColor);
        holder.btnEdit.setTextColor(textColor);
        // Toolbar Card Detail
        holder.bottomToolbar.setBackgroundColor(navBarColor);
        holder.toolbar.setBackgroundColor(navBarColor);
        holder.vpSliderCardDetail.setBackgroundColor(backgroundColor);
        holder.smlvNotes.setBackgroundColor(backgroundColor);
        holder.bsCard.setBackgroundColor(backgroundColor);
        holder.clEmptyNote.setBackgroundColor(backgroundColor);
        // Add Notes
        holder.etTitle.setBackgroundColor(navBarColor);
        holder.etBody.setBackgroundColor(navBarColor);
        // Needs cardList and index from init, which runs earlier in onCreate.
        showCards();
        showCardNotes(textColor);
        // The favorite icon was just replaced, so its tint has to be applied again.
        checkIsFavorite();
    }


    /**
     * Public so that code outside this activity can close the panel as well as the close button.
     */
    public void closeSettings() {
        holder.clSettingsMenu.setAnimation(close_anim);
        showToolbar();
    }

    /**
     * INITIALIZE BOTTOM TOOLBAR
     */
    private void setBottomToolbar() {
        // All card and note buttons live in this toolbar; the show methods switch which of them
        // are visible.
        holder.bottomToolbar = findViewById(R.id.toolbar_bottom_card_detail);
        holder.ibSettings = holder.bottomToolbar.findViewById(R.id.ib_settings);
        holder.ibSettings.setOnClickListener(v -> showSettingsMenu());

        holder.ibFavorite = holder.bottomToolbar.findViewById(R.id.ib_favorite);
        holder.ibFavorite.setOnClickListener(v -> {
            // card is the same object held in cardList, so the toggled flag stays in place when
            // the user swipes away and back.
            if (card.isFavorite()) {
                dbAccess.setCardAsFavorite(card.getId(), false);
                card.setFavorite(false);
            } else {
                dbAccess.setCardAsFavorite(card.getId(), true);
                card.setFavorite(true);
            }
            checkIsFavorite();
        });

        holder.ibNotes = holder.bottomToolbar.findViewById(R.id.ib_notes);
        holder.ibNotes.setOnClickListener(v -> {
            // Opening the sheet triggers showListOrEmpty through the sheet callback; closing it
            // also clears the editor.
            if (bsBehavior.getState() != BottomSheetBehavior.STATE_EXPANDED) {
                bsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            } else {
                bsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                hideKeyboard();
            }
        });
        // btn cancel
        holder.btnCancel = holder.bottomToolbar.findViewById(R.id.btn_cancel);
        holder.btnCancel.setOnClickListener(v -> {
            // Cancel also clears the pending new-note and found-note flags, so the next opening
            // shows the list or the empty panel, and the annotation id, so no later note takes it.
            if (bsBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                bsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                hideKeyboard();
                // boolean variables initialization
                mIsNote = false;
                mIsNoteFound = false;
                idAnnotation = 0;
            } else {
                bsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);

            }
        });
        // ib Exit
        holder.ibExit = holder.bottomToolbar.findViewById(R.id.ib_exit);
        holder.ibExit.setOnClickListener(v -> {
            // Unlike Cancel, Exit closes the sheet without clearing the pending note flags.
            if (bsBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) {
                bsBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
                hideKeyboard();
            } else {
                bsBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
        // btn Save
        holder.btnSave = holder.bottomToolbar.findViewById(R.id.btn_save);
        holder.btnSave.setOnClickListener(v -> {
            // Inserts a new note, then drops the selected text so it does not become a later
            // title.
            updateOrInsertNote(true);
            mSelectedText = "";
        });
        // btn Edit
        holder.btnEdit = holder.bottomToolbar.findViewById(R.id.btn_edit);
        // Updates the note with idNote, which was loaded from the list or from the found
        // annotation.
        holder.btnEdit.setOnClickListener(v -> updateOrInsertNote(false));

        // btn add note
        holder.btnAdd = holder.bottomToolbar.findViewById(R.id.btn_add);
        holder.btnAdd.setOnClickListener(v -> {
            // A plain note has no highlight. Its id is reserved as for a note on selected text, so
            // no id left from an earlier note is handed on.
            idNote = dbAccess.getLastCardNoteId() + 1;
            idAnnotation = 0;
            showAddNote();
        });
    }

    /**
     * INITIALIZE TOOLBAR
     */
    private void setToolbar() {
        // Next checks access to the card on screen and advances only if it is allowed.
        holder.toolbar = findViewById(R.id.toolbar_card_detail);
        holder.ibNext = holder.toolbar.findViewById(R.id.ib_next);
        holder.ibNext.setOnClickListener(v -> canAccess(true));
    }

    @Override
    public void onInit(int i) {
        // Called by the engine once it is ready; the status is kept so that later canAccess calls
        // reuse it.
        status = i;
        setToSpeech();
    }


    /**
     * --------------------------------------------------------------------------------------------------------------------
     * ---------------------- INNER CLASS ----------------------
     * --------------------------------------------------------------------------------------------------------------------
     */
    class Holder {
        /**
         * View references filled in stages by setToolbar, setBottomToolbar, setSettingsMenu, init
         * and, after speech initialization, setSpeechMenu; a field is null until its stage has
         * run.
         */
        Toolbar toolbar, bottomToolbar;
        ViewPager vpSliderCardDetail;
        ImageButton ibNext, ibSettings, ibFavorite, ibPlay, ibNotes, ibFontMin, ibFontPlus, ibReset, ibTheme,
                ibPlayS, ibStop, ibMin, ibPlus, ibCloseC, ibCloseS, ibExit;
        TextView tvNoNotes, tvNotesAppear, tvSpeed, tvTitleList, tvTitleEmpty, tvTitleAdd;
        Button btnAdd, btnEdit, btnSave, btnCancel;
        View clSettingsMenu, clSpeechMenu, clListNote, clEmptyNote, clAddNote, vLine;
        View bsCard;
        SwipeMenuListView smlvNotes;
        EditText etTitle, etBody;
    }

    @Override
    public void onDestroy() {
        // Stops and shuts down the speech engine, then stops and releases any player.
        super.onDestroy();
        if (toSpeech != null) {
            toSpeech.stop();
            toSpeech.shutdown();
        }
        // Free resources held by media player
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
    }


}
