/*
 * Builds one ViewPager page per Card: header text views styled with the caller's color and font
 * sizes, plus a CustomWebView showing the card's HTML. A page is in question mode when the style
 * is QUESTION_STYLE on the quiz-in-progress screen, or when the card has a nonzero question id on
 * the study pager. In question mode the title is the question, the body is the answer read from
 * DBAccess, and the web view is disabled. Otherwise the card's own title and content are shown.
 * Once such a page loads, asset scripts set the card id, clean the HTML on first view and reapply
 * stored highlights.
 */
package com.calvelia.maniak.calvelia.card;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.customWebView.CustomWebView;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.interfaces.OnMakeNote;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.List;
import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

import static com.calvelia.maniak.calvelia.utils.GeneralInfo.QUESTION_STYLE;

public class CardDetailPagerAdapter extends PagerAdapter {
    private Activity activity;
    private List<Card> cardList;
    private int textColor;
    private String textColorString;
    private int fontSize;
    private int titleFontSize;
    private int style;
    /**
     * Compared with string resources to tell which screen owns this pager.
     */
    private String sParent;

    private DBAccess dbAccess;
    private OnMakeNote listener;

    CardDetailPagerAdapter(Activity context, List<Card> cardList, int textColor,
                           String textColorString, int fontSize, int titleFontSize,
                           int style, String sParent, OnMakeNote listener){

        this.activity = context;
        this.cardList = cardList;
        this.textColor = textColor;
        this.textColorString = textColorString;
        this.fontSize = fontSize;
        this.titleFontSize = titleFontSize;
        this.style = style;
        this.sParent = sParent;
        this.listener = listener;
        // Built with the application context, so the database helper does not hold the activity.
        this.dbAccess = new DBAccess(context.getApplicationContext());
    }

    @Override
    public Object instantiateItem(ViewGroup collection, int position) {

        // A holder per page, so the WebViewClient below closes over this page's card and web view
        // rather than those of the last page built.
        final Holder holder = new Holder();
        holder.card = cardList.get(position);

        final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View cardDetailFragment = inflater.inflate(R.layout.activity_card_detail, collection, false);

        TextView tvSubCat = cardDetailFragment.findViewById(R.id.tv_sub_cat);
        tvSubCat.setTextColor(textColor);
        tvSubCat.setTextSize(fontSize);
        tvSubCat.setText(Methods.toCamelCase(holder.card.getSubcategory())
                .concat(" · ".concat(holder.card.getCategory().getName())));

        TextView tvCardTitle = cardDetailFragment.findViewById(R.id.tv_card_title);
        tvCardTitle.setTextColor(textColor);
        tvCardTitle.setTextSize(titleFontSize);
        tvCardTitle.setText((holder.card.getTitle()));

        TextView tvCardProgess = cardDetailFragment.findViewById(R.id.tv_card_progress);
        tvCardProgess.setTextColor(textColor);
        tvCardProgess.setTextSize(fontSize);
        // Shows the card number over the product's total card count, for example 3/40.
        tvCardProgess.setText(holder.card.getCard_number()+"/".concat(String.valueOf(holder.card.getProduct().getNumberOfCards())));

        holder.wbCardDetail = cardDetailFragment.findViewById(R.id.tv_card);
        holder.wbCardDetail.setTag(holder.card.getId());

        String sCad, sTitle;
        // Edge case: Everytime that it came to study, it must print the question and answer of the question

        if((style == QUESTION_STYLE && sParent.equals(activity.getString(R.string.quiz_in_progress_activity)))
            || (holder.card.getQuestionId() != 0
                && sParent.equals(activity.getString(R.string.study_pager_adapter)))){

            sCad = dbAccess.getAnswerContentByQuestion(holder.card.getQuestionId());
            sTitle = holder.card.getQuestion();
            holder.wbCardDetail.setEnabled(false);
        } else {
            sCad = holder.card.getContent();
            sTitle = holder.card.getTitle();
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            tvCardTitle.setText(Html.fromHtml(sTitle, Html.FROM_HTML_MODE_COMPACT));
        } else {
            tvCardTitle.setText(Html.fromHtml(sTitle));
        }

        // Wraps the body in a font tag colored with textColorString, so text without a color of
        // its own follows the caller's color.
        sCad = "<font id='font' color='"+ textColorString +"'>" + sCad + "</font>";

        // Products whose store id is "mpre" get style_mpre.css and all others get style.css; the
        // scripts and stylesheet are prepended before the colored body.
        if(holder.card.getProduct().getStore_product_id().equals("mpre")){
            sCad = "<script src='jquery-1.8.3.js'></script> <script src='jpntext.js'></script></script><link rel=\"stylesheet\" type=\"text/css\" href=\"style_mpre.css\" />" + sCad;
        } else {
            sCad = "<script src='jquery-1.8.3.js'></script> <script src='jpntext.js'></script></script><link rel=\"stylesheet\" type=\"text/css\" href=\"style.css\" />" + sCad;
        }

        // Jsoup.parse always builds html, head and body elements, so after this step the string
        // has the closing body tag that the next replace looks for.
        sCad = parseHtml(sCad);

        // Inserts the selection script at the end of the body, after the content it works on.
        sCad = sCad.replace("</body>","<script src='android.selection.js'></script>\n</body>");

        // The asset base URL lets the relative script and stylesheet names resolve from the app's
        // assets folder.
        holder.wbCardDetail.loadDataWithBaseURL("file:///android_asset/", sCad, "text/html", "utf-8", null);
        holder.wbCardDetail.setBackgroundColor(Color.TRANSPARENT);
        holder.wbCardDetail.getSettings().setDefaultFontSize(fontSize);

        holder.wbCardDetail.setEventListener(listener);
        holder.wbCardDetail.setWebViewClient(new WebViewClient(){
            @Override
            public void onPageFinished(WebView view, String url) {
                // This is the exact negation of the question-mode test above, so the selection
                // scripts, cleanup and highlights run only on plain card pages.
                if((style != QUESTION_STYLE || !sParent.equals(CardDetailPagerAdapter.this.activity.getString(R.string.quiz_in_progress_activity))) &&
                        (holder.card.getQuestionId() == 0 || !sParent.equals(CardDetailPagerAdapter.this.activity.getString(R.string.study_pager_adapter)))) {
                    holder.wbCardDetail.loadUrl("javascript:android.selection.setCardId('" + holder.card.getId() + "')");
                    // First time that the card is loaded, we cleanup the HTML
                    if (!holder.card.isCleaned()) {
                        // Locale.US keeps the %d card id in ASCII digits whatever the device
                        // locale.
                        String javascript = String.format(Locale.US, "javascript: android.selection.htmlCleanup(%d);", holder.card.getId());
                        holder.wbCardDetail.loadUrl(javascript);
                    }
                    // The highlights stored for this card are passed to the script inside a
                    // single-quoted JavaScript string.
                    String hightlights = dbAccess.getMarksByCard(holder.card.getId());
                    holder.wbCardDetail.loadUrl("javascript: android.selection.loadHighlights('" + hightlights + "');");
                }
            }
        });

        collection.addView(cardDetailFragment);

        return cardDetailFragment;
    }

    /**
     * Gives every td a style attribute with the text color; attr replaces any style the cell
     * already had. Returns the whole serialized document.
     */
    private String parseHtml(String html){

        Document document = Jsoup.parse(html);
        Elements elements = document.select("td");

        for (Element theadelement : elements) {
            theadelement.attr("style", "color:" + textColorString);
        }

        return document.toString();
    }

    @Override
    public int getCount() {
        return this.cardList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object o) {
        // instantiateItem returns the page view itself as its key, so the key matches only its own
        // view.
        return view.equals(o);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    class Holder {
        CustomWebView wbCardDetail;
        Card card;
    }
}
