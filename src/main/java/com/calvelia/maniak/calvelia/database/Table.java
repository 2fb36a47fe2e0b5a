/*
 * Holds the table and column names that DBHelper concatenates into its CREATE TABLE and ALTER
 * TABLE statements, grouped by table with the table name first and its columns after. The fields
 * are final instance fields, most of them package-private, so code reads them through a Table
 * object; a few annotation columns are public for code outside this package. Changing a value
 * changes the SQL only for newly created files, since existing files keep the old name, so a
 * rename also needs an onUpgrade step.
 */
package com.calvelia.maniak.calvelia.database;

/** ********************************************************
 *
 *  Defines all the tables fields
 *
 */


public class Table {


    /** PRODUCTS TABLE  */
    final String tblProducts ="tblProducts";
    /**
     * Plain names such as id, title, name, primary_color and product_id recur across tables, so a
     * query joining them must qualify each column with its table name.
     */
    final String tblProductsId = "id";
    final String tblProductsTitle = "title";
    final String tblProductsDescription = "description";
    final String tblProductsProductUrl = "product_url";
    final String tblProductsProductMarketing = "product_marketing";
    final String tblProductsPrimaryColor = "primary_color";
    final String tblProductsSecondaryColor = "secondary_color";
    final String tblProductsProductMask = "product_mask";
    final String tblProductsPurchaseId = "purchase_id";
    final String tblProductsStoreProductId = "store_product_id";
    final String tblProductsCpStoreProductId = "cp_store_product_id";
    final String tblProductsProductVersion = "product_version";
    /**
     * This value is camelCase, unlike the snake_case product columns around it, and queries must
     * spell it exactly this way.
     */
    final String tblProductsNumberOfCards = "numberOfCards";
    final String tblProductsSortOrder = "sort_order";


    /** CATEGORIES TABLE */
    final String tblCategories="tblCategories";
    final String tblCategoriesId = "id";
    final String tblCategoriesName = "name";
    final String tblCategoriesPrimaryColor = "primary_color";
    final String tblCategoriesSecondaryColor = "secondary_color";
    final String tblCategoriesCategoryMask = "category_mask";
    final String tblCategoriesProductId = "product_id";

    /** SUBCATEGORIES TABLE */
    final String tblSubcategories="tblSubcategories";
    final String tblSubcategoriesId = "id";
    final String tblSubcategoriesName = "name";
    /**
     * DBHelper declares this column INTEGER; it is named category here but category_id in
     * tblCards.
     */
    final String tblSubcategoriesCategory = "category";


    /** CARDS TABLES*/
    final String tblCards="tblCards";
    final String tblCardsId = "id";
    final String tblCardsTitle = "title";
    final String tblCardsContent = "content";
    final String tblCardsCardNumber = "card_number";
    final String tblCardsCategoryId = "category_id";
    final String tblCardsSubcategoryId = "subcategory_id";
    final String tblCardsProductId = "product_id";
    final String tblCardsFavorite = "favorite";
    /**
     * DBHelper stores this as TEXT, so any ordering on it compares strings, not numbers.
     */
    final String tblCardsLastRead = "lastRead";
    /**
     * onUpgrade adds this column to files from version 1, so cards stored before that upgrade hold
     * NULL here.
     */
    final  String tblCardsCleaned = "cleaned";


    /** CARDNOTE TABLE */
    final String tblCardNote="tblCardNote";
    final String tblCardNoteIdNote = "idNote";
    /**
     * The same idCard spelling is used in tblCardNote, tblAnnotations, tblQuizCard and tabQuizzes,
     * so joins across them must qualify it.
     */
    final String tblCardNoteIdCard = "idCard";
    final String tblCardNoteTitle = "title";
    final String tblCardNoteBody = "body";
    final String tblCardNoteIdAnnotation = "idAnnotation";

    /** ANNOTATION TABLE*/
    final String tblAnnotations="tblAnnotations";
    public final String tblAnnotationsIdAnnotation = "idAnnotation";
    final String tblAnnotationsIdCardNote = "idCardNote";
    final String tblAnnotationsIdCard = "idCard";
    /**
     * Both positions are declared INTEGER in DBHelper.
     */
    public final String tblAnnotationsStartPosition = "startPosition";
    public final String tblAnnotationsEndPosition = "endPosition";
    /**
     * "type" is also the tblPurchaseType column, so joined queries need the table prefix.
     */
    public final String tblAnnotationsType = "type";


    /** PURCHASE TABLE */
    final String tblPurchase="tblPurchase";
    final String tblPurchaseProduct = "product";
    final String tblPurchaseDate = "date";
    final String tblPurchaseExpiry = "expiry";
    final String tblPurchaseType = "type";
    final String tblPurchaseJson = "purchase_json";

    /** QUIZCARD TABLE*/
    final String tblQuizCard="tblQuizCard";
    final String tblQuizCardIdQuizCard = "idQuizCard";
    final String tblQuizCardIdCard = "idCard";
    /**
     * Created with the table in onCreate but added by ALTER TABLE in onUpgrade for older files,
     * where existing rows get NULL.
     */
    final String tblQuizCardIdQuiz = "idQuiz";
    /**
     * Declared INTEGER in DBHelper.
     */
    final String tblQuizCardConfidence = "confidence";

    /** QUIZRESULT TABLE*/
    final String tblQuizResult="tblQuizResult";
    final String tblQuizResultIdCategory = "idCategory";
    final String tblQuizResultTimestampStart = "timestampStart";
    final String tblQuizResultTimestampEnd = "timestampEnd";


    /** QUIZZES TABLE*/
    final String tabQuizzes="tabQuizzes";
    /**
     * The value is "idQuiz", not "id", and matches tblQuizCardIdQuiz.
     */
    final String tabQuizzesIdQuiz="idQuiz";
    /**
     * Declared INTEGER in DBHelper, like the other idCard columns.
     */
    final String tabQuizzesIdCard = "idCard";
    final String tabQuizzesQuestion = "question";
    final String tabQuizzesAnswerContent = "answer_content";
}
