/*
 * Calls the web service, copies its data into the local database, and decides whether the user may
 * use a product's content. Requests go through WebServiceManager, and any result that is not a
 * String is treated as a failure. getHeaders picks the token and base address from the session
 * state. Login runs createSession, then insertPurchases, then downloadCardContent, which saves
 * products, then categories and subcategories, then cards. canAccess checks the stored purchase
 * and session dates, and any lapse logs the user out through redirectToLogin.
 */
package com.calvelia.maniak.calvelia.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.android.billingclient.api.Purchase;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.login.SessionManager;
import com.calvelia.maniak.calvelia.login.SignInActivity;
import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.models.Session;
import com.calvelia.maniak.calvelia.models.Subcategory;
import com.calvelia.maniak.calvelia.utils.JSONConverter;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sync {
    // The host part comes from the setting "webservice.host", so runs and tests can point it elsewhere.
    private static final String host = System.getProperty("webservice.host", "https://web.service.example/");
    private static final String apiURL = host + "api/";
    private static final String baseURL = host + "api/v2/";
    private static final String token = "API_TOKEN_PLACEHOLDER";
    /**
     * url and finalToken are set only by getHeaders and are read by every download method, so they
     * must be refreshed after the session changes.
     */
    private String url;
    private String finalToken;
    private DBAccess dbAccess;
    private SessionManager sessionManager;
    private WebServiceManager wsManager = new WebServiceManager();
    private Context context;
    private Activity activity;

    /**
     * This form leaves activity null, and that null is later passed to WebServiceAsync in
     * canAccess.
     */
    public Sync(Context context){
        this.dbAccess = new DBAccess(context);
        this.sessionManager = new SessionManager(context);
        this.context = context;
        getHeaders();
    }

    public Sync(Context context, Activity activity){
        this.dbAccess = new DBAccess(context);
        this.sessionManager = new SessionManager(context);
        this.context = context;
        this.activity = activity;
        getHeaders();
    }

    void getHeaders(){
        // When logged in, the session's own token and the v2 address are used; otherwise the
        // shared token and the plain api address. requireNonNull fails fast if a logged-in session
        // has no token.
        finalToken = sessionManager.isLoged() ? Objects.requireNonNull(sessionManager.getUserData().get("token")).toString() : token;
        url = sessionManager.isLoged() ? baseURL : apiURL;
    }

    Boolean loginFromWeb(String email, String password) {
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("email", email);
            builder.appendQueryParameter("password", password);
            builder.appendQueryParameter("device", Methods.getMacAddress(context));
            String query = builder.build().getEncodedQuery();
            // Login always goes to the v2 address with an empty token, whatever the current
            // session state.
            Object result = wsManager.postToWeb(baseURL.concat("login/"), query, "");
            if (result instanceof String) {
                return createSession(new JSONObject(result.toString()), email, password);
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    public Wrapper validateToken () {
        Wrapper w = new Wrapper();
        try {
            String authToken = Objects.requireNonNull(sessionManager.getUserData().get("token")).toString();
            Object result = wsManager.getFromWeb(baseURL.concat("status/"), "", authToken);
            // result1 marks a successful status call. result2 marks a failure that carried a
            // message, which validateTokenResult handles differently from a failure without one.
            if (result instanceof String) { w.result1=true; w.result2=false; }
            // At this point, the result contains an Exception object with the Exception info.
            else if (((Exception) result).getLocalizedMessage() != null) {
                w.result1 = false;
                w.result2 = true;
            } else {
                w.result1 = false;
                w.result2 = false;
            }
        } catch (Exception e) {
            w.result1 = false;
        }
        return w;
    }

    Boolean syncFromWeb() {
        try {
            return downloadCardContent();
        } catch (Exception e) {
            return false;
        }
    }

    boolean validatePurchase(Purchase purchase) {
        try {
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("package_name","APP_PACKAGE_NAME_PLACEHOLDER");
            builder.appendQueryParameter("token",purchase.getPurchaseToken());
            builder.appendQueryParameter("product_id",purchase.getSku());
            String query = builder.build().getEncodedQuery();
            // Purchase validation always uses the shared token and the plain api address, whether
            // or not the user is logged in.
            Object result = wsManager.postToWeb(apiURL.concat("validate-purchase/"), query, token);
            if (result instanceof String) {
                return insertOrUpdatePurchase(new JSONObject(result.toString()), purchase);
            }
        } catch (Exception ignored) { }
        return false;
    }

    private boolean insertOrUpdatePurchase (JSONObject jsonObject, Purchase purchase) throws JSONException {
        boolean is_valid = jsonObject.getBoolean("is_valid");
        com.calvelia.maniak.calvelia.models.Purchase p = new com.calvelia.maniak.calvelia.models.Purchase();
        p.setProduct(purchase.getSku());
        p.setJson(purchase.getOriginalJson());
        p.setIs_valid(is_valid);
        // Type 1 marks a store purchase. canAccess runs its date and session checks only for type
        // 0, so a stored type 1 purchase grants access outright.
        p.setType(1);
        if (dbAccess.insertOrUpdatePurchaseStore(p)) {
            // Only a valid purchase triggers the full card download; an invalid one is still saved
            // and counts as success.
            if (is_valid) return getCardsByProductStore(purchase.getSku());
            else return true;
        } else return false;
    }

    private Boolean createSession(JSONObject jsonObject, String email, String password) {
        boolean done = false;
        boolean completed = true;
        try {
            Session session = new Session();
            session.setEmail(email);
            session.setPassword(password);
            session.setLastAccountLogin(Methods.getCurrentDate());
            session.setToken(jsonObject.getString("token"));
            done = sessionManager.loginSession(session);
            // The non-short-circuit & lets insertPurchases run even when loginSession fails, while
            // any failed step still makes the result false.
            completed = completed & done;
            done = insertPurchases(jsonObject.getJSONArray("purchases"));
            completed = completed & done;
        } catch (Exception e) {
            Log.i("createSessionErr", e.toString());
            completed = false;
        }
        return completed;
    }

    Boolean resetPassFromWeb(String email) {
        try {
            boolean completed = true;
            Uri.Builder builder = new Uri.Builder();
            builder.appendQueryParameter("email",email);
            String query = builder.build().getEncodedQuery();
            Object result = wsManager.postToWeb(baseURL.concat("reset/"), query, token);
            // Success only means the service answered; the response body is not read.
            boolean done = result instanceof String;
            completed = completed & done;
            return completed;
        } catch (Exception e) {
            return false;
        }
    }

    private Boolean insertPurchases(JSONArray jsonArray) {
        try {
            com.calvelia.maniak.calvelia.models.Purchase[] purchases = JSONConverter.getGson().fromJson(jsonArray.toString(), com.calvelia.maniak.calvelia.models.Purchase[].class);
            if (dbAccess.insertPurchaseWS(purchases)) {
                return downloadCardContent();
            } else return false;
        } catch (Exception e) {
            Log.i("products/", e.toString());
            return false;
        }
    }

    private boolean downloadCardContent() throws JSONException, ParseException, IOException {
        // Refreshed here because this can run right after createSession stores a new token;
        // without it, url and finalToken would still hold the logged-out values.
        getHeaders();
        boolean completed = false;
        Object result = wsManager.getFromWeb(url.concat("products/"), "", finalToken);
        if (result instanceof String) {
            JSONArray jsonArray = new JSONObject(result.toString()).getJSONArray("data");
            Product[] products = JSONConverter.getGson().fromJson(jsonArray.toString(),  Product[].class);
            List<Product> preList = new ArrayList<Product>(Arrays.asList(products));
            List<Product> postList = new ArrayList<Product>();
            List<Product> dbList = dbAccess.getProducts();
            // Collects server products whose title and version both match a stored product.
            // Example: the server sends A v1 and B v2, and the database holds A v1 and B v1;
            // postList gets A, so preList keeps only B.
            for (Product dbP : dbList) {
                for (Product pr : preList) {
                    if (pr.getTitle().equals(dbP.getTitle()) && pr.getProduct_version().equals(dbP.getProduct_version())) {
                        postList.add(pr);
                    }
                }
            }
            preList.removeAll(postList);
            // Every server product is saved and gets its cards, but only the new or changed ones
            // left in preList have their categories and subcategories fetched.
            if (insertProducts(products)) {
                completed = true;
                // Uses & so the card download still runs after a category failure.
                completed = completed & getCategoriesByProduct(preList);
                completed = completed & getCardsByProducts(products);
            }
        } else completed = false;
        return completed;
    }

    private boolean getCardsByProducts(Product[] prod) throws ParseException, JSONException, IOException {
        boolean completed = true;
        for (Product p : prod) {
            boolean value = canAccess(p.getId());
            // The path depends on access: product 7 with access requests cards/7/full/, without
            // access cards/7/trial/.
            Object result = wsManager.getFromWeb(url.concat("cards/"), p.getId() + "/" + ((value)?"full/":"trial/"), finalToken);
            // One failed request returns false at once, so the products after it are not fetched.
            if (result instanceof String) {
                completed = completed & insertCards(new JSONObject(result.toString()).getJSONArray("data"), p.getId());
            } else return false;
        }
        return completed;
    }

    boolean getCardsByProductStore(String sku) throws JSONException {
        // Maps the store sku to the local product id. When called from insertOrUpdatePurchase
        // after a valid purchase, the full card set is requested.
        int idProduct = dbAccess.getProductIdFromSku(sku);
        Object result = wsManager.getFromWeb(url.concat("cards/"), idProduct + "/full/", finalToken);
        if (result instanceof String) {
            return insertCards(new JSONObject(result.toString()).getJSONArray("data"), idProduct);
        } else return false;
    }

    private boolean insertCards(JSONArray jsonArray, Integer id_product) {
        try {
            Card[] cards = JSONConverter.getGson().fromJson(jsonArray.toString(), Card[].class);
            return dbAccess.insertCardWS(cards, id_product);
        } catch (Exception e) {
            Log.e("categories/", e.toString());
            return false;
        }
    }

    private boolean insertProducts(Product[] products) {
        try {
            return dbAccess.insertProductsWS(products);
        } catch (Exception e) {
            Log.i("products/", e.toString());
            return false;
        }
    }

    private boolean getCategoriesByProduct(List<Product> products) throws JSONException {
        boolean completed = true;
        for (Product p : products) {
            Object result = wsManager.getFromWeb(url.concat("categories/"), p.getId().toString(), finalToken);
            // As with cards, one failed request ends the loop and returns false.
            if (result instanceof String) {
                JSONArray jsonArray = new JSONObject(result.toString()).getJSONArray("data");
                Log.i("categories/", jsonArray.toString());
                completed = completed & insertCategoriesByProduct(jsonArray, p.getId());
            } else return false;
        }
        return completed;
    }

    private boolean insertCategoriesByProduct(JSONArray jsonArray, Integer id_product) {
        try {
            Category[] categories = JSONConverter.getGson().fromJson(jsonArray.toString(), Category[].class);
            // Subcategories are requested only after the categories are stored, one request per
            // category in this response.
            if (dbAccess.insertCategoriesFromProductWS(categories, id_product))
                return getSubcategoriesByCategory(categories);
            else return false;
        } catch (Exception e) {
            Log.e("categories/", e.toString());
            return false;
        }
    }

    private boolean getSubcategoriesByCategory(Category[] categories) throws JSONException {
        boolean completed = true;
        for (Category c : categories) {
            Object result = wsManager.getFromWeb(url.concat("subcategories/"), c.getId().toString(), finalToken);
            if (result instanceof String) {
                // Here data holds an object rather than an array, so the string is parsed again to
                // reach its subcategories array.
                String data = new JSONObject(result.toString()).getString("data");
                JSONArray jsonArray
                        = new JSONObject(data).getJSONArray("subcategories");
                Log.i("subcategories/", jsonArray.toString());
                completed = completed & insertSubcategoriesByCategory(jsonArray, c.getId());
            } else return false;
        }
        return completed;
    }

    private boolean insertSubcategoriesByCategory(JSONArray jsonArray, Integer id_category) {
        try {
            Subcategory[] subcategories = JSONConverter.getGson().fromJson(jsonArray.toString(), Subcategory[].class);
            return dbAccess.insertSubcategoriesByCategoryWS(subcategories, id_category);
        } catch (Exception e) {
            Log.e("subcategories/", e.toString());
            return false;
        }
    }

    public boolean canAccess(Product product) throws ParseException {
        // Check purchase
        int spi = product.getCp_store_product_id();
        // Store product ids 3, 4 and 5 share the purchase of id 3
        if (spi >= 3 && spi <= 5) spi = 3;
        // Writes the adjusted id back into the caller's product before the purchase lookup, so the
        // object passed in is changed.
        product.setCp_store_product_id(spi);
        com.calvelia.maniak.calvelia.models.Purchase purchase = dbAccess.getPurchaseByIdProduct(product);
        // No stored purchase means no access. A purchase whose type is not 0 skips every date
        // check and returns true.
        if (purchase != null) {
            if (purchase.getType() == 0) {
                String currentDate = Methods.getCurrentDate();
                String lastAccountLogin = Objects.requireNonNull(sessionManager.getUserData().get("lastAccountLogin")).toString();
                // If more time has passed since the last account login than 604800.0, as returned
                // by Methods.differenceBetweenDates, the session ends.
                if (Methods.differenceBetweenDates(lastAccountLogin, currentDate) > 604800.0) {
                    // Toast shown on the main thread, since a sync or login runs this check in the background.
                    new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Your session has expired", Toast.LENGTH_LONG).show());
                    redirectToLogin();
                    return false;
                } else {
                    // An empty stored login date also ends the session.
                    if (lastAccountLogin.equals("")) {
                        Toast.makeText(context, "Your session has expired", Toast.LENGTH_LONG).show();
                        redirectToLogin();
                        return false;
                    } else {
                        // Above 120 by differenceBetweenDateTime, the token is checked again in
                        // the background and this call still grants access; the purchase expiry is
                        // not compared in this call.
                        if (Methods.differenceBetweenDateTime(lastAccountLogin, currentDate) > 120L) {
                            // validateTokenResult is the callback that receives the outcome of
                            // that token check.
                            WebServiceAsync asyncTask = new WebServiceAsync(context, activity, 5, "", "", null, this::validateTokenResult);
                            // Started on the main thread, since a sync runs this check in the background.
                            new Handler(Looper.getMainLooper()).post(asyncTask::execute);
                        } else if (Methods.compareBeforeDates(purchase.getExpiry(), currentDate)) {
                            new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Your complimentary access has expired", Toast.LENGTH_LONG).show());
                            redirectToLogin();
                            return false;
                        }
                    }
                }
            }
        } else {
            return false;
        }
        return true;
    }

    public void redirectToLogin() {
        // Clears the session and calls deletePurchasesFromWeb before opening sign-in.
        sessionManager.logoutSession();
        dbAccess.deletePurchasesFromWeb();
        Intent intent = new Intent(context, SignInActivity.class);
        // NEW_TASK is required because context may be an application context rather than an
        // activity. CLEAR_TOP closes any activities above an existing sign-in screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }

    public boolean canAccess(Card card) throws ParseException {
        // Without product access, cards numbered up to 5 stay open: card 3 returns true, card 6
        // returns false.
        if (canAccess(card.getProduct())) return true;
        else if (card.getCard_number() <= 5) return true;
        else return false;
    }

    public  boolean canAccess(Integer id) throws ParseException {
        Product p = dbAccess.getProductById(id);
        // An id with no stored product denies access.
        if (p != null)
            return canAccess(p);
        else
            return false;
    }

    public void validateTokenResult(boolean result1, boolean result2) throws ParseException {
        // A failure with a message logs the user out only when the last login is more than
        // 259200.0 old by differenceBetweenDateTime; otherwise the session is kept.
        if (result2) {
            String currentDate = Methods.getCurrentDate();
            String lastAccountLogin = Objects.requireNonNull(sessionManager.getUserData().get("lastAccountLogin")).toString();
            if (Methods.differenceBetweenDateTime(lastAccountLogin, currentDate) > 259200.0) {
                sessionManager.logoutSession();
                dbAccess.deletePurchasesFromWeb();
                Toast.makeText(context, "Your session has expired", Toast.LENGTH_LONG).show();
                Intent intent = new Intent(context, SignInActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(intent);
            }
        } else if (result1) {
            // A successful check stores the current date through setLastLogin.
            sessionManager.setLastLogin(Methods.getCurrentDate());
        } else {
            // With neither flag set, the status call failed without a message or validateToken
            // threw. The session ends at once with the too-many-devices message.
            sessionManager.logoutSession();
            dbAccess.deletePurchasesFromWeb();
            Toast.makeText(context, "You have opened a session on too many devices", Toast.LENGTH_LONG).show();
            Intent intent = new Intent(context, SignInActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}
