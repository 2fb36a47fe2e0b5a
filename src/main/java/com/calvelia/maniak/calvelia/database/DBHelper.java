package com.calvelia.maniak.calvelia.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/** ******************************************************************************
 *  Create new tables, modify the existing ones  **
 *
 *
 *******************************************************************************
 */
public class DBHelper extends SQLiteOpenHelper
{
    /**
     * The schema strings are instance fields on Table, so this copy supplies every table and
     * column name used below.
     */
    private Table tb= new Table();

    private static final String DATABASE_NAME = "CalveLia.db";
    /**
     * Raising this number makes existing installs run onUpgrade with their stored version. Fresh
     * installs run only onCreate.
     */
    private static final int DATABASE_VERSION = 3;


    DBHelper (Context context){super(context, DATABASE_NAME, null, DATABASE_VERSION);}

    /**
     * Runs only when the database file does not exist yet. It builds the version 3 schema
     * directly, so none of the onUpgrade steps apply afterwards.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

        /** CREATE TABLE OF PRODUCTS*/
        String s = "CREATE TABLE "+tb.PRODUCTS_TABLE+ " (";
        s += tb.PRODUCTS_id +" INTEGER PRIMARY KEY, ";
        s += tb.PRODUCTS_title +" TEXT, ";
        s += tb.PRODUCTS_description +" TEXT, ";
        s += tb.PRODUCTS_url +" TEXT, ";
        s += tb.PRODUCTS_marketing +" TEXT, ";
        s += tb.PRODUCTS_primary_color + " TEXT, ";
        s += tb.PRODUCTS_secondary_color + " TEXT, ";
        s += tb.PRODUCTS_product_mask +" TEXT, ";
        s += tb.PRODUCTS_purchase_id + " INTEGER, ";
        s += tb.PRODUCTS_store_product_id + " TEXT, ";
        // The missing space after the comma is still valid SQL, so these columns are created like
        // the others.
        s += tb.PRODUCTS_cp_store_product_id + " INTEGER,";
        s += tb.PRODUCTS_numberOfCards + " INTEGER,";
        s += tb.PRODUCTS_sort_order + " INTEGER,";
        s += tb.PRODUCTS_product_version + " INTEGER)";
        db.execSQL(s);

        /** CREATE TABLE OF CATEGORIES */
        s="CREATE TABLE "+tb.CATEGORIES_TABLE+ " (";
        s += tb.CATEGORIES_id +" INTEGER PRIMARY KEY, ";
        s += tb.CATEGORIES_name +" TEXT, ";
        s += tb.CATEGORIES_primary_color + " TEXT, ";
        s += tb.CATEGORIES_secondary_color +" TEXT, ";
        s += tb.CATEGORIES_product_id + " INTEGER, ";
        s += tb.CATEGORIES_category_mask +" TEXT)";
        db.execSQL(s);

        /** CREATE TABLE OF SUBCATEGORIES*/
        s = "CREATE TABLE "+tb.SUBCATEGORIES_TABLE+ " (";
        s += tb.SUBCATEGORIES_id +" INTEGER PRIMARY KEY,";
        s += tb.SUBCATEGORIES_category +" INTEGER, ";
        s += tb.SUBCATEGORIES_name +" TEXT)";
        db.execSQL(s);


        /** CREATE TABLE OF CARDS*/
        s="CREATE TABLE "+tb.CARDS_TABLE+ " (";
        s += tb.CARDS_id +" INTEGER PRIMARY KEY,";
        s += tb.CARDS_title  +" TEXT, ";
        s += tb.CARDS_content +" TEXT,";
        s += tb.CARDS_card_number +" INTEGER, ";
        s += tb.CARDS_category_id +" INTEGER,";
        s += tb.CARDS_subcategory_id +" INTEGER,";
        s += tb.CARDS_favorite +" INTEGER, ";
        s += tb.CARDS_last_read +" TEXT,";
        // SQLite gives BOOLEAN numeric affinity, so values are stored as numbers.
        s += tb.CARDS_cleaned +" BOOLEAN,";
        s += tb.CARDS_product_id +" INTEGER)";

        db.execSQL(s);

        /****** Create table of annotation note *********/

        s="CREATE TABLE "+tb.CARDNOTE_TABLE+" (";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted note for a new one.
        s += tb.CARDNOTE_idNote +" INTEGER PRIMARY KEY AUTOINCREMENT, ";
        s += tb.CARDNOTE_idCard +" INTEGER, ";
        s += tb.CARDNOTE_title +" TEXT, ";
        s += tb.CARDNOTE_body +" TEXT, ";
        s += tb.CARDNOTE_idAnnotation +" INTEGER)";

        db.execSQL(s);



        /****** Create table of annotation  *********/

        s="CREATE TABLE "+tb.ANNOTATION_TABLE+" (";
        s += tb.ANNOTATION_idAnnotation +" INTEGER PRIMARY KEY AUTOINCREMENT, ";
        s += tb.ANNOTATION_idCardNote +" INTEGER, ";
        s += tb.ANNOTATION_idCard +" INTEGER, ";
        s += tb.ANNOTATION_start_position +" INTEGER, ";
        s += tb.ANNOTATION_end_position +" INTEGER, ";
        s += tb.ANNOTATION_type +" TEXT)";

        db.execSQL(s);


        /****** Create table of  purchases  *********/
        s="CREATE TABLE "+tb.PURCHASE_TABLE +" (";
        // No primary key, so nothing here stops duplicate rows for the same product.
        s += tb.PURCHASE_product +" INTEGER, ";
        s += tb.PURCHASE_date +" TEXT, ";
        s += tb.PURCHASE_type +" TEXT, ";
        s += tb.PURCHASE_json +" TEXT, ";
        s += tb.PURCHASE_expiry +" TEXT)";

        db.execSQL(s);

        /****** Create table of quiz card-relationships *********/
        s="CREATE TABLE "+tb.QUIZCARD_TABLE+" (";
        s += tb.QUIZCARD_idQuizCard +" INTEGER PRIMARY KEY AUTOINCREMENT, ";
        s += tb.QUIZCARD_idCard +" INTEGER, ";
        s += tb.QUIZCARD_idQuiz +" INTEGER, ";
        s += tb.QUIZCARD_confidence +" INTEGER)";

        db.execSQL(s);

        /****** Create table results of quizzes  *********/
        s="CREATE TABLE "+tb.QUIZRESULT_TABLE+" (";
        s += tb.QUIZRESULT_idCategory +" INTEGER)";

        db.execSQL(s);

        /****** Create table of quizzes  *********/
        s="CREATE TABLE "+tb.QUIZZES_TABLE+" (";
        // Not a key, so several rows may share one quiz id. The column name "idQuiz" matches
        // QUIZCARD_idQuiz.
        s += tb.QUIZZES_id +" INTEGER, ";
        s += tb.QUIZZES_idCard +" INTEGER, ";
        s += tb.QUIZZES_question +" TEXT, ";
        s += tb.QUIZZES_answer_content +" TEXT)";

        db.execSQL(s);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        // Steps are matched on exact version pairs, and any other pair changes nothing. A new
        // version needs a branch for every older version, each ending at the schema onCreate
        // builds.
        if(oldVersion==1 && newVersion ==2)
        {
            // ALTER TABLE ADD gives every existing row NULL in the new column.
            String s= "ALTER TABLE "+tb.CARDS_TABLE+" ADD "+ tb.CARDS_cleaned +" BOOLEAN";
            db.execSQL(s);

            String a= "ALTER TABLE "+tb.ANNOTATION_TABLE+" ADD "+ tb.ANNOTATION_type +" TEXT";
            db.execSQL(a);

        }


        else if(oldVersion==1 && newVersion ==3)
        {
            // Going from 1 to 3 repeats the 1 to 2 changes, then applies the same changes as the 2
            // to 3 branch.
            String s= "ALTER TABLE "+tb.CARDS_TABLE+" ADD "+ tb.CARDS_cleaned +" BOOLEAN";
            db.execSQL(s);

            String a= "ALTER TABLE "+tb.ANNOTATION_TABLE+" ADD "+ tb.ANNOTATION_type +" TEXT";
            db.execSQL(a);

            String b= "ALTER TABLE "+tb.PRODUCTS_TABLE+" ADD "+ tb.PRODUCTS_sort_order +" INTEGER";
            db.execSQL(b);

            String c= "ALTER TABLE "+tb.QUIZCARD_TABLE+" ADD "+ tb.QUIZCARD_idQuiz +" INTEGER";
            db.execSQL(c);

            // This definition must stay identical to the quizzes table in onCreate and in the 2 to
            // 3 branch.
            String d = "CREATE TABLE "+tb.QUIZZES_TABLE+" (";
            d += tb.QUIZZES_id +" INTEGER, ";
            d += tb.QUIZZES_idCard +" INTEGER, ";
            d += tb.QUIZZES_question +" TEXT, ";
            d += tb.QUIZZES_answer_content +" TEXT)";

            db.execSQL(d);

        }

        else if(oldVersion==2 && newVersion ==3)
        {

            // Version 2 already has the cleaned and type columns, so only the version 3 changes
            // are applied.
            String b= "ALTER TABLE "+tb.PRODUCTS_TABLE+" ADD "+ tb.PRODUCTS_sort_order +" INTEGER";
            db.execSQL(b);

            String c= "ALTER TABLE "+tb.QUIZCARD_TABLE+" ADD "+ tb.QUIZCARD_idQuiz +" INTEGER";
            db.execSQL(c);

            String d = "CREATE TABLE "+tb.QUIZZES_TABLE+" (";
            d += tb.QUIZZES_id +" INTEGER, ";
            d += tb.QUIZZES_idCard +" INTEGER, ";
            d += tb.QUIZZES_question +" TEXT, ";
            d += tb.QUIZZES_answer_content +" TEXT)";

            db.execSQL(d);

        }


    }
}
