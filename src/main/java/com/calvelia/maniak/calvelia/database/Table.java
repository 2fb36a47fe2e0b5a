package com.calvelia.maniak.calvelia.database;

/** ********************************************************
 *
 *  Defines all the tables fields
 *
 */


public class Table {


    /** PRODUCTS TABLE  */
    final String PRODUCTS_TABLE ="tblProducts";
    /**
     * These strings are the real names in stored databases. Renaming one on an installed database
     * needs a matching onUpgrade step. Several tables reuse "id", "name", "primary_color" and
     * "idCard", so queries joining them must qualify columns with the table name.
     */
    final String PRODUCTS_id = "id";
    final String PRODUCTS_title = "title";
    final String PRODUCTS_description = "description";
    final String PRODUCTS_url = "product_url";
    final String PRODUCTS_marketing = "product_marketing";
    final String PRODUCTS_primary_color = "primary_color";
    final String PRODUCTS_secondary_color = "secondary_color";
    final String PRODUCTS_product_mask = "product_mask";
    final String PRODUCTS_purchase_id = "purchase_id";
    final String PRODUCTS_store_product_id = "store_product_id";
    final String PRODUCTS_cp_store_product_id = "cp_store_product_id";
    final String PRODUCTS_product_version = "product_version";
    final String PRODUCTS_numberOfCards = "numberOfCards";
    final String PRODUCTS_sort_order = "sort_order";


    /** CATEGORIES TABLE */
    final String CATEGORIES_TABLE="tblCategories";
    final String CATEGORIES_id = "id";
    final String CATEGORIES_name = "name";
    final String CATEGORIES_primary_color = "primary_color";
    final String CATEGORIES_secondary_color = "secondary_color";
    final String CATEGORIES_category_mask = "category_mask";
    final String CATEGORIES_product_id = "product_id";

    /** SUBCATEGORIES TABLE */
    final String SUBCATEGORIES_TABLE="tblSubcategories";
    final String SUBCATEGORIES_id = "id";
    final String SUBCATEGORIES_name = "name";
    final String SUBCATEGORIES_category = "category";


    /** CARDS TABLES*/
    final String CARDS_TABLE="tblCards";
    final String CARDS_id = "id";
    final String CARDS_title = "title";
    final String CARDS_content = "content";
    final String CARDS_card_number = "card_number";
    final String CARDS_category_id = "category_id";
    final String CARDS_subcategory_id = "subcategory_id";
    final String CARDS_product_id = "product_id";
    final String CARDS_favorite = "favorite";
    final String CARDS_last_read = "lastRead";
    final  String CARDS_cleaned = "cleaned";


    /** CARDNOTE TABLE */
    final String CARDNOTE_TABLE="tblCardNote";
    final String CARDNOTE_idNote = "idNote";
    final String CARDNOTE_idCard = "idCard";
    final String CARDNOTE_title = "title";
    final String CARDNOTE_body = "body";
    final String CARDNOTE_idAnnotation = "idAnnotation";

    /** ANNOTATION TABLE*/
    final String ANNOTATION_TABLE="tblAnnotations";
    /**
     * The public fields can be read outside this package. The rest are visible only inside it.
     */
    public final String ANNOTATION_idAnnotation = "idAnnotation";
    final String ANNOTATION_idCardNote = "idCardNote";
    final String ANNOTATION_idCard = "idCard";
    public final String ANNOTATION_start_position = "startPosition";
    public final String ANNOTATION_end_position = "endPosition";
    /**
     * "type" is also the PURCHASE_type column, so joined queries need the table prefix.
     */
    public final String ANNOTATION_type = "type";


    /** PURCHASE TABLE */
    final String PURCHASE_TABLE="tblPurchase";
    final String PURCHASE_product = "product";
    final String PURCHASE_date = "date";
    final String PURCHASE_expiry = "expiry";
    final String PURCHASE_type = "type";
    final String PURCHASE_json = "purchase_json";

    /** QUIZCARD TABLE*/
    final String QUIZCARD_TABLE="tblQuizCard";
    final String QUIZCARD_idQuizCard = "idQuizCard";
    final String QUIZCARD_idCard = "idCard";
    final String QUIZCARD_idQuiz = "idQuiz";
    final String QUIZCARD_confidence = "confidence";

    /** QUIZRESULT TABLE*/
    final String QUIZRESULT_TABLE="tblQuizResult";
    final String QUIZRESULT_idCategory = "idCategory";
    final String QUIZRESULT_timestampStart = "timestampStart";
    final String QUIZRESULT_timestampEnd = "timestampEnd";


    /** QUIZZES TABLE*/
    final String QUIZZES_TABLE="tabQuizzes";
    /**
     * The value is "idQuiz", not "id", and matches QUIZCARD_idQuiz.
     */
    final String QUIZZES_id="idQuiz";
    final String QUIZZES_idCard = "idCard";
    final String QUIZZES_question = "question";
    final String QUIZZES_answer_content = "answer_content";

}
