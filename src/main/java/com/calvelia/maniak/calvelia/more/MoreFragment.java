/*
 * Builds the "More" screen: a horizontal slider of products loaded from the local database, a "see
 * all" button that opens a full product list, and a list of options that open screens, web pages,
 * email or a purchase restore. onCreateView only inflates the layout and creates the DBAccess and
 * PurchaseHelper. The visible content is built on every onStart, in the order toolbar, session
 * check, then init. validateSession must come before init, because it creates the options adapter
 * that init attaches to the list. A purchase restore goes through PurchaseHelper, whose listener
 * passes a purchase history list on to WebServiceAsync.
 */
package com.calvelia.maniak.calvelia.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.login.AccountStatusActivity;
import com.calvelia.maniak.calvelia.login.SessionManager;
import com.calvelia.maniak.calvelia.login.SignInActivity;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.services.WebServiceAsync;
import com.calvelia.maniak.calvelia.utils.Methods;
import com.calvelia.maniak.calvelia.utils.PurchaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.CARD_PADDING_PROD;

public class MoreFragment extends Fragment {


    /**
     * Each label must match an entry of R.array.more_options exactly, because the labels are used
     * both to remove entries by value and as switch cases; a list entry that matches none of them
     * does nothing when tapped.
     */
    private static final String OPTION_SIGN_IN = "Sign in with your purchase email";
    private static final String OPTION_ACCOUNT_STATUS = "Account Status";
    private static final String OPTION_RESTORE = "Restore Purchases";
    private static final String OPTION_BLOG = "Blog";
    private static final String OPTION_FEEDBACK = "User Feedback";
    private static final String OPTION_TIPS = "Tips & Advice";
    private static final String OPTION_TERMS = "Terms & Conditions";

    private static final String URL_TIPS = "https://help.company.example/hc/en-us";
    private static final String URL_BLOG = "https://www.company.example/blogs/news";
    private static final String URL_TERMS = "https://www.company.example/pages/legal";

    /**
     * Created in onCreateView with the listener below and used by the restore option.
     */
    PurchaseHelper purchaseHelper;

    private Holder holder;
    private DBAccess dbAccess;

    private ArrayAdapter<String> aaOptions;
    /**
     * Reloaded from the database on each onStart and shared by the slider and the list opened from
     * "see all".
     */
    private List<Product> productList;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        holder = new Holder();
        dbAccess = new DBAccess(getContext());
        holder.view = inflater.inflate(R.layout.fragment_more, container, false);
        purchaseHelper = new PurchaseHelper(getContext(), getPurchaseHelperListener());

        return holder.view;
    }

    private PurchaseHelper.PurchaseHelperListener getPurchaseHelperListener() {

        return new PurchaseHelper.PurchaseHelperListener() {
            @Override
            public void onServiceConnected(int resultCode) {

            }

            @Override
            public void onSkuQueryResponse(List<SkuDetails> skuDetailsList) {

            }

            @Override
            public void onPurchaseHistoryResponse(List<Purchase> purchaseList) {

                // Hands the purchase history received here to WebServiceAsync and starts the call.
                WebServiceAsync wsRestore = new WebServiceAsync(getContext(), getActivity(), 3, "", "", purchaseList, (success, result) -> {

                });
                wsRestore.execute();

            }

            @Override
            public void onPurchasesUpdated(int resultCode, List<Purchase> purchases) {

            }
        };
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so returning from sign-in or from the product list rebuilds the
        // toolbar, the options and the slider from the current state.
        setToolbar();
        validateSession();
        init();
    }

    /**
     * Builds the options adapter from the string array and drops one entry based on login state: a
     * signed-in user loses the sign-in option, a signed-out user loses Account Status. With n
     * entries and the dropped label present, the list keeps n-1 entries; if the label is absent,
     * remove leaves it unchanged.
     */
    private void validateSession() {

        SessionManager sessionManager = new SessionManager(Objects.requireNonNull(getContext()));
        String[] options = Objects.requireNonNull(getActivity()).getResources().getStringArray(R.array.more_options);

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and its
        // remove would throw UnsupportedOperationException.
        List<String> lOptions = new ArrayList<>(Arrays.asList(options));

        if (sessionManager.isLoged()) {
            lOptions.remove(OPTION_SIGN_IN);
        } else {
            lOptions.remove(OPTION_ACCOUNT_STATUS);
        }

        aaOptions = new ArrayAdapter<>(Objects.requireNonNull(getContext()), android.R.layout.simple_list_item_1, lOptions);

    }

    //LOAD GUI
    private void init() {

        // init runs on every onStart, so the adapters and click listeners are set again each time
        // on the same views.
        holder.btnSeeAll = holder.view.findViewById(R.id.btn_see_all);
        holder.btnSeeAll.setOnClickListener(v -> redirectToProduct());


        // Load Slider information
        productList = dbAccess.getProducts();

        MorePagerAdapter morePagerAdapter = new MorePagerAdapter(getContext(), productList);
        holder.vpSliderProduct = holder.view.findViewById(R.id.vp_slider_product);
        holder.vpSliderProduct.setAdapter(morePagerAdapter);

        //Last visible card in the slider
        holder.vpSliderProduct.setClipToPadding(false);
        // With clipToPadding off, the right padding leaves the next card partly visible at the
        // edge, and the page margin adds a 30-pixel gap between cards.
        holder.vpSliderProduct.setPadding(0, 0, CARD_PADDING_PROD, 0);
        holder.vpSliderProduct.setPageMargin(30);

        // Load the options.
        holder.lvOptions = holder.view.findViewById(R.id.lv_options);
        // aaOptions was built in validateSession just before this call, so it reflects the current
        // login state.
        holder.lvOptions.setAdapter(aaOptions);
        holder.lvOptions.setOnItemClickListener((parent, view, position, id) -> {

            switch (aaOptions.getItem(position)) {

                case OPTION_SIGN_IN:
                    redirectToLogin();
                    break;
                case OPTION_ACCOUNT_STATUS:
                    redirectToAccountStatus();
                    break;
                case OPTION_RESTORE:

                    // Asks for purchased items of the "inapp" type; nothing is handled here, and
                    // responses come back through the listener built in getPurchaseHelperListener.
                    purchaseHelper.getPurchasedItems("inapp");

                    break;

                case OPTION_FEEDBACK:
                    // When sendEmail returns false, an error dialog is shown in its place.
                    if (!Methods.sendEmail(Objects.requireNonNull(getContext()), getString(R.string.text_recipient), getString(R.string.text_subject), getString(R.string.text_message))) {
                        Methods.createDialog(getContext(), "Error.", "No email account set up", "Dismiss");
                    }
                    break;

                case OPTION_BLOG:
                    Methods.redirectToUrl(Objects.requireNonNull(getContext()), URL_BLOG);
                    break;

                case OPTION_TIPS:
                    Methods.redirectToUrl(Objects.requireNonNull(getContext()), URL_TIPS);
                    break;
                case OPTION_TERMS:
                    Methods.redirectToUrl(Objects.requireNonNull(getContext()), URL_TERMS);
                    break;

            }

        });


    }

    /**
     * Sets the activity to the AccountStatusActivity.
     */
    private void redirectToAccountStatus() {

        Intent intent = new Intent(getContext(), AccountStatusActivity.class);
        startActivity(intent);

    }

    /**
     * Redirects to the SignInActivity.
     */
    private void redirectToLogin() {

        Intent intent = new Intent(getContext(), SignInActivity.class);
        startActivity(intent);

    }

    /**
     * Sets the fragment to the MoreProductFragment.
     */
    private void redirectToProduct() {


        // Stores the same product list as a Serializable under the "productList" key, which
        // MoreProductFragment reads back.
        Bundle args = new Bundle();
        args.putSerializable("productList", (ArrayList<Product>) productList);

        Fragment fragment = new MoreProductFragment();
        fragment.setArguments(args);

        FragmentTransaction transaction = Objects.requireNonNull(getActivity()).getSupportFragmentManager().beginTransaction();
        // Replacing the content frame and adding the change to the back stack lets the back button
        // return to this fragment, whose onStart then rebuilds the screen.
        transaction.replace(R.id.content_frame, fragment);
        transaction.addToBackStack(null);
        transaction.commit();

    }

    /**
     * Sets the title of the topbar.
     */
    private void setToolbar() {

        View toolbar = Objects.requireNonNull(getActivity()).findViewById(R.id.toolbar_main);

        Button btnQuizMe = toolbar.findViewById(R.id.btn_quiz_me);
        // INVISIBLE hides the quiz button but keeps its space in the toolbar layout.
        btnQuizMe.setVisibility(View.INVISIBLE);

        TextView tvTitle = toolbar.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.VISIBLE);
        tvTitle.setText(R.string.title_more);

    }

    /**
     * Holds the inflated root and the views that init finds in it, so all methods share one set of
     * view references.
     */
    private class Holder {

        View view;
        Button btnSeeAll;
        ViewPager vpSliderProduct;
        ListView lvOptions;

    }

}
