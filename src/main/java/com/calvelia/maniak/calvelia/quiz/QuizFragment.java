/*
 * Lets the user pick a quiz style, an order mode and one of four products, then starts a quiz.
 * Each choice is written to the "preferenceFile" shared preferences and read back at once, and
 * each read both sets a field and repaints the buttons or cards. Arguments can fix the product,
 * and optionally a category, in advance. Start sends product, mode and style to the subject picker
 * when no category is known, or straight to the quiz screen otherwise. A result with mode "1"
 * coming back switches the bottom navigation to the Study tab.
 */
package com.calvelia.maniak.calvelia.quiz;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.utils.Methods;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.button.MaterialButton;

import java.util.List;
import java.util.Objects;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.QUESTION_STYLE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.RAN_MODE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.SEQ_MODE;
import static com.calvelia.maniak.calvelia.utils.GeneralInfo.TITLE_STYLE;

public class QuizFragment extends Fragment {

    /**
     * Set only by getPreferredStyle and getPreferredMode from the stored preferences, and sent
     * with the Start intent.
     */
    private int style, mode;
    private Category category;
    /**
     * Loaded once per view creation; the card listeners and stored product index address it by
     * position, so it needs at least four entries.
     */
    private List<Product> productList;
    private Product product;
    private Holder holder;
    private Methods methods;

    private class Holder {
        View view;
        TextView tvStyleInfo;
        MaterialButton mbQuestions, mbTitle, mbSequential, mbRandom;
        LinearLayout llCards;
        RelativeLayout rlMee, rlMbe, rlLsf, rlMpre;
        Button btnStart;
    }

    public QuizFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        holder = new Holder();
        DBAccess dbAccess = new DBAccess(getContext());
        methods = new Methods();

        holder.view = inflater.inflate(R.layout.fragment_quiz, container, false);

        // The list must be loaded before init, since init reads the stored product index into it.
        productList = dbAccess.getProducts();
        init();


        return holder.view;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so the shared toolbar is reset to the quiz title each time this tab
        // comes back.
        setToolbar();

    }

    private void init(){

        holder.tvStyleInfo = holder.view.findViewById(R.id.tv_style_info);
        holder.mbQuestions = holder.view.findViewById(R.id.mb_questions);
        // The listener runs on both check and uncheck and ignores isChecked, so it writes the
        // style whenever the button's checked state changes.
        holder.mbQuestions.addOnCheckedChangeListener((view, isChecked) -> {

            setPreferredStyle(QUESTION_STYLE);
            getPreferredStyle();

        });

        holder.mbTitle = holder.view.findViewById(R.id.mb_title);
        holder.mbTitle.addOnCheckedChangeListener((view, isChecked) -> {

            setPreferredStyle(TITLE_STYLE);
            getPreferredStyle();

        });

        holder.mbSequential = holder.view.findViewById(R.id.mb_sequential);
        holder.mbSequential.addOnCheckedChangeListener((view, isChecked) -> {

            setPreferredMode(SEQ_MODE);
            getPreferredMode();

        });

        holder.mbRandom = holder.view.findViewById(R.id.mb_random);
        holder.mbRandom.addOnCheckedChangeListener((view, isChecked) -> {

            setPreferredMode(RAN_MODE);
            getPreferredMode();

        });


        holder.rlMbe = holder.view.findViewById(R.id.rl_mbe);
        holder.rlMbe.setOnClickListener(v -> {
            // Card-to-index mapping used here and in setSelectedProduct: rl_mbe 0, rl_lsf 1,
            // rl_mee 2, rl_mpre 3.
            product = productList.get(0);
            setPreferredProduct(0);
            getPreferredProduct();

        });

        holder.rlLsf = holder.view.findViewById(R.id.rl_lsf);
        holder.rlLsf.setOnClickListener(v -> {
            product = productList.get(1);
            setPreferredProduct(1);
            getPreferredProduct();

        });

        holder.rlMee = holder.view.findViewById(R.id.rl_mee);
        holder.rlMee.setOnClickListener(v -> {
            product = productList.get(2);
            setPreferredProduct(2);
            getPreferredProduct();

        });

        holder.rlMpre = holder.view.findViewById(R.id.rl_mpre);
        holder.rlMpre.setOnClickListener(v -> {
            product = productList.get(3);
            setPreferredProduct(3);
            getPreferredProduct();

        });

        holder.btnStart = holder.view.findViewById(R.id.btn_start);
        // The product, mode and style fields hold the latest choices, because every listener reads
        // the stored value back into them.
        holder.btnStart.setOnClickListener(v -> {

            Intent intent;
            // With no category, the user first picks one on QuizSubjectActivity; otherwise the
            // quiz opens directly with that category.
            if (category == null) {
                intent = new Intent(getContext(), QuizSubjectActivity.class);
                // NO_HISTORY keeps the launched screen out of the back stack once the user leaves
                // it.
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            } else {
                intent = new Intent(getContext(), QuizInProgressActivity.class);
                intent.putExtra("category", category);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            }

            intent.putExtra("product", product);
            intent.putExtra("mode", mode);
            intent.putExtra("style", style);
            // Request code 1 is the one onActivityResult checks for.
            startActivityForResult(intent, 1);
        });


        // A product passed in the arguments wins over the stored one. The product cards are then
        // hidden, since the choice is fixed. Without arguments, a product kept in the field from an
        // earlier view is the stored one, and the cards stay.
        Bundle bundle = this.getArguments();
        if (bundle != null){
            product = (Product) bundle.getSerializable("product");
            category = (Category) bundle.getSerializable("category");
        }

        if (bundle != null && product != null){
            holder.llCards = holder.view.findViewById(R.id.ll_cards);
            holder.llCards.setVisibility(View.GONE);
            setSelectedProduct();
        } else {
            getPreferredProduct();
        }

        // Mode and style are always read back here so the toggles show the stored choice even
        // before any tap.
        getPreferredMode();
        getPreferredStyle();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Go now on QuizFinishedActivity: the main screen switches to the Study tab, as a tap does.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK && "1".equals(data.getStringExtra("mode"))) {
            BottomNavigationView navigation = Objects.requireNonNull(getActivity()).findViewById(R.id.navigation);
            navigation.setSelectedItemId(R.id.nav_study);
        }
    }

    /**
     * Saved with apply, which writes asynchronously; the read that follows still sees the new
     * value through the same preferences object.
     */
    private void setPreferredStyle(int value){

        SharedPreferences.Editor editor = Objects.requireNonNull(getActivity()).getSharedPreferences("preferenceFile", Context.MODE_PRIVATE).edit();
        editor.putInt("kPreferredQuizStyle", value);
        editor.apply();

    }

    private void getPreferredStyle(){
        SharedPreferences prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("preferenceFile", Context.MODE_PRIVATE);
        // QUESTION_STYLE is the default when nothing was stored yet.
        style = prefs.getInt("kPreferredQuizStyle", QUESTION_STYLE);

        // Any stored value other than QUESTION_STYLE is shown as the title style.
        if (style == QUESTION_STYLE){
            holder.mbQuestions.setBackgroundColor(Objects.requireNonNull(getContext()).getColor(R.color.blueDark));
            holder.mbTitle.setBackgroundColor(getContext().getColor(R.color.grayQuiz));
            holder.tvStyleInfo.setText("Study using a set of questions created by our editorial team");
        } else {
            holder.mbQuestions.setBackgroundColor(getContext().getColor(R.color.grayQuiz));
            holder.mbTitle.setBackgroundColor(getContext().getColor(R.color.blueDark));
            holder.tvStyleInfo.setText("Recall information using only the card\u2019s title");

        }


    }

    private void setPreferredProduct(int value){

        SharedPreferences.Editor editor = Objects.requireNonNull(getActivity()).getSharedPreferences("preferenceFile", Context.MODE_PRIVATE).edit();
        editor.putInt("kPreferredQuizProduct", value);
        editor.apply();

    }

    /**
     * The stored index goes into productList unchecked; with a default of 0, a first run selects
     * the first product.
     */
    private void getPreferredProduct(){
        SharedPreferences prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("preferenceFile", Context.MODE_PRIVATE);
        int prefProduct = prefs.getInt("kPreferredQuizProduct", 0);

        product = productList.get(prefProduct);
        setSelectedProduct();
    }

    private void setSelectedProduct(){

        // The comparison is by object identity, so only instances taken from productList match the
        // first three branches; any other product, including one from the arguments that is not
        // one of these instances, falls to the last branch and highlights rl_mpre.
        if (product == productList.get(0)){

            holder.rlMee.setBackgroundColor(Objects.requireNonNull(getContext()).getColor(R.color.grayQuiz));
            // The selected card gets a gradient built from the product's own primary and secondary
            // colour strings, which Color.parseColor must be able to read; the other three turn
            // grey.
            holder.rlMbe.setBackground(methods.getGradient(Color.parseColor(product.getPrimary_color()), Color.parseColor(product.getSecondary_color())));
            holder.rlLsf.setBackgroundColor(getContext().getColor(R.color.grayQuiz));
            holder.rlMpre.setBackgroundColor(getContext().getColor(R.color.grayQuiz));

        } else if (product == productList.get(1)){

            holder.rlMbe.setBackgroundColor(getContext().getColor(R.color.grayQuiz));
            holder.rlMee.setBackgroundColor(getContext().getColor(R.color.grayQuiz));
            holder.rlLsf.setBackground(methods.getGradient(Color.parseColor(product.getPrimary_color()), Color.parseColor(product.getSecondary_color())));
            holder.rlMpre.setBackgroundColor(getContext().getColor(R.color.grayQuiz));

        } else if (product == productList.get(2)) {

            holder.rlMee.setBackground(methods.getGradient(Color.parseColor(product.getPrimary_color()), Color.parseColor(product.getSecondary_color())));
            holder.rlMbe.setBackgroundColor(getContext().getColor(R.color.grayQuiz));
            holder.rlLsf.setBackgroundColor(getContext().getColor(R.color.grayQuiz));
            holder.rlMpre.setBackgroundColor(getContext().getColor(R.color.grayQuiz));

        } else {

            holder.rlMee.setBackgroundColor(getContext().getColor(R.color.grayQuiz));
            holder.rlMbe.setBackgroundColor(getContext().getColor(R.color.grayQuiz));
            holder.rlLsf.setBackgroundColor(getContext().getColor(R.color.grayQuiz));
            holder.rlMpre.setBackground(methods.getGradient(Color.parseColor(product.getPrimary_color()), Color.parseColor(product.getSecondary_color())));

        }

    }


    private void setPreferredMode(int value){

        SharedPreferences.Editor editor = Objects.requireNonNull(getActivity()).getSharedPreferences("preferenceFile", Context.MODE_PRIVATE).edit();
        editor.putInt("kPreferredQuizMode", value);
        editor.apply();

    }

    private void getPreferredMode(){
        SharedPreferences prefs = Objects.requireNonNull(getActivity()).getSharedPreferences("preferenceFile", Context.MODE_PRIVATE);
        // SEQ_MODE is the default; any other stored value shows the random button as selected.
        mode = prefs.getInt("kPreferredQuizMode", SEQ_MODE);

        if (mode == SEQ_MODE){
            holder.mbSequential.setBackgroundColor(Objects.requireNonNull(getContext()).getColor(R.color.blueDark));
            holder.mbRandom.setBackgroundColor(getContext().getColor(R.color.grayQuiz));
        } else {
            holder.mbSequential.setBackgroundColor(getContext().getColor(R.color.grayQuiz));
            holder.mbRandom.setBackgroundColor(getContext().getColor(R.color.blueDark));
        }

    }




    /**
     * The toolbar belongs to the host activity, so this needs the fragment to be attached and the
     * layout to contain toolbar_main.
     */
    private void setToolbar(){
        View v = Objects.requireNonNull(getActivity()).findViewById(R.id.toolbar_main);
        Button btnQuizMe = v.findViewById(R.id.btn_quiz_me);
        btnQuizMe.setVisibility(View.INVISIBLE);

        TextView tvTitle = v.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_quiz);
    }



}
