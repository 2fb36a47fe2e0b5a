/*
 * Shows the categories passed in its arguments through a StudySeeAllAdapter in the mode given
 * there, and titles the host toolbar to match. onCreateView inflates the layout, then init reads
 * the arguments and finds the ListView that showSubcategories binds, so init must come first.
 * onResume binds a fresh adapter each time, restoring rows the adapter clears when a card is
 * opened.
 */
package com.calvelia.maniak.calvelia.study;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.models.Category;

import java.util.List;
import java.util.Objects;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.STUDY_MODE_FAV;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.STUDY_QUIZ;

public class StudySeeAllFragment extends Fragment {

    private List<Category> categoryList;
    private int mode;
    private Holder holder;
    private StudySeeAllAdapter laSeeAll;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        holder = new Holder();
        holder.view = inflater.inflate(R.layout.fragment_study_see_all, container, false);

        init();
        showSubcategories();

        return holder.view;
    }

    private void init() {
        Bundle bundle = getArguments();
        // Without arguments mode stays 0, which equals STUDY_QUIZ, and categoryList stays null,
        // which the adapter's constructor cannot take.
        if (bundle != null) {
            mode = bundle.getInt("mode");
            categoryList = (List<Category>) bundle.getSerializable("categoryList");
        }

        holder.lvSeeAll = holder.view.findViewById(R.id.lv_see_all);
    }

    private void showSubcategories() {
        laSeeAll = new StudySeeAllAdapter(getContext(), mode, categoryList, getActivity());
        holder.lvSeeAll.setAdapter(laSeeAll);
    }

    @Override
    public void onResume() {
        super.onResume();
        // On first display this follows the binding made in onCreateView and replaces it with a
        // new adapter.
        showSubcategories();
    }

    @Override
    public void onStart() {
        super.onStart();
        setToolbar();
    }

    private void setToolbar() {
        // The host activity must provide toolbar_main containing btn_quiz_me and tv_title, or
        // these lookups fail.
        View v = Objects.requireNonNull(getActivity()).findViewById(R.id.toolbar_main);
        Button btnQuiz = v.findViewById(R.id.btn_quiz_me);
        btnQuiz.setVisibility(View.INVISIBLE);
        TextView tvTitle = v.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        if (mode == STUDY_QUIZ) {
            tvTitle.setText(R.string.quiz_results);
        } else if (mode == STUDY_MODE_FAV) {
            tvTitle.setText(R.string.title_favorites);
        } else {
            // Any mode other than quiz or favorites, STUDY_MODE_NOT included, gets the notes
            // title.
            tvTitle.setText(R.string.title_notes);
        }
    }


    class Holder {
        View view;
        ListView lvSeeAll;
    }
}
