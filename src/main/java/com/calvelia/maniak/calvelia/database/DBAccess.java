/*
 * Reads and writes the app's local SQLite data: products, purchases, categories, subcategories,
 * cards with their quizzes, notes, annotations, favorites and quiz progress. Sync methods take
 * arrays of model objects, replace or upsert rows inside a transaction, and return false when any
 * insert fails or an exception is caught. Read methods turn cursor rows into model objects and
 * fill counts and related objects by calling other read methods once per row. Every database
 * method pairs an openDatabase on the shared DBConnection with a closeDatabase, and so do helpers
 * called while a caller's handle is still open. Quiz progress depends on call order:
 * insertQuizResult empties the quiz card rows, so insertQuizCard and updateQuizCard must come
 * after it.
 */
package com.calvelia.maniak.calvelia.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.calvelia.maniak.calvelia.models.Card;
import com.calvelia.maniak.calvelia.models.CardAnnotation;
import com.calvelia.maniak.calvelia.models.CardNote;
import com.calvelia.maniak.calvelia.models.Category;
import com.calvelia.maniak.calvelia.models.Product;
import com.calvelia.maniak.calvelia.models.Purchase;
import com.calvelia.maniak.calvelia.models.Quiz;
import com.calvelia.maniak.calvelia.models.Subcategory;
import com.calvelia.maniak.calvelia.utils.Methods;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Instances cache no rows: every public method runs its own queries and builds fresh model
 * objects, so two calls never share results, and a change written by one method is seen by the
 * next read.
 */
public class DBAccess {

    private Table tb = new Table();

    /**
     * Each construction passes a new DBHelper built from the given context to
     * DBConnection.initializeInstance, so a DBAccess must exist before any method reaches
     * DBConnection.getInstance; the context itself is not kept in a field.
     */
    public DBAccess(Context context){
        DBConnection.initializeInstance(new DBHelper(context));
    }

    /**
     * Replaces the whole products table with the given array inside one transaction. Returns false
     * when any insert yields a row id of zero or less (insert gives -1 on failure) or when an
     * exception is caught. An exception skips setTransactionSuccessful, so the delete is rolled
     * back and the old products stay; a failed insert that does not throw still commits. Example:
     * three products whose second insert returns -1 give false, yet the first and third rows are
     * kept.
     */
    public boolean insertProductsWS(Product[] listProducts){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        boolean list_added = true;

        db.beginTransaction();
        try{
            // Runs before the loop so rows from earlier syncs that are absent from the array do
            // not survive; with an empty array the table ends up empty and the method returns
            // true.
            db.execSQL("DELETE FROM "+tb.tblProducts);
            for (Product product : listProducts) {
                ContentValues values = new ContentValues();
                values.put(tb.tblProductsId, product.getId());
                values.put(tb.tblProductsTitle, product.getTitle());
                values.put(tb.tblProductsDescription, product.getDescription());
                values.put(tb.tblProductsProductUrl, product.getProduct_url());
                values.put(tb.tblProductsProductMarketing, product.getProduct_marketing());
                values.put(tb.tblProductsPrimaryColor, product.getPrimary_color());
                values.put(tb.tblProductsSecondaryColor, product.getSecondary_color());
                values.put(tb.tblProductsProductMask, product.getProduct_mask());
                // Lower-cased so later lookups by store id, such as getProductIdFromSku and the
                // purchase joins, compare against one spelling, since SQLite's default =
                // comparison is case-sensitive. A null store id throws here and rolls back the
                // whole batch.
                values.put(tb.tblProductsStoreProductId, product.getStore_product_id().toLowerCase());
                values.put(tb.tblProductsCpStoreProductId, product.getCp_store_product_id());
                values.put(tb.tblProductsProductVersion, product.getProduct_version());
                values.put(tb.tblProductsPurchaseId, product.getPurchase_id());
                values.put(tb.tblProductsSortOrder, product.getSort_order());
                // The &= keeps false once any insert has failed, but the loop still goes on
                // inserting the remaining products.
                list_added &= db.insert(tb.tblProducts, null, values)>0;
            }

            db.setTransactionSuccessful();
        }catch (Exception error) {
            Log.e("products/", error.toString());
            list_added = false;
        }finally {
            // endTransaction commits only when setTransactionSuccessful was reached; being in the
            // finally block, it also runs after an exception, and the handle is closed in both
            // cases.
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }

        return list_added;
    }
    /**
     * Replaces every type 0 purchase row with the array's purchases, leaving type 1 rows
     * untouched, within one transaction. The result follows the same rule as insertProductsWS:
     * false on any non-positive row id or on a caught exception, and an exception rolls back the
     * delete as well.
     */
    public boolean insertPurchaseWS(Purchase[] listPurchase){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        boolean list_added = true;

        db.beginTransaction();
        try{

            // The type is spliced into the SQL as the quoted literal '0'; only rows of that type
            // are removed, so rows written by insertOrUpdatePurchaseStore with type 1 survive
            // every sync.
            db.execSQL("DELETE FROM " + tb.tblPurchase + " WHERE "+ tb.tblPurchaseType +" = '"+0+"'");
            for (Purchase purchase : listPurchase) {
                ContentValues values = new ContentValues();

                // Products 3, 4 and 5 are stored as product 3
                if(purchase.getProduct().equals("3") || purchase.getProduct().equals("4") || purchase.getProduct().equals("5"))
                    purchase.setProduct("3");

                // The value written is the possibly remapped one, and the remap above changes the
                // caller's Purchase object itself, since setProduct is called on the array
                // element.
                values.put(tb.tblPurchaseProduct, purchase.getProduct());
                values.put(tb.tblPurchaseDate, purchase.getDate());
                values.put(tb.tblPurchaseExpiry, purchase.getExpiry());
                // Every row written here gets type 0 whatever type the Purchase carries, which is
                // what lets the delete above find these rows on the next call.
                values.put(tb.tblPurchaseType, 0);
                list_added &= db.insert(tb.tblPurchase, null, values)>0;
            }

            db.setTransactionSuccessful();
        }catch (Exception error) {
            Log.e("dbAccess", error.toString());
            list_added = false;
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }

        return list_added;
    }

    /**
     * Keeps at most one type 1 row per product through this path. Returns true only when no type 1
     * row exists for the product and purchase.is_valid is true, in which case a row with product,
     * type 1 and the JSON is inserted. A valid purchase that already has a row writes nothing and
     * returns false; no existing row is updated. Date and expiry are not stored on this path.
     */
    public boolean insertOrUpdatePurchaseStore(Purchase purchase){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        boolean purchase_added = true;

        db.beginTransaction();
        try{

            // existsPurchase opens and closes its own handle while this method still holds one,
            // and it checks only type 1 rows, so a type 0 row for the same product does not count
            // as existing.
            boolean exists = existsPurchase(purchase.getProduct());
            ContentValues values = new ContentValues();

            values.put(tb.tblPurchaseProduct, purchase.getProduct());
            values.put(tb.tblPurchaseType, 1);
            values.put(tb.tblPurchaseJson, purchase.getJson());

            // Case table: no row and valid inserts; row and valid writes nothing; row and invalid
            // deletes; no row and invalid writes nothing. Every case except the first returns
            // false.
            if(!exists &&  purchase.is_valid){
                purchase_added &= db.insert(tb.tblPurchase, null, values)>0;
            }else {
                // A product that already has a type 1 row loses that row when the purchase is no
                // longer valid. The call returns false.
                if(exists && !purchase.is_valid) {
                    db.delete(tb.tblPurchase, String.format("%s = ? AND %s = ? ", tb.tblPurchaseType, tb.tblPurchaseProduct), new String[]{String.valueOf(1), purchase.getProduct()});
                }
                purchase_added = false;
            }


            db.setTransactionSuccessful();
        }catch (Exception error) {
            Log.e("dbAccess", error.toString());
            purchase_added = false;
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }

        return purchase_added;
    }

    /**
     * Upserts categories one by one: each id is deleted and reinserted with its product taken from
     * the product_id argument, not from the Category. Categories missing from the array keep their
     * rows, unlike insertProductsWS, which clears its table first. The boolean result follows the
     * same &= and rollback rule as the other sync methods.
     */
    public boolean insertCategoriesFromProductWS(Category[] listCategories, int product_id){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        boolean list_added = true;

        db.beginTransaction();
        try{
            for (Category category : listCategories) {

                // Deleting by id before inserting lets the insert succeed when the id already
                // exists, and it also moves a category to the given product if it was stored under
                // another one.
                db.execSQL("DELETE FROM " + tb.tblCategories + " WHERE "+ tb.tblCategoriesId+" = ? ", new String[]{String.valueOf(category.getId())});
                ContentValues values = new ContentValues();
                values.put(tb.tblCategoriesId, category.getId());
                values.put(tb.tblCategoriesName, category.getName());
                values.put(tb.tblCategoriesPrimaryColor, category.getPrimary_color());
                values.put(tb.tblCategoriesSecondaryColor, category.getSecondary_color());
                values.put(tb.tblCategoriesCategoryMask, category.getCategory_mask());
                values.put(tb.tblCategoriesProductId, product_id);
                list_added &= db.insert(tb.tblCategories, null, values)>0;
            }

            db.setTransactionSuccessful();
        }catch (Exception error) {
            Log.e("categories/", error.toString());
            list_added = false;
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }

        return list_added;
    }

    /**
     * Same delete-then-insert upsert as for categories, keyed on the subcategory id, with the
     * parent category taken from the argument. A null id throws on toString, which rolls back
     * every subcategory in the batch and returns false.
     */
    public boolean insertSubcategoriesByCategoryWS(Subcategory[] listSubcategories, Integer category){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        boolean list_added = true;

        db.beginTransaction();
        try{
            for (Subcategory subcategory : listSubcategories) {
                db.delete(tb.tblSubcategories, tb.tblSubcategoriesId+" = ?", new String[]{subcategory.getId().toString()});
                ContentValues values = new ContentValues();
                values.put(tb.tblSubcategoriesId, subcategory.getId());
                values.put(tb.tblSubcategoriesName, subcategory.getName());
                values.put(tb.tblSubcategoriesCategory, category);

                list_added &= db.insert(tb.tblSubcategories, null, values)>0;
            }

            db.setTransactionSuccessful();
        }catch (Exception error) {
            Log.e("subcategories/", error.toString());
            list_added = false;
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }
        return list_added;
    }

    /**
     * Upserts cards and replaces each card's quizzes. Existing cards are updated in place, which
     * keeps their favorite flag and last-read value because neither is in the values; new cards
     * are inserted with favorite 0. Every card, new or updated, gets cleaned set to false. The
     * result is false when any card write touches no row, any quiz insert fails, or an exception
     * is caught.
     */
    public boolean insertCardWS(Card[] listCards, Integer product_id){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        boolean list_added = true;

        db.beginTransaction();
        try{
            for (Card card : listCards) {
                ContentValues values = new ContentValues();
                values.put(tb.tblCardsTitle, card.getTitle());
                values.put(tb.tblCardsContent, card.getContent());
                values.put(tb.tblCardsCardNumber, card.getCard_number());
                values.put(tb.tblCardsCategoryId, card.getCategory_id());
                values.put(tb.tblCardsSubcategoryId, card.getSubcategory_id());
                values.put(tb.tblCardsProductId, product_id);
                // Written as false on every sync, so content rewritten earlier by updateHtml
                // counts as uncleaned again; updateHtml is the only method here that sets it back
                // to true.
                values.put(tb.tblCardsCleaned, false);

                boolean card_added;

                // existsCard opens and closes its own handle while this transaction's handle is
                // still open.
                if(existsCard(card.getId())) {
                    card_added = db.update(tb.tblCards, values, tb.tblCardsId +" = ?", new String[]{String.valueOf(card.getId())}) > 0;
                }else{
                    // The id is added only on the insert path; on the update path it stays in the
                    // WHERE clause, so an existing card's id is never rewritten.
                    values.put(tb.tblCardsId, card.getId());
                    values.put(tb.tblCardsFavorite, 0);
                    card_added = db.insert(tb.tblCards, null, values) > 0;
                }

                // The single & does not short-circuit, so insertQuizzes runs even when the card
                // write failed. insertQuizzes opens its own transaction nested in this one; by
                // SQLiteDatabase rules, if that nested transaction ends without being marked
                // successful, the outer one rolls back when it ends, even though
                // setTransactionSuccessful is called below.
                list_added &= card_added & insertQuizzes(card.getId(), card.getQuizzes());
            }

            db.setTransactionSuccessful();
        }catch (Exception error) {
            Log.e("cards/", error.toString());
            list_added = false;
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }
        return list_added;
    }

    /**
     * Replaces every quiz row of one card with the given list. A null list throws in the for loop,
     * which is caught, returns false and leaves the nested transaction unmarked. An empty list
     * just deletes the card's quizzes and returns true.
     */
    private boolean insertQuizzes(Integer card, List<Quiz> quizzesList){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        boolean list_added = true;

        db.beginTransaction();
        try{

            // The delete runs even when the list is empty, so a card sent with no quizzes loses
            // the ones stored before.
            db.execSQL("DELETE FROM " + tb.tabQuizzes + " WHERE "+ tb.tabQuizzesIdCard+" = ? ", new String[]{String.valueOf(card)});

            for(Quiz quiz : quizzesList) {
                ContentValues values = new ContentValues();
                values.put(tb.tabQuizzesIdQuiz, quiz.getId());
                values.put(tb.tabQuizzesIdCard, card);
                values.put(tb.tabQuizzesQuestion, quiz.getQuestion());
                values.put(tb.tabQuizzesAnswerContent, quiz.getAnswer_content());
                list_added &= db.insert(tb.tabQuizzes, null, values)>0;
            }

            db.setTransactionSuccessful();
        }catch (Exception error) {
            Log.e("cards/", error.toString());
            list_added = false;
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }
        return list_added;
    }

    private String getAnswers(List<Quiz.AnswerCoordinate> answerCoordinates){
        ArrayList<String> list = new ArrayList<>();
        for (Quiz.AnswerCoordinate coord:answerCoordinates) {
            list.add(Arrays.toString(new String[]{String.valueOf(coord.getStartPosition()), String.valueOf(coord.getEndPosition()), "\"mark\"", ("\"mk-0\"")}));
        }
        return String.valueOf(list);
    }


    /**
     * Returns true when at least one card row has the id, since moveToFirst fails only on an empty
     * result.
     */
    private boolean existsCard(int id) {
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT "+ tb.tblCardsId+" FROM "+tb.tblCards+" WHERE "+ tb.tblCardsId +" = ? ", new String[] {String.valueOf(id)});
        boolean exists = (cursor.moveToFirst());
        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return exists;
    }

    /**
     * Matches on both product and type 1, the type that insertOrUpdatePurchaseStore writes; rows
     * written by insertPurchaseWS with type 0 are ignored.
     */
    private boolean existsPurchase(String product) {
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT "+ tb.tblPurchaseProduct+" FROM "+tb.tblPurchase+" WHERE "+tb.tblPurchaseProduct+ " = ? AND "+ tb.tblPurchaseType +" = ? ", new String[] {product, String.valueOf(1)});
        boolean exists = (cursor.moveToFirst());
        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return exists;
    }

    /**
     * Reads every product ordered by sort order. For each row it also runs
     * getCountOfCardsByProduct, which counts cards by their own product column, so n products cost
     * n+1 queries. Description, colors, marketing text, URL, store ids, version and sort order are
     * copied back; product_mask and purchase_id are not read.
     */
    public List<Product> getProducts() {
        List<Product> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM "+tb.tblProducts +" ORDER BY "+tb.tblProductsSortOrder+" ASC", new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Product product = new Product();
                product.setId(cursor.getInt(cursor.getColumnIndex(tb.tblProductsId)));
                product.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblProductsTitle)));
                product.setDescription(cursor.getString(cursor.getColumnIndex(tb.tblProductsDescription)));
                product.setPrimary_color(cursor.getString(cursor.getColumnIndex(tb.tblProductsPrimaryColor)));
                product.setSecondary_color(cursor.getString(cursor.getColumnIndex(tb.tblProductsSecondaryColor)));
                product.setProduct_marketing(cursor.getString(cursor.getColumnIndex(tb.tblProductsProductMarketing)));
                product.setNumberOfCards(getCountOfCardsByProduct(product.getId()));
                product.setProduct_url(cursor.getString(cursor.getColumnIndex(tb.tblProductsProductUrl)));
                product.setCp_store_product_id(cursor.getInt(cursor.getColumnIndex(tb.tblProductsCpStoreProductId)));
                product.setStore_product_id(cursor.getString(cursor.getColumnIndex(tb.tblProductsStoreProductId)));
                product.setProduct_version(cursor.getInt(cursor.getColumnIndex(tb.tblProductsProductVersion)));
                product.setSort_order(cursor.getInt(cursor.getColumnIndex(tb.tblProductsSortOrder)));
                list.add(product);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return list;
    }

    /**
     * Lists categories whose product column equals the argument, each with three counts: cards in
     * the category, notes on those cards and favorite cards. Three extra queries run per category
     * on top of the list query, and an unknown product gives an empty list.
     */
    public List<Category> getCategoriesByProduct(int product) {
        List<Category> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Cursor cursor = db.rawQuery("SELECT * FROM "+tb.tblCategories +" WHERE "+tb.tblCategoriesProductId+" = ?", new String[]{String.valueOf(product)});

        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCategoriesId)));
                category.setName(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesName)));
                category.setCategory_mask(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesCategoryMask)));
                category.setPrimary_color(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesPrimaryColor)));
                category.setSecondary_color(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesSecondaryColor)));
                category.setNumberOfCards(getCountOfCardsByCategory(category.getId()));
                category.setNumberOfNotes(getCountOfNotesByCategory(category.getId()));
                category.setNumberOfFavorites(getCountOfFavoritesByCategory(category.getId()));
                list.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return list;
    }

    /**
     * Counts distinct cards in the category that have at least one note. Example: a card with
     * three notes and another with one give 2 here, while getCountOfNotesByCategory gives 4. The
     * inner joins also leave out cards whose subcategory or category row is missing.
     */
    private Integer getCardsWithNotes(Integer category) {

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT COUNT(DISTINCT car."+tb.tblCardsId+") FROM "+tb.tblCards+" car " +
                "INNER JOIN " + tb.tblCardNote + " note ON note."+tb.tblCardNoteIdCard+" = car." + tb.tblCardsId +" "+
                "INNER JOIN " + tb.tblSubcategories + " sub ON sub." + tb.tblSubcategoriesId + " = car." + tb.tblCardsSubcategoryId + " "+
                "INNER JOIN " + tb.tblCategories + " cat ON cat." + tb.tblCategoriesId + " = car." + tb.tblCardsCategoryId + " "+
                "WHERE " + tb.tblCardsCategoryId + " = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category)});
        int result = 0;

        if (cursor.moveToFirst()) {
            do {
                // A COUNT query without GROUP BY always yields one row, so the loop reads that
                // single value; a category with no matches gets 0 from the query itself.
                result = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return result;
    }

    /**
     * Same distinct card count as getCardsWithNotes, but over annotations whose type is "mark";
     * annotations of other types, such as "note", are left out.
     */
    private Integer getCardsWithHighlights(Integer category) {
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT COUNT(DISTINCT car."+tb.tblCardsId+") FROM "+tb.tblCards+" car " +
                "INNER JOIN " + tb.tblAnnotations + " note ON note."+tb.tblAnnotationsIdCard+" = car." + tb.tblCardsId +" "+
                "INNER JOIN " + tb.tblSubcategories + " sub ON sub." + tb.tblSubcategoriesId + " = car." + tb.tblCardsSubcategoryId + " "+
                "INNER JOIN " + tb.tblCategories + " cat ON cat." + tb.tblCategoriesId + " = car." + tb.tblCardsCategoryId + " "+
                "WHERE " + tb.tblCardsCategoryId + " = ? AND " + tb.tblAnnotationsType +" = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category), "mark"});
        int result = 0;

        if (cursor.moveToFirst()) {
            do {
                result = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return result;
    }

    /**
     * Returns only subcategories of the category that have at least one card whose title or
     * content contains the query text; the inner join with GROUP BY keeps one row per subcategory
     * and drops those without matches. Each count comes from getCountOfCardsBySubcategory with the
     * same query, so it covers only matching cards.
     */
    public List<Subcategory> getSubcategoriesByCategory(int id_category, String query) {
        List<Subcategory> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT subcategories."+tb.tblSubcategoriesId+", "+
                "subcategories."+tb.tblSubcategoriesName+" "+
                "FROM "+tb.tblSubcategories+" subcategories " +
                " INNER JOIN "+tb.tblCards+" cards ON cards."+tb.tblCardsSubcategoryId+" = subcategories."+tb.tblSubcategoriesId+ " "+
                "WHERE subcategories."+ tb.tblSubcategoriesCategory +" = ? AND (cards." + tb.tblCardsTitle + " LIKE ? OR cards." + tb.tblCardsContent + " LIKE ?) "+
                "GROUP BY subcategories."+tb.tblSubcategoriesId;
        // Wrapping in % makes a substring search: query "heart" becomes "%heart%" and matches
        // "Heart rate", because SQLite LIKE ignores case for ASCII letters. An empty query gives
        // "%%", which matches every non-null text; % or _ inside the query act as wildcards; a
        // null query becomes "%null%".
        String pattern = "%" + query + "%";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id_category), pattern, pattern});

        if (cursor.moveToFirst()) {
            do {

                Subcategory subcategory = new Subcategory();
                subcategory.setId(cursor.getInt(cursor.getColumnIndex(tb.tblSubcategoriesId)));
                subcategory.setName(cursor.getString(cursor.getColumnIndex(tb.tblSubcategoriesName)));
                subcategory.setNumberOfCards(getCountOfCardsBySubcategory(subcategory.getId(), query));
                list.add(subcategory);

            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return list;
    }

    /**
     * Lists cards matching product, category and subcategory whose title or content contains the
     * query, ordered by card number. Each row triggers getProductById, getCategoryByCard and
     * getCountOfNotesByCard as separate queries, and the two lookups each add a card count query
     * of their own.
     */
    public List<Card> getCards(int product, int category, int subcategory, String query){
        List<Card> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT * "+
                "FROM "+tb.tblCards+" "+
                "WHERE "+tb.tblCardsProductId+" = ?  AND "+tb.tblCardsCategoryId+" = ? AND "+tb.tblCardsSubcategoryId+" = ? "+
                " AND (" + tb.tblCardsTitle + " LIKE ? OR " + tb.tblCardsContent + " LIKE ?) "+
                "ORDER BY "+ tb.tblCardsCardNumber +" ASC ";

        String pattern = "%" + query + "%";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(product), String.valueOf(category),String.valueOf(subcategory), pattern, pattern});

        if (cursor.moveToFirst()) {
            do {
                Card card = new Card();
                card.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCardsId)));
                card.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblCardsTitle)));
                card.setContent(cursor.getString(cursor.getColumnIndex(tb.tblCardsContent)));
                card.setCard_number(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCardNumber)));
                // Here favorite counts only when the stored value is exactly 1, while the other
                // readers in this class accept any positive value; values written by
                // setCardAsFavorite and insertCardWS are 0 or 1, where both tests agree.
                card.setFavorite(cursor.getInt(cursor.getColumnIndex(tb.tblCardsFavorite)) == 1);
                card.setCleaned(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCleaned)) > 0);
                card.setProduct(getProductById(cursor.getInt(cursor.getColumnIndex(tb.tblCardsProductId))));
                // The last-read column is not written by insertCardWS, so until setCardLastRead
                // runs for the card it holds the column's default, and that raw text is what
                // Methods.getTimeAgo receives.
                card.setLastRead(Methods.getTimeAgo(cursor.getString(cursor.getColumnIndex(tb.tblCardsLastRead))));
                card.setCategory(getCategoryByCard(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCategoryId))));
                card.setNumberOfNotes(getCountOfNotesByCard(card.getId()));
                list.add(card);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();

        return list;
    }

    /**
     * Returns one Category per category that has at least one favorite card, reached through
     * products, subcategories and cards; GROUP BY on the category id collapses the many joined
     * rows. Each category carries the product title, card and favorite counts and the favorite
     * cards themselves, which costs three more queries per category plus the per-card lookups
     * inside getFavoritesByCategory.
     */
    public List<Category> getFavorites() {
        List<Category> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        // The joins link each card to a category through its subcategory, not through the card's
        // own category column, so the category listed is the subcategory's parent.
        String selectQuery = "SELECT cat.*, prod."+tb.tblProductsTitle+" FROM "+tb.tblCategories+" cat " +
                "INNER JOIN "+tb.tblProducts+" prod ON prod."+tb.tblProductsId+" = cat."+tb.tblCategoriesProductId +" "+
                "INNER JOIN "+tb.tblSubcategories+" subcat ON cat."+tb.tblCategoriesId+" = subcat."+tb.tblSubcategoriesCategory+" "+
                "INNER JOIN "+tb.tblCards+" card ON subcat."+tb.tblSubcategoriesId+" = card."+tb.tblCardsSubcategoryId+" "+
                "WHERE card."+tb.tblCardsFavorite+" = ? "+
                "GROUP BY cat."+tb.tblCategoriesId;

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(1)});
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCategoriesId)));
                category.setName(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesName)));
                category.setCategory_mask(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesCategoryMask)));
                category.setPrimary_color(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesPrimaryColor)));
                category.setSecondary_color(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesSecondaryColor)));
                // The product title is present only because the query selects it next to cat.*;
                // getCategoriesByProduct does not select it and never sets this field.
                category.setProduct(cursor.getString(cursor.getColumnIndex(tb.tblProductsTitle)));
                category.setNumberOfCards(getCountOfCardsByCategory(category.getId()));
                category.setNumberOfFavorites(getCountOfFavoritesByCategory(category.getId()));
                category.setFavoritesList(getFavoritesByCategory(category.getId()));

                list.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DBConnection.getInstance().closeDatabase();

        return list;
    }

    /**
     * Lists favorite cards whose own category column equals the argument. GROUP BY card number
     * keeps one row per card number, so cards sharing a number show once. The alias "sub" carries
     * the subcategory name into setSubcategory.
     */
    private List<Card> getFavoritesByCategory(Integer category) {
        List<Card> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT car.*, sub."+ tb.tblSubcategoriesName +" AS sub, cat."+ tb.tblCategoriesName +" AS cat "+
                "FROM "+tb.tblCards+" car "+
                "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
                "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
                "WHERE "+tb.tblCardsCategoryId+" = ? AND "+tb.tblCardsFavorite+" = ? "+
                "GROUP BY "+ tb.tblCardsCardNumber;

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category), String.valueOf(1)});
        if (cursor.moveToFirst()) {
            do {
                Card card = new Card();
                card.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCardsId)));
                card.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblCardsTitle)));
                card.setContent(cursor.getString(cursor.getColumnIndex(tb.tblCardsContent)));
                card.setCard_number(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCardNumber)));
                card.setFavorite(cursor.getInt(cursor.getColumnIndex(tb.tblCardsFavorite)) > 0);
                card.setCleaned(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCleaned)) > 0);
                card.setCategory(getCategoryByCard(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCategoryId))));
                card.setSubcategory(cursor.getString(cursor.getColumnIndex("sub")));
                card.setProduct(getProductById(cursor.getInt(cursor.getColumnIndex(tb.tblCardsProductId))));
                card.setLastRead(Methods.getTimeAgo(cursor.getString(cursor.getColumnIndex(tb.tblCardsLastRead))));
                card.setNumberOfNotes(getCountOfNotesByCard(card.getId()));
                list.add(card);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DBConnection.getInstance().closeDatabase();

        return list;
    }

    /**
     * Loads the category with the given id, which callers take from a card's category column, or
     * returns null when none exists, and callers then store that null in the card. The result has
     * a card count from getCountOfCardsByCategory but no mask, product, note or favorite counts.
     */
    private Category getCategoryByCard(Integer category){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Category c = null;

        String selectQuery = "SELECT * FROM "+ tb.tblCategories +" WHERE "+ tb.tblCategoriesId +" = ? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category)});

        if (cursor.moveToFirst()) {
            c = new Category();
            c.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCategoriesId)));
            c.setName(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesName)));
            c.setPrimary_color(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesPrimaryColor)));
            c.setSecondary_color(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesSecondaryColor)));
            c.setNumberOfCards(getCountOfCardsByCategory(c.getId()));
        }
        cursor.close();
        DBConnection.getInstance().closeDatabase();

        return c;
    }

    /**
     * Returns one Category per category with at least one card note, reached through product,
     * subcategory, card and note joins. Each category gets the product title, its card count, note
     * count, count of distinct cards with notes and the noted cards from getNotesByCategory. No
     * parameters are bound, so the result spans all products.
     */
    public List<Category> getNotes() {
        List<Category> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT cat.*, prod."+tb.tblProductsTitle+" FROM "+tb.tblCategories+" cat " +
                "INNER JOIN "+tb.tblProducts+" prod ON prod."+tb.tblProductsId+" = cat."+tb.tblCategoriesProductId +" "+
                "INNER JOIN "+tb.tblSubcategories+" subcat ON cat."+tb.tblCategoriesId+" = subcat."+tb.tblSubcategoriesCategory+" "+
                "INNER JOIN "+tb.tblCards+" card ON subcat."+tb.tblSubcategoriesId+" = card."+tb.tblCardsSubcategoryId+" "+
                "INNER JOIN "+tb.tblCardNote+" note ON note."+tb.tblCardNoteIdCard+" = card."+tb.tblCardsId + " "+
                "GROUP BY cat."+tb.tblCategoriesId;

        Cursor cursor = db.rawQuery(selectQuery, new String[]{});
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCategoriesId)));
                category.setName(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesName)));
                category.setCategory_mask(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesCategoryMask)));
                category.setPrimary_color(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesPrimaryColor)));
                category.setSecondary_color(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesSecondaryColor)));
                category.setProduct(cursor.getString(cursor.getColumnIndex(tb.tblProductsTitle)));
                category.setNumberOfCards(getCountOfCardsByCategory(category.getId()));
                category.setNumberOfNotes(getCountOfNotesByCategory(category.getId()));
                category.setNumberOfCardsWithNotes(getCardsWithNotes(category.getId()));
                category.setNotesList(getNotesByCategory(category.getId()));

                list.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DBConnection.getInstance().closeDatabase();

        return list;
    }

    /**
     * Mirror of getNotes for annotations of type "mark". It stores the highlighted-card count in
     * numberOfCardsWithNotes and the highlighted cards in notesList, so consumers read highlight
     * data from the same fields that getNotes fills with note data; numberOfNotes still counts
     * card notes, not highlights.
     */
    public List<Category> getHighlights() {
        List<Category> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT cat.*, prod."+tb.tblProductsTitle+", "+tb.tblAnnotationsType+" FROM "+tb.tblCategories+" cat " +
                "INNER JOIN "+tb.tblProducts+" prod ON prod."+tb.tblProductsId+" = cat."+tb.tblCategoriesProductId +" "+
                "INNER JOIN "+tb.tblSubcategories+" subcat ON cat."+tb.tblCategoriesId+" = subcat."+tb.tblSubcategoriesCategory+" "+
                "INNER JOIN "+tb.tblCards+" card ON subcat."+tb.tblSubcategoriesId+" = card."+tb.tblCardsSubcategoryId+" "+
                "INNER JOIN "+tb.tblAnnotations+" note ON note."+tb.tblAnnotationsIdCard+" = card."+tb.tblCardsId + " "+
                "WHERE " + tb.tblAnnotationsType + " = ? "+
                "GROUP BY cat."+tb.tblCategoriesId;

        // The type is bound as a parameter, so annotations stored by insertMarksByCard with type
        // "note" never reach this list.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{"mark"});
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCategoriesId)));
                category.setName(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesName)));
                category.setCategory_mask(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesCategoryMask)));
                category.setPrimary_color(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesPrimaryColor)));
                category.setSecondary_color(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesSecondaryColor)));
                category.setProduct(cursor.getString(cursor.getColumnIndex(tb.tblProductsTitle)));
                category.setNumberOfCards(getCountOfCardsByCategory(category.getId()));
                category.setNumberOfNotes(getCountOfNotesByCategory(category.getId()));
                category.setNumberOfCardsWithNotes(getCardsWithHighlights(category.getId()));
                category.setNotesList(getHighlightsByCategory(category.getId()));

                list.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DBConnection.getInstance().closeDatabase();

        return list;
    }

    /**
     * Lists cards in the category that have at least one note. The note join repeats a card once
     * per note, and grouping by card number folds those repeats into one row. The full per-card
     * lookups run for each result, so the number of notes is still available on each card through
     * getCountOfNotesByCard.
     */
    private List<Card> getNotesByCategory(Integer category) {
        List<Card> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT car.*, sub."+ tb.tblSubcategoriesName +" AS sub, cat."+ tb.tblCategoriesName +" AS cat "+
                "FROM "+tb.tblCards+" car "+
                "INNER JOIN "+ tb.tblCardNote +" note ON note."+ tb.tblCardNoteIdCard +" = car."+ tb.tblCardsId +" "+
                "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
                "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
                "WHERE "+tb.tblCardsCategoryId+" = ? "+
                "GROUP BY "+ tb.tblCardsCardNumber;

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category)});
        if (cursor.moveToFirst()) {
            do {
                Card card = new Card();
                card.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCardsId)));
                card.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblCardsTitle)));
                card.setContent(cursor.getString(cursor.getColumnIndex(tb.tblCardsContent)));
                card.setCard_number(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCardNumber)));
                card.setFavorite(cursor.getInt(cursor.getColumnIndex(tb.tblCardsFavorite)) > 0);
                card.setCleaned(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCleaned)) > 0);
                card.setCategory(getCategoryByCard(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCategoryId))));
                card.setSubcategory(cursor.getString(cursor.getColumnIndex("sub")));
                card.setProduct(getProductById(cursor.getInt(cursor.getColumnIndex(tb.tblCardsProductId))));
                card.setLastRead(Methods.getTimeAgo(cursor.getString(cursor.getColumnIndex(tb.tblCardsLastRead))));
                card.setNumberOfNotes(getCountOfNotesByCard(card.getId()));
                list.add(card);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DBConnection.getInstance().closeDatabase();

        return list;
    }

    /**
     * Same as getNotesByCategory but joined to annotations of type "mark", so a card with several
     * marks appears once.
     */
    private List<Card> getHighlightsByCategory(Integer category) {
        List<Card> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT car.*, sub."+ tb.tblSubcategoriesName +" AS sub, cat."+ tb.tblCategoriesName +" AS cat "+
                "FROM "+tb.tblCards+" car "+
                "INNER JOIN "+ tb.tblAnnotations +" note ON note."+ tb.tblAnnotationsIdCard +" = car."+ tb.tblCardsId +" "+
                "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
                "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
                "WHERE "+tb.tblCardsCategoryId+" = ? AND " + tb.tblAnnotationsType + " = ? "+
                "GROUP BY "+ tb.tblCardsCardNumber;

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category),"mark"});
        if (cursor.moveToFirst()) {
            do {
                Card card = new Card();
                card.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCardsId)));
                card.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblCardsTitle)));
                card.setContent(cursor.getString(cursor.getColumnIndex(tb.tblCardsContent)));
                card.setCard_number(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCardNumber)));
                card.setFavorite(cursor.getInt(cursor.getColumnIndex(tb.tblCardsFavorite)) > 0);
                card.setCleaned(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCleaned)) > 0);
                card.setCategory(getCategoryByCard(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCategoryId))));
                card.setSubcategory(cursor.getString(cursor.getColumnIndex("sub")));
                card.setProduct(getProductById(cursor.getInt(cursor.getColumnIndex(tb.tblCardsProductId))));
                card.setLastRead(Methods.getTimeAgo(cursor.getString(cursor.getColumnIndex(tb.tblCardsLastRead))));
                card.setNumberOfNotes(getCountOfNotesByCard(card.getId()));
                list.add(card);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DBConnection.getInstance().closeDatabase();

        return list;
    }

    /**
     * The two branches differ only in LIMIT 5: when multiproducts is false just the first five
     * cards by card number come back. Cards whose content is the empty string are skipped, and so
     * are cards with NULL content, since NULL != '' is not true in SQL. Unlike getCards, last-read
     * and note counts are not filled.
     */
    public List<Card> getCardsByCategory(Integer category, boolean multiproducts){
        List<Card> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Cursor c;
        String selectQuery;

        if(multiproducts){
            selectQuery = "SELECT car.*, sub."+ tb.tblSubcategoriesName +" AS sub, cat."+ tb.tblCategoriesName +" AS cat "+
            "FROM "+tb.tblCards+" car  "+
            "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
            "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
            "WHERE "+tb.tblCardsCategoryId+" = ? AND "+tb.tblCardsContent +" != ? "+
            "ORDER BY "+tb.tblCardsCardNumber+" ASC";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(category),""});

        }else{

            selectQuery = "SELECT car.*, sub."+ tb.tblSubcategoriesName +" AS sub, cat."+ tb.tblCategoriesName +" AS cat "+
            "FROM "+tb.tblCards+" car  "+
            "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
            "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
            "WHERE "+tb.tblCardsCategoryId+" = ? AND "+tb.tblCardsContent +" != ? "+
            "ORDER BY "+tb.tblCardsCardNumber+" ASC LIMIT 5";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(category),""});
        }

        if (c.moveToFirst()) {
            do {
                Card card = new Card();
                card.setId(c.getInt(c.getColumnIndex(tb.tblCardsId)));
                card.setTitle(c.getString(c.getColumnIndex(tb.tblCardsTitle)));
                card.setContent(c.getString(c.getColumnIndex(tb.tblCardsContent)));
                card.setCard_number(c.getInt(c.getColumnIndex(tb.tblCardsCardNumber)));
                card.setFavorite(c.getInt(c.getColumnIndex(tb.tblCardsFavorite)) > 0);
                card.setCleaned(c.getInt(c.getColumnIndex(tb.tblCardsCleaned)) > 0);
                card.setCategory(getCategoryByCard(c.getInt(c.getColumnIndex(tb.tblCardsCategoryId))));
                card.setSubcategory(c.getString(c.getColumnIndex("sub")));
                card.setProduct(getProductById(c.getInt(c.getColumnIndex(tb.tblCardsProductId))));
                list.add(card);
            } while (c.moveToNext());
        }

        c.close();
        DBConnection.getInstance().closeDatabase();

        return list;
    }

    /**
     * Like getCardsByCategory but joined to quizzes, so each result is one card paired with one
     * question: a card with two quizzes appears twice, with different question ids. The LIMIT 5 in
     * the single-product branch counts these card and quiz rows, not distinct cards.
     */
    public List<Card> getQuestionsByCategory(Integer category, boolean multiproducts){
        List<Card> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Cursor c;
        String selectQuery;

        if(multiproducts){
            // The two branches list the quiz id and question columns in different orders; the rows
            // are read by column name, so that order has no effect on the cards built.
            selectQuery = "SELECT car.*, sub."+ tb.tblSubcategoriesName +" AS sub, cat."+ tb.tblCategoriesName +" AS cat, qt."+ tb.tabQuizzesIdQuiz +", qt."+ tb.tabQuizzesQuestion+" "+
            "FROM "+tb.tblCards+" car  "+
            "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
            "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
            "INNER JOIN "+ tb.tabQuizzes +" qt ON qt."+ tb.tabQuizzesIdCard +" = car."+ tb.tblCardsId +" "+
            "WHERE "+tb.tblCardsCategoryId+" = ? AND "+tb.tblCardsContent +" != ? "+
            "ORDER BY "+tb.tblCardsCardNumber+" ASC";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(category),""});

        }else{

            selectQuery = "SELECT car.*, sub."+ tb.tblSubcategoriesName +" AS sub, cat."+ tb.tblCategoriesName +" AS cat, qt."+ tb.tabQuizzesQuestion+", qt."+ tb.tabQuizzesIdQuiz+" "+
            "FROM "+tb.tblCards+" car  "+
            "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
            "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
            "INNER JOIN "+ tb.tabQuizzes +" qt ON qt."+ tb.tabQuizzesIdCard +" = car."+ tb.tblCardsId +" "+
            "WHERE "+tb.tblCardsCategoryId+" = ? AND "+tb.tblCardsContent +" != ? "+
            "ORDER BY "+tb.tblCardsCardNumber+" ASC LIMIT 5";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(category),""});
        }


        if (c.moveToFirst()) {
            do {
                Card card = new Card();
                card.setId(c.getInt(c.getColumnIndex(tb.tblCardsId)));
                card.setTitle(c.getString(c.getColumnIndex(tb.tblCardsTitle)));
                card.setContent(c.getString(c.getColumnIndex(tb.tblCardsContent)));
                card.setCard_number(c.getInt(c.getColumnIndex(tb.tblCardsCardNumber)));
                card.setFavorite(c.getInt(c.getColumnIndex(tb.tblCardsFavorite)) > 0);
                card.setCleaned(c.getInt(c.getColumnIndex(tb.tblCardsCleaned)) > 0);
                card.setCategory(getCategoryByCard(c.getInt(c.getColumnIndex(tb.tblCardsCategoryId))));
                card.setSubcategory(c.getString(c.getColumnIndex("sub")));
                card.setProduct(getProductById(c.getInt(c.getColumnIndex(tb.tblCardsProductId))));
                card.setQuestion(c.getString(c.getColumnIndex(tb.tabQuizzesQuestion)));
                card.setQuestionId(c.getInt(c.getColumnIndex(tb.tabQuizzesIdQuiz)));
                list.add(card);
            } while (c.moveToNext());
        }

        c.close();
        DBConnection.getInstance().closeDatabase();

        return list;
    }

    /**
     * Counts joined card and quiz rows, which is one per quiz, not one per card. Without
     * multiproducts the count stops at five, as the question list does.
     */
    public int getQuestionsByCategoryQty(Integer category, boolean multiproducts){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Cursor c;
        String selectQuery;

        if(multiproducts){
            // COUNT(*) here counts every card and quiz row that passes the filter; the ORDER BY
            // does not change the count.
            selectQuery = "SELECT COUNT(*) FROM "+tb.tblCards+" car  "+
                    "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
                    "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
                    "INNER JOIN "+ tb.tabQuizzes +" qt ON qt."+ tb.tabQuizzesIdCard +" = car."+ tb.tblCardsId +" "+
                    "WHERE "+tb.tblCardsCategoryId+" = ? AND "+tb.tblCardsContent +" != ? "+
                    "ORDER BY "+tb.tblCardsCardNumber+" ASC";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(category),""});

        }else{

            // The LIMIT sits in a subquery because a LIMIT on the outer COUNT would cap result
            // rows, of which there is only one. Example: eight matching quiz rows give five rows
            // in the subquery and a count of 5; three rows give 3.
            selectQuery = "SELECT COUNT(*) FROM (SELECT qt."+ tb.tabQuizzesIdQuiz +" FROM "+tb.tblCards+" car  "+
                    "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
                    "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
                    "INNER JOIN "+ tb.tabQuizzes +" qt ON qt."+ tb.tabQuizzesIdCard +" = car."+ tb.tblCardsId +" "+
                    "WHERE "+tb.tblCardsCategoryId+" = ? AND "+tb.tblCardsContent +" != ? "+
                    "ORDER BY "+tb.tblCardsCardNumber+" ASC LIMIT 5)";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(category),""});
        }

        int qty = 0;

        if (c.moveToFirst()) {
            do {
                qty = c.getInt(0);
            } while (c.moveToNext());
        }

        c.close();
        DBConnection.getInstance().closeDatabase();

        return qty;
    }

    /**
     * Selects cards through the category's product column rather than the card's own product
     * column, then drops cards with empty or NULL content. The single-product branch returns at
     * most five cards, and last-read and note counts are not filled.
     */
    public List<Card> getCardsByProduct(Integer product, boolean multiproducts){
        List<Card> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Cursor c;
        String selectQuery;

        if(multiproducts){
            selectQuery = "SELECT car.*, sub."+ tb.tblSubcategoriesName +" AS sub, cat."+ tb.tblCategoriesName +" AS cat "+
                    "FROM "+tb.tblCards+" car  "+
                    "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
                    "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
                    "INNER JOIN "+ tb.tblProducts +" prod ON cat."+tb.tblCategoriesProductId+" = prod."+tb.tblProductsId+" "+
                    "WHERE prod."+tb.tblProductsId+" = ? AND "+tb.tblCardsContent +" != ? "+
                    "ORDER BY prod."+tb.tblProductsId+" ASC ";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(product),""});

        }else{

            selectQuery = "SELECT car.*, sub."+ tb.tblSubcategoriesName +" AS sub, cat."+ tb.tblCategoriesName +" AS cat "+
                    "FROM "+tb.tblCards+" car  "+
                    "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
                    "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
                    "INNER JOIN "+ tb.tblProducts +" prod ON cat."+tb.tblCategoriesProductId+" = prod."+tb.tblProductsId+" "+
                    "WHERE prod."+tb.tblProductsId+" = ? AND "+tb.tblCardsContent +" != ? "+
                    "ORDER BY prod."+tb.tblProductsId+" ASC LIMIT 5";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(product),""});
        }


        if (c.moveToFirst()) {
            do {
                Card card = new Card();
                card.setId(c.getInt(c.getColumnIndex(tb.tblCardsId)));
                card.setTitle(c.getString(c.getColumnIndex(tb.tblCardsTitle)));
                card.setContent(c.getString(c.getColumnIndex(tb.tblCardsContent)));
                card.setCard_number(c.getInt(c.getColumnIndex(tb.tblCardsCardNumber)));
                card.setFavorite(c.getInt(c.getColumnIndex(tb.tblCardsFavorite)) > 0);
                card.setCleaned(c.getInt(c.getColumnIndex(tb.tblCardsCleaned)) > 0);
                card.setCategory(getCategoryByCard(c.getInt(c.getColumnIndex(tb.tblCardsCategoryId))));
                card.setSubcategory(c.getString(c.getColumnIndex("sub")));
                card.setProduct(getProductById(c.getInt(c.getColumnIndex(tb.tblCardsProductId))));
                list.add(card);
            } while (c.moveToNext());
        }

        c.close();
        DBConnection.getInstance().closeDatabase();

        return list;
    }

    /**
     * Product-level counterpart of getQuestionsByCategory: one result per card and quiz pair whose
     * category belongs to the product, capped at five pairs unless multiproducts is true.
     */
    public List<Card> getQuestionsByProduct(Integer product, boolean multiproducts){
        List<Card> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Cursor c;
        String selectQuery;

        if(multiproducts){
            selectQuery = "SELECT car.*, sub."+ tb.tblSubcategoriesName +" AS sub, cat."+ tb.tblCategoriesName +" AS cat, qt."+ tb.tabQuizzesQuestion+", qt."+ tb.tabQuizzesIdQuiz+" "+
                    "FROM "+tb.tblCards+" car  "+
                    "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
                    "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
                    "INNER JOIN "+ tb.tblProducts +" prod ON cat."+tb.tblCategoriesProductId+" = prod."+tb.tblProductsId+" "+
                    "INNER JOIN "+ tb.tabQuizzes +" qt ON qt."+ tb.tabQuizzesIdCard +" = car."+ tb.tblCardsId +" "+
                    "WHERE prod."+tb.tblProductsId+" = ? AND "+tb.tblCardsContent +" != ? "+
                    "ORDER BY prod."+tb.tblProductsId+" ASC ";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(product),""});

        }else{

            selectQuery = "SELECT car.*, sub."+ tb.tblSubcategoriesName +" AS sub, cat."+ tb.tblCategoriesName +" AS cat, qt."+ tb.tabQuizzesQuestion+", qt."+ tb.tabQuizzesIdQuiz+" "+
                    "FROM "+tb.tblCards+" car  "+
                    "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
                    "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
                    "INNER JOIN "+ tb.tblProducts +" prod ON cat."+tb.tblCategoriesProductId+" = prod."+tb.tblProductsId+" "+
                    "INNER JOIN "+ tb.tabQuizzes +" qt ON qt."+ tb.tabQuizzesIdCard +" = car."+ tb.tblCardsId +" "+
                    "WHERE prod."+tb.tblProductsId+" = ? AND "+tb.tblCardsContent +" != ? "+
                    "ORDER BY prod."+tb.tblProductsId+" ASC LIMIT 5";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(product),""});
        }


        if (c.moveToFirst()) {
            do {
                Card card = new Card();
                card.setId(c.getInt(c.getColumnIndex(tb.tblCardsId)));
                card.setTitle(c.getString(c.getColumnIndex(tb.tblCardsTitle)));
                card.setContent(c.getString(c.getColumnIndex(tb.tblCardsContent)));
                card.setCard_number(c.getInt(c.getColumnIndex(tb.tblCardsCardNumber)));
                card.setFavorite(c.getInt(c.getColumnIndex(tb.tblCardsFavorite)) > 0);
                card.setCleaned(c.getInt(c.getColumnIndex(tb.tblCardsCleaned)) > 0);
                card.setCategory(getCategoryByCard(c.getInt(c.getColumnIndex(tb.tblCardsCategoryId))));
                card.setSubcategory(c.getString(c.getColumnIndex("sub")));
                card.setProduct(getProductById(c.getInt(c.getColumnIndex(tb.tblCardsProductId))));
                card.setQuestion(c.getString(c.getColumnIndex(tb.tabQuizzesQuestion)));
                card.setQuestionId(c.getInt(c.getColumnIndex(tb.tabQuizzesIdQuiz)));
                list.add(card);
            } while (c.moveToNext());
        }

        c.close();
        DBConnection.getInstance().closeDatabase();

        return list;
    }

    /**
     * Counts the same card and quiz pairs that getQuestionsByProduct lists; the five-row cap is
     * applied inside a subquery for the same reason as in getQuestionsByCategoryQty, so the count
     * equals the size of that list for the same flag.
     */
    public int getQuestionsByProductQty(Integer product, boolean multiproducts){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Cursor c;
        String selectQuery;

        if(multiproducts){
            selectQuery = "SELECT COUNT(*) FROM "+tb.tblCards+" car  "+
                    "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
                    "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
                    "INNER JOIN "+ tb.tblProducts +" prod ON cat."+tb.tblCategoriesProductId+" = prod."+tb.tblProductsId+" "+
                    "INNER JOIN "+ tb.tabQuizzes +" qt ON qt."+ tb.tabQuizzesIdCard +" = car."+ tb.tblCardsId +" "+
                    "WHERE prod."+tb.tblProductsId+" = ? AND "+tb.tblCardsContent +" != ? "+
                    "ORDER BY prod."+tb.tblProductsId+" ASC ";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(product),""});

        }else{

            selectQuery = "SELECT COUNT(*) FROM (SELECT qt."+ tb.tabQuizzesIdQuiz +" FROM "+tb.tblCards+" car  "+
                    "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
                    "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
                    "INNER JOIN "+ tb.tblProducts +" prod ON cat."+tb.tblCategoriesProductId+" = prod."+tb.tblProductsId+" "+
                    "INNER JOIN "+ tb.tabQuizzes +" qt ON qt."+ tb.tabQuizzesIdCard +" = car."+ tb.tblCardsId +" "+
                    "WHERE prod."+tb.tblProductsId+" = ? AND "+tb.tblCardsContent +" != ? "+
                    "ORDER BY prod."+tb.tblProductsId+" ASC LIMIT 5)";

            c = db.rawQuery(selectQuery, new String[]{String.valueOf(product),""});
        }

        int qty = 0;

        if (c.moveToFirst()) {
            do {
                qty = c.getInt(0);
            } while (c.moveToNext());
        }

        c.close();
        DBConnection.getInstance().closeDatabase();

        return qty;
    }

    /**
     * Counts cards whose category belongs to the product and whose subcategory row exists, while
     * getCountOfCardsByProduct counts by the card's own product column without joins, so the two
     * can differ for one product. The value is read through the "count" alias.
     */
    public int getNumberOfCardsByProduct(Integer product){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT COUNT(car."+tb.tblCardsId+") as count FROM "+tb.tblCards+" car  "+
                "INNER JOIN "+ tb.tblSubcategories +" sub ON sub."+ tb.tblSubcategoriesId +" = car."+ tb.tblCardsSubcategoryId +" "+
                "INNER JOIN "+ tb.tblCategories +" cat ON cat."+ tb.tblCategoriesId +" = car."+ tb.tblCardsCategoryId +" "+
                "INNER JOIN "+ tb.tblProducts +" prod ON cat."+tb.tblCategoriesProductId+" = prod."+tb.tblProductsId+" "+
                "WHERE prod."+tb.tblProductsId+" = ?";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(product)});

        int result = 0;

        if (cursor.moveToFirst()) {
            do {
                result = cursor.getInt(cursor.getColumnIndex("count"));
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return result;
    }

    /**
     * Returns every note of the card in the order SQLite yields them, with the annotation id
     * copied, or an empty list when the card has none.
     */
    public List<CardNote> getCardNotesByIdCard(int id_card){
        List<CardNote> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT * FROM "+tb.tblCardNote+" WHERE "+tb.tblCardNoteIdCard+" = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id_card)});

        if (cursor.moveToFirst()) {
            do {
                CardNote note = new CardNote();
                note.setIdNote(cursor.getInt(cursor.getColumnIndex(tb.tblCardNoteIdNote)));
                note.setIdCard(cursor.getInt(cursor.getColumnIndex(tb.tblCardNoteIdCard)));
                note.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblCardNoteTitle)));
                note.setBody(cursor.getString(cursor.getColumnIndex(tb.tblCardNoteBody)));
                note.setIdAnnotation(cursor.getInt(cursor.getColumnIndex(tb.tblCardNoteIdAnnotation)));
                list.add(note);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return list;
    }

    /**
     * Counts by the card's own product column with no joins; this is the number stored on Product
     * objects by getProducts and getProductById.
     */
    private int getCountOfCardsByProduct(int product){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT COUNT("+tb.tblCardsId+") FROM "+tb.tblCards+" WHERE "+tb.tblCardsProductId+" = ? ";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(product)});
        int count = 0;

        if (cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return count;
    }

    /**
     * Counts every card with the category and applies no content filter, so cards with empty
     * content are included, unlike getCardsByCategory(Integer, boolean).
     */
    private int getCountOfCardsByCategory(int category){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT COUNT("+tb.tblCardsId+") FROM "+tb.tblCards+" WHERE "+tb.tblCardsCategoryId+" = ? ";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category)});
        int count = 0;

        if (cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return count;
    }

    /**
     * Counts notes, not cards: each note on a card in the category adds one. The joins require the
     * card's category and product rows to exist, so notes on cards whose product id is absent from
     * the products table are not counted.
     */
    private int getCountOfNotesByCategory(int category){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT COUNT(note."+tb.tblCardNoteIdNote+") FROM "+tb.tblCardNote+" note " +
                " INNER JOIN "+tb.tblCards+" car ON note."+tb.tblCardNoteIdCard+" = car."+tb.tblCardsId+" " +
                "INNER JOIN "+tb.tblCategories+" cat ON car."+tb.tblCardsCategoryId+" = cat."+tb.tblCategoriesId+" "+
                "INNER JOIN "+tb.tblProducts+" prod ON car."+tb.tblCardsProductId+" = prod."+tb.tblProductsId+" "+
                "WHERE car."+tb.tblCardsCategoryId+" = ? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category)});
        int count = 0;

        if (cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return count;
    }

    /**
     * Counts cards in the category whose favorite value equals 1, with the same product join
     * requirement as the note count.
     */
    private int getCountOfFavoritesByCategory(int category){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT COUNT(car."+tb.tblCardsId+") FROM "+tb.tblCards+" car " +
                " INNER JOIN "+tb.tblCategories+" cat ON car."+tb.tblCardsCategoryId+" = cat."+tb.tblCategoriesId+" "+
                "INNER JOIN "+tb.tblProducts+" prod ON car."+tb.tblCardsProductId+" = prod."+tb.tblProductsId+" "+
                "WHERE car."+tb.tblCardsCategoryId+" = ? "+
                "AND "+tb.tblCardsFavorite+" = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category), String.valueOf(1)});

        int count = 0;

        if (cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return count;
    }

    /**
     * Uses the same %query% pattern as getSubcategoriesByCategory, so the number shown beside a
     * subcategory equals the matching cards listed inside it.
     */
    private int getCountOfCardsBySubcategory(int subcategory, String query){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT COUNT("+tb.tblCardsId+") FROM "+tb.tblCards+" WHERE ("+
                tb.tblCardsTitle+" LIKE ? OR "+tb.tblCardsContent+" LIKE ?) AND "+tb.tblCardsSubcategoryId+" = ?";

        String pattern = "%" + query + "%";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{pattern, pattern, String.valueOf(subcategory)});
        int count = 0;

        if (cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return count;
    }
    /**
     * Counts note rows that point at the card; zero when it has none.
     */
    private int getCountOfNotesByCard(int card){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT COUNT("+tb.tblCardNoteIdCard+") FROM "+tb.tblCardNote+" WHERE "+tb.tblCardNoteIdCard+" = ? ";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(card)});
        int count = 0;

        if (cursor.moveToFirst()) {
            do {
                count = cursor.getInt(0);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return count;
    }

    /**
     * ContentValues stores the boolean as 1 or 0, the values the favorite readers test. No
     * transaction is used, and when the id matches no card nothing changes and nothing is
     * reported.
     */
    public void setCardAsFavorite(int card, boolean fav){

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(tb.tblCardsFavorite, fav);
        db.update(tb.tblCards, values, tb.tblCardsId+" = ? ", new String[]{String.valueOf(card)});
        DBConnection.getInstance().closeDatabase();
    }

    /**
     * Stores the time text as given; getCards and the other card readers pass this same text to
     * Methods.getTimeAgo, so whatever format is written here is what that method receives.
     */
    public void setCardLastRead(Integer card, String time){

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        ContentValues values = new ContentValues();
        values.put(tb.tblCardsLastRead, time);
        db.update(tb.tblCards, values, tb.tblCardsId+" = ? ", new String[]{String.valueOf(card)});
        DBConnection.getInstance().closeDatabase();
    }

    /**
     * With insert true it adds a note tied to a card and an annotation; with insert false it
     * updates only title and body of the note with the given id, leaving its card and annotation
     * links as they were. Failures are logged, not returned, and insert reports a rejected row by
     * returning -1 rather than throwing, so the caller is not told.
     */
    public void updateOrInsertNote(CardNote note, boolean insert){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        try{
            ContentValues values = new ContentValues();
            values.put(tb.tblCardNoteTitle, note.getTitle());
            values.put(tb.tblCardNoteBody, note.getBody());

            if(insert){
                values.put(tb.tblCardNoteIdCard, note.getIdCard());
                values.put(tb.tblCardNoteIdAnnotation, note.getIdAnnotation());

                db.insert(tb.tblCardNote, null, values);
            }else{
                db.update(tb.tblCardNote, values, tb.tblCardNoteIdNote+" = ?", new String[]{String.valueOf(note.getIdNote())});
            }
        }catch (Exception error){
            Log.e("dbAccess", "saveNote: "+error);
        }
        // Reached after both success and a caught exception, since the catch does not rethrow.
        DBConnection.getInstance().closeDatabase();

    }

    /**
     * Returns true only when a row was removed; an unknown id gives false. Annotation rows that
     * refer to the note are not touched by this method.
     */
    public boolean deleteNote(Integer idNote){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        boolean deleted = db.delete(tb.tblCardNote, tb.tblCardNoteIdNote+" = ? ", new String[]{String.valueOf(idNote)})>0;
        DBConnection.getInstance().closeDatabase();
        return deleted;
    }

    /**
     * Removes only type 0 rows; having none to remove is no failure.
     */
    public boolean deletePurchasesFromWeb(){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        boolean deleted = db.delete(tb.tblPurchase, tb.tblPurchaseType +" = ? ", new String[]{String.valueOf(0)})>=0;
        DBConnection.getInstance().closeDatabase();
        return deleted;
    }

    /**
     * Returns null when no product has the id, and callers such as getCards store that null in the
     * card. Each call also runs getCountOfCardsByProduct, so every card built by the list methods
     * costs two product queries.
     */
    public Product getProductById(Integer id) {

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT * FROM "+tb.tblProducts+" WHERE "+tb.tblProductsId+" = ? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        Product p = null;

        if (cursor.moveToFirst()) {
            p = new Product();
            p.setId(cursor.getInt(cursor.getColumnIndex(tb.tblProductsId)));
            p.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblProductsTitle)));
            p.setDescription(cursor.getString(cursor.getColumnIndex(tb.tblProductsDescription)));
            p.setPrimary_color(cursor.getString(cursor.getColumnIndex(tb.tblProductsPrimaryColor)));
            p.setSecondary_color(cursor.getString(cursor.getColumnIndex(tb.tblProductsSecondaryColor)));
            p.setProduct_marketing(cursor.getString(cursor.getColumnIndex(tb.tblProductsProductMarketing)));
            p.setNumberOfCards(getCountOfCardsByProduct(p.getId()));
            p.setProduct_url(cursor.getString(cursor.getColumnIndex(tb.tblProductsProductUrl)));
            p.setCp_store_product_id(cursor.getInt(cursor.getColumnIndex(tb.tblProductsCpStoreProductId)));
            p.setProduct_version(cursor.getInt(cursor.getColumnIndex(tb.tblProductsProductVersion)));
            p.setStore_product_id(cursor.getString(cursor.getColumnIndex(tb.tblProductsStoreProductId)));
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return p;
    }

    /**
     * Finds a purchase whose product column equals either the product's cp store id, turned into
     * text, or its store id, of either purchase type. With several matches only the first row
     * SQLite returns is used; null when none matches.
     */
    public Purchase getPurchaseByIdProduct(Product product) {

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT * FROM "+tb.tblPurchase+" WHERE "+tb.tblPurchaseProduct+" = ? OR "+tb.tblPurchaseProduct+" = ? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(product.getCp_store_product_id()), product.getStore_product_id()});
        Purchase p = null;

        if (cursor.moveToFirst()) {
            p = new Purchase();
            p.setProduct(cursor.getString(cursor.getColumnIndex(tb.tblPurchaseProduct)));
            p.setDate(cursor.getString(cursor.getColumnIndex(tb.tblPurchaseDate)));
            p.setExpiry(cursor.getString(cursor.getColumnIndex(tb.tblPurchaseExpiry)));
            p.setType(cursor.getInt(cursor.getColumnIndex(tb.tblPurchaseType)));
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return p;
    }

    /**
     * Lists product titles with expiry for purchases not yet expired. The union joins purchases to
     * products twice, first on store id with priority 1, then on cp store id with priority 2. Rows
     * whose expiry text sorts after DATE('now'), which yields YYYY-MM-DD, are kept, grouped so
     * each title appears once and ordered by priority. Expiry is compared as text, so it must
     * begin in that same year-month-day form to compare as a date.
     */
    public List<Purchase> getPurchases(){

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT * FROM ("+
                "SELECT 1 AS PRIORITY, pur."+tb.tblPurchaseExpiry+", prod."+tb.tblProductsTitle+" FROM "+tb.tblPurchase+" pur " +
                "INNER JOIN "+tb.tblProducts+" prod ON pur."+tb.tblPurchaseProduct+" = prod."+tb.tblProductsStoreProductId+" UNION " +
                " SELECT 2 AS PRIORITY, pur."+tb.tblPurchaseExpiry +", prod."+tb.tblProductsTitle+" FROM "+tb.tblPurchase+" pur " +
                "INNER JOIN "+tb.tblProducts+" prod ON pur."+tb.tblPurchaseProduct+" = prod."+tb.tblProductsCpStoreProductId+")  WHERE "+tb.tblPurchaseExpiry+" > DATE('now') GROUP BY "+tb.tblProductsTitle+" ORDER BY PRIORITY";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{});
        List<Purchase> list = new ArrayList<>();

        if (cursor.moveToFirst()) {
            do {
                Purchase p = new Purchase();
                p.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblProductsTitle)));
                p.setExpiry(cursor.getString(cursor.getColumnIndex(tb.tblPurchaseExpiry)));
                list.add(p);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return list;
    }

    /**
     * Unlike the two-argument overload, returns every card of the category with no limit and no
     * content filter, ordered by card number; last-read and note counts are not filled.
     */
    public List<Card> getCardsByCategory(int category){
        List<Card> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT car.*, sub."+tb.tblSubcategoriesName+" AS sub, cat."+tb.tblCategoriesName+" AS cat FROM "+tb.tblCards+" car  " +
                "INNER JOIN "+tb.tblSubcategories+" sub ON sub."+tb.tblSubcategoriesId+" = car."+tb.tblCardsSubcategoryId+" " +
                "INNER JOIN "+tb.tblCategories+" cat ON cat."+tb.tblCategoriesId+" = car."+tb.tblCardsCategoryId+" "+
                "WHERE car."+tb.tblCardsCategoryId+" = ? ORDER BY "+tb.tblCardsCardNumber+" ASC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category)});

        if (cursor.moveToFirst()) {
            do {
                Card card = new Card();
                card.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCardsId)));
                card.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblCardsTitle)));
                card.setContent(cursor.getString(cursor.getColumnIndex(tb.tblCardsContent)));
                card.setCard_number(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCardNumber)));
                card.setFavorite(cursor.getInt(cursor.getColumnIndex(tb.tblCardsFavorite)) > 0);
                card.setCleaned(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCleaned)) > 0);
                card.setCategory(getCategoryByCard(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCategoryId))));
                card.setSubcategory(cursor.getString(cursor.getColumnIndex("sub")));
                card.setProduct(getProductById(cursor.getInt(cursor.getColumnIndex(tb.tblCardsProductId))));
                list.add(card);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return list;
    }

    /**
     * One result per card and quiz pair in the subcategory, ordered by card number; cards without
     * quizzes are dropped by the inner join.
     */
    public List<Card> getQuestionsBySubcategory(int subcategory){
        List<Card> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT car.*, sub."+tb.tblSubcategoriesName+" AS sub, " +
                "cat."+tb.tblCategoriesName+" AS cat, qt."+tb.tabQuizzesIdQuiz+", qt."+tb.tabQuizzesQuestion+" FROM "+tb.tblCards+" car  " +
                "INNER JOIN "+tb.tblSubcategories+" sub ON sub."+tb.tblSubcategoriesId+" = car."+tb.tblCardsSubcategoryId+" " +
                "INNER JOIN "+tb.tblCategories+" cat ON cat."+tb.tblCategoriesId+" = car."+tb.tblCardsCategoryId+" "+
                "INNER JOIN "+tb.tabQuizzes+" qt ON qt."+tb.tabQuizzesIdCard+" = car."+tb.tblCardsId+" " +
                "WHERE car."+tb.tblCardsSubcategoryId+" = ? ORDER BY "+tb.tblCardsCardNumber+" ASC";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(subcategory)});

        if (cursor.moveToFirst()) {
            do {
                Card card = new Card();
                card.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCardsId)));
                card.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblCardsTitle)));
                card.setContent(cursor.getString(cursor.getColumnIndex(tb.tblCardsContent)));
                card.setCard_number(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCardNumber)));
                card.setFavorite(cursor.getInt(cursor.getColumnIndex(tb.tblCardsFavorite)) > 0);
                card.setCleaned(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCleaned)) > 0);
                card.setCategory(getCategoryByCard(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCategoryId))));
                card.setSubcategory(cursor.getString(cursor.getColumnIndex("sub")));
                card.setProduct(getProductById(cursor.getInt(cursor.getColumnIndex(tb.tblCardsProductId))));
                card.setQuestion(cursor.getString(cursor.getColumnIndex(tb.tabQuizzesQuestion)));
                card.setQuestionId(cursor.getInt(cursor.getColumnIndex(tb.tabQuizzesIdQuiz)));
                list.add(card);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return list;
    }

    /**
     * Records that a card, optionally with one of its quizzes, took part in the current quiz. The
     * match uses card and quiz together, or the card alone when question is null. When a matching
     * row exists no new row is added; otherwise one is inserted, with the quiz id column left out
     * when question is null.
     */
    public void insertQuizCard(int card, Integer question) {
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            Cursor cursor;
            values.put(tb.tblQuizCardIdCard, card);
            if (question != null) {
                values.put(tb.tblQuizCardIdQuiz, question);
                cursor = db.rawQuery("SELECT * FROM "+tb.tblQuizCard+" WHERE "+tb.tblQuizCardIdCard+" = ? AND "+tb.tblQuizCardIdQuiz+" = ? ",
                        new String[]{String.valueOf(card), String.valueOf(question)});
            }else {
                cursor = db.rawQuery("SELECT * FROM "+tb.tblQuizCard+" WHERE "+tb.tblQuizCardIdCard+" = ? ",
                        new String[]{String.valueOf(card)});
            }

            // getCount forces the query to run; only whether it is positive matters, not how many
            // rows match.
            if (cursor.getCount() > 0) {
                db.update(tb.tblQuizCard, values, tb.tblQuizCardIdCard+" = ? AND " + tb.tblQuizCardIdQuiz + " = ? ",
                        new String[]{String.valueOf(card), String.valueOf(question)});
            } else {
                db.insert(tb.tblQuizCard, null, values);
            }
            cursor.close();
            db.setTransactionSuccessful();
        }catch (Exception error){
            Log.e("dbAccess", error.toString());
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }
    }

    /**
     * Sets the confidence on rows that insertQuizCard created. With a question id only that card
     * and quiz row changes; with null every row of the card changes, including rows for different
     * quizzes. No row is created when none matches, so insertQuizCard must run first.
     */
    public void updateQuizCard(int card, Integer question, int confidence) {
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(tb.tblQuizCardConfidence, confidence);
            if(question != null){
                db.update(tb.tblQuizCard, values, tb.tblQuizCardIdCard+" = ? AND " +
                        tb.tblQuizCardIdQuiz +" = ? ", new String[]{String.valueOf(card), String.valueOf(question)});
            }else {
                db.update(tb.tblQuizCard, values, tb.tblQuizCardIdCard+" = ? ", new String[]{String.valueOf(card)});
            }

            db.setTransactionSuccessful();
        }catch (Exception error){
            Log.e("dbAccess", error.toString());
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }
    }

    /**
     * Starts a new quiz state: the quiz result and quiz card tables are emptied and one result row
     * for the category is stored, all in one transaction. Quiz card rows recorded earlier are
     * lost, so this has to run before insertQuizCard for the new quiz, not after.
     */
    public void insertQuizResult(Integer category){

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        db.beginTransaction();
        try{
            db.execSQL("DELETE FROM "+tb.tblQuizResult);
            db.execSQL("DELETE FROM "+tb.tblQuizCard);
            ContentValues values = new ContentValues();
            values.put(tb.tblQuizResultIdCategory, category);
            db.insert(tb.tblQuizResult, null, values);

            db.setTransactionSuccessful();
        }catch (Exception error) {
            Log.e("dbAccess", error.toString());
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }
    }

    /**
     * Returns the category stored by insertQuizResult, at most one after that method runs since it
     * clears the table first, each with the quiz cards from getQuizCard for that category.
     */
    public List<Category> getQuizResult(){

        List<Category> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT cat.* FROM "+tb.tblCategories+" cat " +
                "INNER JOIN "+tb.tblQuizResult+" qr ON qr."+tb.tblQuizResultIdCategory+" = cat."+tb.tblCategoriesId;

        Cursor cursor = db.rawQuery(selectQuery, new String[]{});
        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCategoriesId)));
                category.setName(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesName)));
                category.setCategory_mask(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesCategoryMask)));
                category.setQuizCardList(getQuizCard(category.getId()));
                list.add(category);
            } while (cursor.moveToNext());
        }
        cursor.close();
        DBConnection.getInstance().closeDatabase();

        return list;
    }

    /**
     * Lists every category that has at least one quiz card row, whatever category the stored
     * result names. DISTINCT applies to the whole selected row, not just the parenthesized id, but
     * since all columns come from the category each one appears once.
     */
    public List<Category> getQuizAllResult(){
        List<Category> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT DISTINCT(cat."+tb.tblCategoriesId+"), cat.* "+
                " FROM "+tb.tblCategories+" cat "+
                "INNER JOIN "+ tb.tblCards+" car ON car."+tb.tblCardsCategoryId+" = cat."+tb.tblCategoriesId+" "+
                "INNER JOIN "+ tb.tblQuizCard+" qc ON qc."+tb.tblQuizCardIdCard+" = car."+tb.tblCardsId;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCategoriesId)));
                category.setName(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesName)));
                category.setCategory_mask(cursor.getString(cursor.getColumnIndex(tb.tblCategoriesCategoryMask)));
                category.setQuizCardList(getQuizCard(category.getId()));
                list.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return list;
    }


    /**
     * Builds the cards of one category that have quiz card rows, ordered by the quiz card id
     * column. A card recorded with several quizzes appears once per row. Confidence stays null
     * where none has been set, and a question id and text are attached only when the row names a
     * quiz.
     */
    private List<Card> getQuizCard(int category){
        List<Card> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT car.*, sub."+tb.tblSubcategoriesName+" AS sub, " +
                "cat."+tb.tblCategoriesName+" AS cat, qc."+tb.tblQuizCardConfidence+" AS confidence, qc."+tb.tblQuizCardIdQuiz+" FROM "+tb.tblCards+" car " +
                "INNER JOIN "+tb.tblSubcategories+" sub ON sub."+tb.tblSubcategoriesId+" = car."+tb.tblCardsSubcategoryId+" " +
                "INNER JOIN "+tb.tblCategories+" cat ON cat."+tb.tblCategoriesId+" = car."+tb.tblCardsCategoryId+" "+
                "INNER JOIN "+tb.tblQuizCard+" qc ON qc."+tb.tblQuizCardIdCard+" = car."+tb.tblCardsId+" " +
                "WHERE cat."+tb.tblCategoriesId+" = ?  ";
        selectQuery = selectQuery + "ORDER BY "+tb.tblQuizCardIdQuizCard+" ASC ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(category)});

        if (cursor.moveToFirst()) {
            do {
                Card card = new Card();
                card.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCardsId)));
                card.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblCardsTitle)));
                card.setContent(cursor.getString(cursor.getColumnIndex(tb.tblCardsContent)));
                card.setCard_number(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCardNumber)));
                card.setFavorite(cursor.getInt(cursor.getColumnIndex(tb.tblCardsFavorite)) > 0);
                card.setCleaned(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCleaned)) > 0);
                card.setCategory(getCategoryByCard(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCategoryId))));
                card.setSubcategory(cursor.getString(cursor.getColumnIndex("sub")));
                card.setProduct(getProductById(cursor.getInt(cursor.getColumnIndex(tb.tblCardsProductId))));
                card.setLastRead(Methods.getTimeAgo(cursor.getString(cursor.getColumnIndex(tb.tblCardsLastRead))));
                card.setNumberOfNotes(getCountOfNotesByCard(card.getId()));
                // getInt cannot return null, so the isNull check keeps an unset confidence
                // distinct from any number, including zero.
                card.setConfidence(cursor.isNull(cursor.getColumnIndex("confidence"))?null:cursor.getInt(cursor.getColumnIndex("confidence")));
                Integer id_quiz = cursor.isNull(cursor.getColumnIndex(tb.tblQuizCardIdQuiz))?null:cursor.getInt(cursor.getColumnIndex(tb.tblQuizCardIdQuiz));
                if(id_quiz != null) {
                    card.setQuestionId(id_quiz);
                    card.setQuestion(getQuestionById(id_quiz));
                }
                list.add(card);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return list;
    }

    /**
     * Returns the question text of the quiz with the id, or an empty string when none exists; if
     * several rows share the id, the last one read wins.
     */
    private String getQuestionById(Integer id){
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT * FROM "+tb.tabQuizzes+" WHERE "+tb.tabQuizzesIdQuiz+" = ? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        String question = "";

        if (cursor.moveToFirst()) {
            do {
                question= cursor.getString(cursor.getColumnIndex(tb.tabQuizzesQuestion));
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();

        return question;
    }

    /**
     * Same card building as the per-category version but with no WHERE clause, so it returns quiz
     * card rows from every category.
     */
    private List<Card> getQuizCard(){
        List<Card> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT car.*, sub."+tb.tblSubcategoriesName+" AS sub, " +
                "cat."+tb.tblCategoriesName+" AS cat, qc."+tb.tblQuizCardConfidence+" AS confidence, qc."+tb.tblQuizCardIdQuiz+" FROM "+tb.tblCards+" car " +
                "INNER JOIN "+tb.tblSubcategories+" sub ON sub."+tb.tblSubcategoriesId+" = car."+tb.tblCardsSubcategoryId+" " +
                "INNER JOIN "+tb.tblCategories+" cat ON cat."+tb.tblCategoriesId+" = car."+tb.tblCardsCategoryId+" "+
                "INNER JOIN "+tb.tblQuizCard+" qc ON qc."+tb.tblQuizCardIdCard+" = car."+tb.tblCardsId+" ";
        selectQuery = selectQuery + "ORDER BY "+tb.tblQuizCardIdQuizCard+" ASC ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Card card = new Card();
                card.setId(cursor.getInt(cursor.getColumnIndex(tb.tblCardsId)));
                card.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblCardsTitle)));
                card.setContent(cursor.getString(cursor.getColumnIndex(tb.tblCardsContent)));
                card.setCard_number(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCardNumber)));
                card.setFavorite(cursor.getInt(cursor.getColumnIndex(tb.tblCardsFavorite)) > 0);
                card.setCleaned(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCleaned)) > 0);
                card.setCategory(getCategoryByCard(cursor.getInt(cursor.getColumnIndex(tb.tblCardsCategoryId))));
                card.setSubcategory(cursor.getString(cursor.getColumnIndex("sub")));
                card.setProduct(getProductById(cursor.getInt(cursor.getColumnIndex(tb.tblCardsProductId))));
                card.setLastRead(Methods.getTimeAgo(cursor.getString(cursor.getColumnIndex(tb.tblCardsLastRead))));
                card.setNumberOfNotes(getCountOfNotesByCard(card.getId()));
                card.setConfidence(cursor.isNull(cursor.getColumnIndex("confidence"))?null:cursor.getInt(cursor.getColumnIndex("confidence")));
                Integer id_quiz = cursor.isNull(cursor.getColumnIndex(tb.tblQuizCardIdQuiz))?null:cursor.getInt(cursor.getColumnIndex(tb.tblQuizCardIdQuiz));
                if(id_quiz != null) {
                    card.setQuestionId(id_quiz);
                    card.setQuestion(getQuestionById(id_quiz));
                }
                list.add(card);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return list;
    }

    /**
     * Returns the id of the product whose store id equals the sku exactly, or 0 when none does.
     * insertProductsWS stores store ids lower-cased and = is case-sensitive in SQLite by default,
     * so a sku containing capitals does not match.
     */
    public int getProductIdFromSku(String sku){

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String productQuery = "SELECT "+tb.tblProductsId+" FROM "+tb.tblProducts+" WHERE "+tb.tblProductsStoreProductId+" = ? ";
        Cursor cursor = db.rawQuery(productQuery, new String[]{String.valueOf(sku)});
        int id = 0;

        if (cursor.moveToFirst()) {
            id =  cursor.getInt(cursor.getColumnIndex(tb.tblProductsId));
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return id;
    }

    /**
     * Returns one Category per product that has any quiz card, with the id and name fields holding
     * the product's id and title. Each entry receives the full getQuizCard() list, which is not
     * filtered by product, so with two such products both entries hold the same cards from all
     * categories.
     */
    public List<Category> getQuizRandomAllResult(){
        List<Category> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT DISTINCT(prod."+tb.tblProductsId+"), prod.* "+
                " FROM "+tb.tblProducts+" prod  "+
                "INNER JOIN "+tb.tblCategories+" cat ON prod."+tb.tblProductsId+" = cat."+tb.tblCategoriesProductId+" " +
                "INNER JOIN "+ tb.tblCards+" car ON car."+tb.tblCardsCategoryId+" = cat."+tb.tblCategoriesId+" "+
                "INNER JOIN "+ tb.tblQuizCard+" qc ON qc."+tb.tblQuizCardIdCard+" = car."+tb.tblCardsId;
        Cursor cursor = db.rawQuery(selectQuery, new String[]{});

        if (cursor.moveToFirst()) {
            do {
                Category category = new Category();
                category.setId(cursor.getInt(cursor.getColumnIndex(tb.tblProductsId)));
                category.setName(cursor.getString(cursor.getColumnIndex(tb.tblProductsTitle)));
                category.setQuizCardList(getQuizCard());
                list.add(category);
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return list;
    }

    /**
     * Replaces a card's content and marks it cleaned in one transaction. The flag stays true only
     * until the next insertCardWS, which sets it back to false for every card it syncs.
     */
    public void updateHtml(Integer card, String content){

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        db.beginTransaction();
        try{
            ContentValues values = new ContentValues();
            values.put(tb.tblCardsContent, content);
            values.put(tb.tblCardsCleaned, true);
            db.update(tb.tblCards, values, tb.tblCardsId+" = ? ", new String[]{String.valueOf(card)});

            db.setTransactionSuccessful();
        }catch (Exception error){
            Log.e("dbAccess", error.toString());
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }
    }

    /**
     * Reads the counter SQLite keeps in sqlite_sequence for the note table; that table has a row
     * only for AUTOINCREMENT tables that have had an insert, so 0 is returned otherwise. The value
     * is the highest id ever handed out, which can exceed the largest id still present after
     * deletes.
     */
    public int getLastCardNoteId(){

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Cursor c = db.rawQuery("SELECT * FROM sqlite_sequence WHERE name = ? ",new String[]{tb.tblCardNote});
        int id = 0;

        if (c.moveToFirst()) {
            id =  c.getInt(c.getColumnIndex("seq"));
        }

        c.close();
        DBConnection.getInstance().closeDatabase();
        return id;
    }
    /**
     * Same counter read for the annotations table; right after an insert into an AUTOINCREMENT
     * table the counter equals that row's id.
     */
    public int getLastAnnotationId(){

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        Cursor c = db.rawQuery("SELECT * FROM sqlite_sequence WHERE name = ? ",new String[]{tb.tblAnnotations});
        int id = 0;

        if (c.moveToFirst()) {
            id =  c.getInt(c.getColumnIndex("seq"));
        }

        c.close();
        DBConnection.getInstance().closeDatabase();
        return id;
    }

    /**
     * Serializes a card's annotations into one bracketed text. Each row becomes Arrays.toString of
     * start, end, quoted type and quoted id, and the list's own toString joins them. Example: a
     * mark with start 12, end 30, id 7 and a note with start 40, end 45, id 8 give [[12, 30,
     * "mark", "mk-7"], [40, 45, "note", "8"]]. A card with no annotations gives [].
     */
    public String getMarksByCard(Integer card){

        ArrayList<String> list = new ArrayList<>();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        String selectQuery = "SELECT * FROM "+tb.tblAnnotations+" WHERE "+tb.tblAnnotationsIdCard+" = ? ";

        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(card)});

        if (cursor.moveToFirst()) {
            do {
                String type = cursor.getString(cursor.getColumnIndex(tb.tblAnnotationsType));
                String id = cursor.getString(cursor.getColumnIndex(tb.tblAnnotationsIdAnnotation));

                // Only "mark" ids get the mk- prefix inside their quotes; any other type keeps the
                // bare id in quotes.
                list.add(Arrays.toString(new String[]{cursor.getString(cursor.getColumnIndex(tb.tblAnnotationsStartPosition)), cursor.getString(cursor.getColumnIndex(tb.tblAnnotationsEndPosition)), "\""+type+"\"", (type.equals("mark") ? ("\"mk-")+id+"\"" : "\""+id+"\"")}));
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return String.valueOf(list);
    }

    /**
     * Stores one annotation with card, type and positions; the note id is added only for type
     * "note", so marks leave that column at its default. A null type throws on equals, which the
     * catch logs, and no row is inserted.
     */
    public void insertMarksByCard(CardAnnotation annotation){

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        db.beginTransaction();

        try{
            ContentValues values = new ContentValues();
            values.put(tb.tblAnnotationsIdCard, annotation.getIdCard());
            values.put(tb.tblAnnotationsType, annotation.getType());
            values.put(tb.tblAnnotationsStartPosition, annotation.getStartPosition());
            values.put(tb.tblAnnotationsEndPosition, annotation.getEndPosition());
            if(annotation.getType().equals("note")) values.put(tb.tblAnnotationsIdCardNote, annotation.getIdCardNote());
            db.insert(tb.tblAnnotations, null, values);

            db.setTransactionSuccessful();
        }catch (Exception error){
            Log.e("dbAccess", error.toString());
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }
    }

    /**
     * Returns an empty CardNote, not null, when no note has the annotation id, so callers cannot
     * test for null to detect absence. The annotation id is not copied into the returned note.
     */
    public CardNote getCardNoteByAnnotation(int idAnnotation){

        CardNote note = new CardNote();
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();

        // When several notes share the annotation, the last row read wins.
        String selectQuery = "SELECT * FROM "+tb.tblCardNote+" WHERE "+tb.tblCardNoteIdAnnotation+" = ?";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idAnnotation)});

        if (cursor.moveToFirst()) {
            do {
                note = new CardNote();
                note.setIdNote(cursor.getInt(cursor.getColumnIndex(tb.tblCardNoteIdNote)));
                note.setIdCard(cursor.getInt(cursor.getColumnIndex(tb.tblCardNoteIdCard)));
                note.setTitle(cursor.getString(cursor.getColumnIndex(tb.tblCardNoteTitle)));
                note.setBody(cursor.getString(cursor.getColumnIndex(tb.tblCardNoteBody)));
            } while (cursor.moveToNext());
        }

        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return note;
    }

    /**
     * Returns the content of the card with the id, or an empty string when no card has it.
     */
    public String getCardContentById(int id){

        String content = "";
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT * FROM "+tb.tblCards+" WHERE "+tb.tblCardsId+" = ? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(id)});
        if (cursor.moveToFirst()) {
            do {
                content = cursor.getString(cursor.getColumnIndex(tb.tblCardsContent));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return content;
    }

    /**
     * Removes the annotation rows with the given id, passed as text, inside a transaction; notes
     * tied to the annotation are removed by deleteNoteByAnnotation, which this method does not
     * call.
     */
    public void deleteAnnotation(String id){

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        db.beginTransaction();
        try {
            db.delete(tb.tblAnnotations, tb.tblAnnotationsIdAnnotation+" = ?", new String[]{id});

            db.setTransactionSuccessful();
        }catch (Exception error){
            Log.e("deleteAnnotation", error.toString());
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }

    }

    /**
     * Deletes every note whose annotation id matches; errors are logged and not returned, and an
     * id with no notes changes nothing.
     */
    public void deleteNoteByAnnotation(String id_annotation){

        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        db.beginTransaction();
        try {
            db.delete(tb.tblCardNote, tb.tblCardNoteIdAnnotation+" = ?", new String[]{id_annotation});

            db.setTransactionSuccessful();
        }catch (Exception error){
            Log.e("deleteNoteByAnnotation", error.toString());
        }finally {
            db.endTransaction();
            DBConnection.getInstance().closeDatabase();
        }
    }

    /**
     * Returns the stored answer content of the quiz with the id, or an empty string when none
     * exists; insertQuizzes deletes only by card, so if several rows share the quiz id the last
     * one read wins.
     */
    public String getAnswerContentByQuestion(int idquiz){

        String answer = "";
        SQLiteDatabase db = DBConnection.getInstance().openDatabase();
        String selectQuery = "SELECT * FROM "+tb.tabQuizzes+" WHERE "+tb.tabQuizzesIdQuiz+" = ? ";
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(idquiz)});
        if (cursor.moveToFirst()) {
            do {
                answer = cursor.getString(cursor.getColumnIndex(tb.tabQuizzesAnswerContent));
            } while (cursor.moveToNext());
        }
        cursor.close();
        DBConnection.getInstance().closeDatabase();
        return answer;
    }
}
