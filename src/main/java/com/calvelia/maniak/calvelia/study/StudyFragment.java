/*
 * Shows the study home screen, with a last-quiz button and three carousels for favourites, notes
 * and highlights. All four lists are read from DBAccess each time the view is created. The quiz
 * query depends on the last quiz mode and scope stored in shared preferences, so getLastQuizMode
 * runs first. If all four lists are empty, an empty layout is shown and init is skipped, leaving
 * the Holder's widgets null. Buttons and pages navigate by replacing content_frame and adding to
 * the back stack. onStart resets the shared toolbar for this screen.
 */
package com.calvelia.maniak.calvelia.study;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.quiz.QuizFragment;

import java.io.Serializable;
import java.util.List;
import java.util.Objects;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.CARD_PADDING_STUDY;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.QUESTION_STYLE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.RAN_MODE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.SEQ_MODE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.STUDY_MODE_FAV;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.STUDY_MODE_NOT;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.STUDY_QUIZ;

@SuppressWarnings("all")
public class StudyFragment extends Fragment {

    /**
     * Created fresh in every onCreateView.
     */
    DBAccess dbAccess;
    private Holder holder;

    private List<Category> favoriteList;
    private List<Category> noteList;
    private List<Category> highlightList;
    private List<Category> quizList;

    /**
     * The carousel adapters, which may append a placeholder category to the lists they are given.
     */
    StudyFavoritesPagerAdapter paStudyFavorites;
    StudyNotesPagerAdapter paStudyNotes;
    StudyNotesPagerAdapter paStudyHighlights;

    /**
     * mode, quizAll and style all come from preferences in getLastQuizMode.
     */
    private int mode;
    private boolean quizAll = false;
    private int style;


    public StudyFragment() {
        // Required empty public constructor
    }

    /**
     * FRAGMENT STARTUP STUFF
     */

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holder = new Holder();

        dbAccess = new DBAccess(getContext());

        // Must come before the quiz query below, which reads mode and quizAll.
        getLastQuizMode();

        favoriteList = dbAccess.getFavorites();
        noteList = dbAccess.getNotes();
        highlightList = dbAccess.getHighlights();

        // RAN_MODE with quizAll uses the random-all results, any other mode with quizAll uses all
        // results, and with quizAll false the mode is ignored.
        if (mode == RAN_MODE && quizAll) {
            quizList = dbAccess.getQuizRandomAllResult();
        } else if (quizAll) {
            quizList = dbAccess.getQuizAllResult();
        } else {
            quizList = dbAccess.getQuizResult();
        }

        // The full layout is used if any one list has entries, and only then are the widgets
        // looked up in init.
        if (favoriteList.size() == 0 && noteList.size() == 0 && quizList.size() == 0 && highlightList.size() == 0) {
            holder.view = inflater.inflate(R.layout.fragment_study_empty, container, false);

        } else {
            holder.view = inflater.inflate(R.layout.fragment_study, container, false);
            init();
        }
        return holder.view;
    }

    private void getLastQuizMode() {
        SharedPreferences preferences = Objects.requireNonNull(getActivity()).getSharedPreferences("preferenceFile", Context.MODE_PRIVATE);
        this.mode = preferences.getInt("preferredLastQuizMode", SEQ_MODE);
        this.quizAll = preferences.getBoolean("preferredLastQuizAll", false);
        this.style = preferences.getInt("kPreferredQuizStyle", QUESTION_STYLE);
    }

    @Override
    public void onStart() {
        super.onStart();
        setToolbar();
    }

    /**
     * VIEW SETUP STUFF
     */

    private void init() {
        holder.btnLastQuiz = holder.view.findViewById(R.id.btn_last_quiz);
        holder.tvLastQuiz = holder.view.findViewById(R.id.tv_last_quiz);
        holder.tvNumberCards = holder.view.findViewById(R.id.tv_number_cards);
        // With no quiz results, the button starts a new quiz and the count is hidden.
        if (quizList == null || quizList.size() == 0) {
            holder.tvLastQuiz.setText(getString(R.string.btn_take_quiz));
            holder.tvNumberCards.setVisibility(View.GONE);
            holder.btnLastQuiz.setOnClickListener(v -> redirectToQuiz());
        } else {
            holder.tvLastQuiz.setText(getString(R.string.btn_last_quiz));
            holder.tvNumberCards.setVisibility(View.VISIBLE);
            // For example, quiz categories holding 3 and 4 cards show "7 questions" in
            // QUESTION_STYLE and "7 cards" in any other style.
            holder.tvNumberCards.setText(getNumberOfCards().concat(style == QUESTION_STYLE ? " questions" : " cards"));
            holder.btnLastQuiz.setOnClickListener(v -> redirectToSeeAll(STUDY_QUIZ, quizList));
        }

        holder.btnSeeAllFav = holder.view.findViewById(R.id.btn_see_all_fav);
        holder.vpSliderStudyFav = holder.view.findViewById(R.id.vp_slider_study_fav);
        // The see-all button depends on real favourites, but the carousel is always shown, since
        // its adapter adds a placeholder page when the list is empty.
        if (favoriteList.size() != 0) {
            holder.btnSeeAllFav.setVisibility(View.VISIBLE);
            holder.btnSeeAllFav.setOnClickListener(v -> redirectToSeeAll(STUDY_MODE_FAV, favoriteList));
        } else {
            holder.btnSeeAllFav.setVisibility(View.GONE);
        }
        holder.vpSliderStudyFav.setVisibility(View.VISIBLE);
        // The see-all visibility was settled before this adapter may add its placeholder, so the
        // button stays hidden when only the placeholder exists.
        paStudyFavorites = new StudyFavoritesPagerAdapter(Objects.requireNonNull(getActivity()), favoriteList);
        holder.vpSliderStudyFav.setAdapter(paStudyFavorites);
        holder.vpSliderStudyFav.setClipToPadding(false);
        // Right padding with clipToPadding off lets the next page peek in; setPadding and
        // setPageMargin both take pixels.
        holder.vpSliderStudyFav.setPadding(0, 0, CARD_PADDING_STUDY, 0);
        holder.vpSliderStudyFav.setPageMargin(10);

        holder.btnSeeAllNot = holder.view.findViewById(R.id.btn_see_all_not);
        holder.vpSliderStudyNot = holder.view.findViewById(R.id.vp_slider_study_not);
        if (noteList.size() != 0) {
            holder.btnSeeAllNot.setVisibility(View.VISIBLE);
            holder.btnSeeAllNot.setOnClickListener(v -> redirectToSeeAll(STUDY_MODE_NOT, noteList));
        } else {
            holder.btnSeeAllNot.setVisibility(View.GONE);
        }
        holder.vpSliderStudyNot.setVisibility(View.VISIBLE);
        paStudyNotes = new StudyNotesPagerAdapter(Objects.requireNonNull(getActivity()), noteList);
        holder.vpSliderStudyNot.setAdapter(paStudyNotes);
        holder.vpSliderStudyNot.setClipToPadding(false);
        holder.vpSliderStudyNot.setPadding(0, 0, CARD_PADDING_STUDY, 0);
        holder.vpSliderStudyNot.setPageMargin(10);

        holder.btnSeeAllHighlight = holder.view.findViewById(R.id.btn_see_all_highlight);
        holder.vpSliderStudyHighlight = holder.view.findViewById(R.id.vp_slider_study_highlight);
        if (highlightList.size() != 0) {
            holder.btnSeeAllHighlight.setVisibility(View.VISIBLE);
            // Highlights reuse the notes mode and, below, the notes adapter, so they are shown
            // exactly like notes.
            holder.btnSeeAllHighlight.setOnClickListener(v -> redirectToSeeAll(STUDY_MODE_NOT, highlightList));
        } else {
            holder.btnSeeAllHighlight.setVisibility(View.GONE);
        }
        holder.vpSliderStudyHighlight.setVisibility(View.VISIBLE);
        // StudyNotesPagerAdapter branches on getNumberOfCardsWithNotes, so highlight categories
        // must fill that count too.
        paStudyHighlights = new StudyNotesPagerAdapter(Objects.requireNonNull(getActivity()), highlightList);
        holder.vpSliderStudyHighlight.setAdapter(paStudyHighlights);
        holder.vpSliderStudyHighlight.setClipToPadding(false);
        holder.vpSliderStudyHighlight.setPadding(0, 0, CARD_PADDING_STUDY, 0);
        holder.vpSliderStudyHighlight.setPageMargin(10);
    }

    /**
     * Sums the quiz cards of every category, e.g. 3 + 4 gives "7".
     */
    private String getNumberOfCards() {
        int number = 0;
        for (Category c : quizList) {
            number += c.getQuizCardList().size();
        }
        return String.valueOf(number);
    }

    /**
     * METHODS
     */
    private void redirectToSeeAll(int i, List<Category> categoryList) {
        //Fragment
        Bundle bundle = new Bundle();

        bundle.putSerializable("mode", i);
        // The cast requires the list implementation to be Serializable.
        bundle.putSerializable("categoryList", (Serializable) categoryList);

        Fragment fragment = new StudySeeAllFragment();
        fragment.setArguments(bundle);
        // The context must be an AppCompatActivity to reach the support fragment manager.
        FragmentManager fragmentManager = ((AppCompatActivity) Objects.requireNonNull(getContext())).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void redirectToQuiz() {
        // Opens a fresh quiz with no arguments, used when there are no earlier results.
        QuizFragment quizFragment = new QuizFragment();
        FragmentManager fragmentManager = Objects.requireNonNull(getActivity()).getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.content_frame, quizFragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    private void setToolbar() {
        View toolbar = Objects.requireNonNull(getActivity()).findViewById(R.id.toolbar_main);
        Button btnQuiz = toolbar.findViewById(R.id.btn_quiz_me);
        // INVISIBLE rather than GONE, so the hidden button keeps its space in the toolbar.
        btnQuiz.setVisibility(View.INVISIBLE);
        TextView title = toolbar.findViewById(R.id.tv_title);
        title.setVisibility(View.VISIBLE);
        // The toolbar belongs to the activity, so other screens change it too; this is redone on
        // every onStart.
        title.setText(R.string.title_study);
    }

    /**
     * Caches the widgets found in init; all except view stay null when the empty layout is used.
     */
    private class Holder {
        ViewPager vpSliderStudyFav;
        ViewPager vpSliderStudyNot;
        ViewPager vpSliderStudyHighlight;
        Button btnLastQuiz;
        Button btnSeeAllFav;
        Button btnSeeAllNot;
        Button btnSeeAllHighlight;
        TextView tvLastQuiz;
        TextView tvNumberCards;
        View view;
    }
}
