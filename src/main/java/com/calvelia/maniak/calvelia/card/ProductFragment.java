/*
 * Shows one product as a looping ViewPager of its categories above a searchable list of the
 * selected category's subcategories. init reads the product from the fragment arguments and wires
 * up the views. showCategories reloads the categories when the fragment is created and again on
 * each onStart, wraps the list so paging loops, and restores the last category and page from the
 * shared Globals. Selecting a page or typing in the search box rebuilds the subcategory list
 * through showSubcategories, which reads the category and searchText fields.
 */
package com.calvelia.maniak.calvelia.card;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Globals;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.models.Subcategory;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.List;
import java.util.Objects;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.CARD_PADDING_PROD;

public class ProductFragment extends Fragment {


    /**
     * Holds the inflated root and its child views, and is created anew on each onCreateView.
     */
    private Holder holder;
    private Methods methods;

    private Globals globals;

    /**
     * Current pager index in the wrapped list; the page-change listener reads it to tell when a
     * wrap copy is showing.
     */
    private int position;
    private DBAccess dbAccess;
    private Product product;
    private List<Category> categoryList;
    private Category category;
    /**
     * Current search filter passed to the subcategory query; it is reset to empty whenever a new
     * page is selected.
     */
    private String searchText = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        holder = new Holder();

        methods = new Methods();

        dbAccess = new DBAccess(getContext());

        holder.view = inflater.inflate(R.layout.fragment_product, container, false);

        init();

        return holder.view;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs after onCreateView, whose init already called showCategories, so on first display
        // the pager is built twice and the saved page is restored again.
        setToolbar();
        showCategories();
    }

    private void init(){
        globals = Globals.getInstance();

        Bundle bundle = this.getArguments();
        if (bundle != null) {
            // The product argument has to be present, because showCategories reads
            // product.getId().
            product = (Product) bundle.getSerializable("product");
            holder.tvProductName = holder.view.findViewById(R.id.tv_product_name);
            holder.tvProductName.setText(product.getTitle());
        }

        holder.lvSubcategories = holder.view.findViewById(R.id.lv_subcategories);
        // Touching the list, the pager or the root view clears focus from the search box. The
        // listener returns false, so the touch is still handled normally. These listeners read
        // holder.svSearchCard only when a touch happens, and by then it has been assigned below.
        holder.lvSubcategories.setOnTouchListener((v, event) -> {
            holder.svSearchCard.clearFocus();
            return false;
        });

        holder.vpSliderProdCard = holder.view.findViewById(R.id.vp_slider_prod_card);
        holder.vpSliderProdCard.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                holder.svSearchCard.clearFocus();
                return false;
            }
        });

        holder.svSearchCard = holder.view.findViewById(R.id.sv_search);
        holder.view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                holder.svSearchCard.clearFocus();
                return false;
            }
        });
        holder.svSearchCard.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Each keystroke re-queries and rebuilds the subcategory list, while submitting is
                // left to the SearchView default.
                searchText = newText;
                showSubcategories();
                return false;
            }
        });

        showCategories();
    }

    private void showCategories(){
        categoryList = dbAccess.getCategoriesByProduct(product.getId());
        // The list must hold at least one category, or get(0) throws. The first real category is
        // appended at the end.
        Category firstCategory = categoryList.get(0);

        // Wrap the list with copies of the last and first categories for endless paging
        categoryList.add(0, categoryList.get(categoryList.size()-1));
        categoryList.add(categoryList.size(), firstCategory);

        ProductPagerAdapter productPagerAdapter = new ProductPagerAdapter(getActivity(), categoryList);
        holder.vpSliderProdCard.setAdapter(productPagerAdapter);
        holder.vpSliderProdCard.setClipToPadding(false);
        holder.vpSliderProdCard.setPadding(0, 0, CARD_PADDING_PROD, 0);

        // Worked example: categories A, B, C become [C, A, B, C, A]; a size of 5 gives
        // myLastCategory 3, the index of the real C.
        int myLastCategory = categoryList.size() - 2;
        // Shown again on every start: only this call's listener, with its myLastCategory, stays.
        holder.vpSliderProdCard.clearOnPageChangeListeners();
        holder.vpSliderProdCard.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // The selected index is saved to Globals so that a later showCategories can return
                // to the same page.
                ProductFragment.this.position = holder.vpSliderProdCard.getCurrentItem();
                ProductFragment.this.category = categoryList.get(position);
                globals.setPosition(ProductFragment.this.position);
                holder.svSearchCard.setQuery("", false);
                searchText = "";
                holder.svSearchCard.clearFocus();
                showSubcategories();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Once scrolling stops on a wrap copy, the pager jumps without animation to the
                // real page. Index 0 (the copy of C) goes to 3, and index 4 (the copy of A) goes
                // to 1. Here position is the fragment's field, set in onPageSelected.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    if (position == 0) {
                        holder.vpSliderProdCard.setCurrentItem(myLastCategory, false);
                    } else if (position > myLastCategory) {
                        holder.vpSliderProdCard.setCurrentItem(1, false);
                    }
                }
            }
        });

        // With no category saved in Globals, the first real category at index 1 is shown;
        // otherwise the saved category and page index are restored.
        if (globals.getCategory() == null) {
            category = categoryList.get(1);
            holder.vpSliderProdCard.setCurrentItem(1);
        } else {
            category = globals.getCategory();
            holder.vpSliderProdCard.setCurrentItem(globals.getPosition());
        }
        showSubcategories();
    }

    private void showSubcategories(){
        List<Subcategory> subcategoryList = dbAccess.getSubcategoriesByCategory(this.category.getId(), searchText);
        // Each refresh builds a new adapter that carries the current category and searchText.
        SubcategoriestListAdapter subcategoriestListAdapter = new SubcategoriestListAdapter(getContext(), subcategoryList, product, category, searchText, getActivity());
        holder.lvSubcategories.setAdapter(subcategoriestListAdapter);
    }

    private void setToolbar(){
        View toolbar = Objects.requireNonNull(getActivity()).findViewById(R.id.toolbar_main);
        TextView tvTitle = toolbar.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        Button btnQuizMe = toolbar.findViewById(R.id.btn_quiz_me);
        btnQuizMe.setVisibility(View.VISIBLE);
        // Quiz Me opens mode selection for the product and for whichever category is current when
        // it is tapped.
        btnQuizMe.setOnClickListener(v -> {
            Methods.redirectToSelectMode(getContext(), product, category);
        });
    }

    public class Holder {
        View view;
        TextView tvProductName;
        ViewPager vpSliderProdCard;
        ListView lvSubcategories;
        SearchView svSearchCard;
    }
}
