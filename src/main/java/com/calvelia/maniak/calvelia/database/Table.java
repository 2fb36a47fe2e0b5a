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

    /** Names DBAccess reads, one per Table name above */
    final String tblProducts = PRODUCTS_TABLE, tblProductsId = PRODUCTS_id, tblProductsTitle = PRODUCTS_title, tblProductsDescription = PRODUCTS_description, tblProductsProductUrl = PRODUCTS_url, tblProductsProductMarketing = PRODUCTS_marketing, tblProductsPrimaryColor = PRODUCTS_primary_color, tblProductsSecondaryColor = PRODUCTS_secondary_color, tblProductsProductMask = PRODUCTS_product_mask, tblProductsPurchaseId = PRODUCTS_purchase_id, tblProductsStoreProductId = PRODUCTS_store_product_id, tblProductsCpStoreProductId = PRODUCTS_cp_store_product_id, tblProductsProductVersion = PRODUCTS_product_version, tblProductsSortOrder = PRODUCTS_sort_order;
    final String tblCategories = CATEGORIES_TABLE, tblCategoriesId = CATEGORIES_id, tblCategoriesName = CATEGORIES_name, tblCategoriesPrimaryColor = CATEGORIES_primary_color, tblCategoriesSecondaryColor = CATEGORIES_secondary_color, tblCategoriesCategoryMask = CATEGORIES_category_mask, tblCategoriesProductId = CATEGORIES_product_id;
    final String tblSubcategories = SUBCATEGORIES_TABLE, tblSubcategoriesId = SUBCATEGORIES_id, tblSubcategoriesName = SUBCATEGORIES_name, tblSubcategoriesCategory = SUBCATEGORIES_category;
    final String tblCards = CARDS_TABLE, tblCardsId = CARDS_id, tblCardsTitle = CARDS_title, tblCardsContent = CARDS_content, tblCardsCardNumber = CARDS_card_number, tblCardsCategoryId = CARDS_category_id, tblCardsSubcategoryId = CARDS_subcategory_id, tblCardsProductId = CARDS_product_id, tblCardsFavorite = CARDS_favorite, tblCardsLastRead = CARDS_last_read, tblCardsCleaned = CARDS_cleaned;
    final String tblCardNote = CARDNOTE_TABLE, tblCardNoteIdNote = CARDNOTE_idNote, tblCardNoteIdCard = CARDNOTE_idCard, tblCardNoteTitle = CARDNOTE_title, tblCardNoteBody = CARDNOTE_body, tblCardNoteIdAnnotation = CARDNOTE_idAnnotation;
    final String tblAnnotations = ANNOTATION_TABLE, tblAnnotationsIdAnnotation = ANNOTATION_idAnnotation, tblAnnotationsIdCardNote = ANNOTATION_idCardNote, tblAnnotationsIdCard = ANNOTATION_idCard, tblAnnotationsStartPosition = ANNOTATION_start_position, tblAnnotationsEndPosition = ANNOTATION_end_position, tblAnnotationsType = ANNOTATION_type;
    final String tblPurchase = PURCHASE_TABLE, tblPurchaseProduct = PURCHASE_product, tblPurchaseDate = PURCHASE_date, tblPurchaseExpiry = PURCHASE_expiry, tblPurchaseType = PURCHASE_type, tblPurchaseJson = PURCHASE_json;
    final String tblQuizCard = QUIZCARD_TABLE, tblQuizCardIdQuizCard = QUIZCARD_idQuizCard, tblQuizCardIdCard = QUIZCARD_idCard, tblQuizCardIdQuiz = QUIZCARD_idQuiz, tblQuizCardConfidence = QUIZCARD_confidence;
    final String tblQuizResult = QUIZRESULT_TABLE, tblQuizResultIdCategory = QUIZRESULT_idCategory;
    final String tabQuizzes = QUIZZES_TABLE, tabQuizzesIdQuiz = QUIZZES_id, tabQuizzesIdCard = QUIZZES_idCard, tabQuizzesQuestion = QUIZZES_question, tabQuizzesAnswerContent = QUIZZES_answer_content;
}
