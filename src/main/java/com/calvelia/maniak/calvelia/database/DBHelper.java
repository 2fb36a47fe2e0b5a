/*
 * Builds and migrates the app's SQLite schema through Android's SQLiteOpenHelper, which calls
 * onCreate when the database file does not exist yet and onUpgrade when the stored version is
 * below DATABASE_VERSION. Every table and column name comes from a Table instance, so these
 * statements and any code querying the columns share one set of names. onCreate builds the whole
 * current schema in one pass, while onUpgrade runs only the statements an older file lacks, so
 * both must change together whenever a table or column is added.
 */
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
     * Table's names are instance fields, not static, so the helper keeps one Table object to read
     * them from.
     */
    private Table tb= new Table();

    /**
     * Changing this name makes the helper create a new, empty database file instead of opening the
     * existing one.
     */
    private static final String DATABASE_NAME = "CalveLia.db";
    /**
     * SQLiteOpenHelper compares this with the version stored in the file and passes the stored one
     * to onUpgrade as oldVersion; raising it needs both a matching onUpgrade branch and the new
     * schema in onCreate.
     */
    private static final int DATABASE_VERSION = 3;


    /**
     * The null argument selects SQLite's default cursor factory.
     */
    DBHelper (Context context){super(context, DATABASE_NAME, null, DATABASE_VERSION);}

    /**
     * Runs once, on the first open of a file that does not exist, inside the helper's transaction,
     * so a statement that throws leaves no partial schema committed; its result must equal what
     * onUpgrade gives an older file at the same version.
     */
    @Override
    public void onCreate(SQLiteDatabase db)
    {

        /** CREATE TABLE OF PRODUCTS*/
        String s = "CREATE TABLE "+tb.tblProducts+ " (";
        // INTEGER PRIMARY KEY makes id an alias of SQLite's rowid, so an insert without an id gets
        // the next free number.
        s += tb.tblProductsId +" INTEGER PRIMARY KEY, ";
        s += tb.tblProductsTitle +" TEXT, ";
        s += tb.tblProductsDescription +" TEXT, ";
        s += tb.tblProductsProductUrl +" TEXT, ";
        s += tb.tblProductsProductMarketing +" TEXT, ";
        s += tb.tblProductsPrimaryColor + " TEXT, ";
        s += tb.tblProductsSecondaryColor + " TEXT, ";
        s += tb.tblProductsProductMask +" TEXT, ";
        s += tb.tblProductsPurchaseId + " INTEGER, ";
        s += tb.tblProductsStoreProductId + " TEXT, ";
        s += tb.tblProductsCpStoreProductId + " INTEGER,";
        s += tb.tblProductsNumberOfCards + " INTEGER,";
        s += tb.tblProductsSortOrder + " INTEGER,";
        s += tb.tblProductsProductVersion + " INTEGER)";
        db.execSQL(s);

        /** CREATE TABLE OF CATEGORIES */
        s="CREATE TABLE "+tb.tblCategories+ " (";
        s += tb.tblCategoriesId +" INTEGER PRIMARY KEY, ";
        s += tb.tblCategoriesName +" TEXT, ";
        s += tb.tblCategoriesPrimaryColor + " TEXT, ";
        s += tb.tblCategoriesSecondaryColor +" TEXT, ";
        s += tb.tblCategoriesProductId + " INTEGER, ";
        s += tb.tblCategoriesCategoryMask +" TEXT)";
        db.execSQL(s);

        /** CREATE TABLE OF SUBCATEGORIES*/
        s = "CREATE TABLE "+tb.tblSubcategories+ " (";
        s += tb.tblSubcategoriesId +" INTEGER PRIMARY KEY,";
        s += tb.tblSubcategoriesCategory +" INTEGER, ";
        s += tb.tblSubcategoriesName +" TEXT)";
        db.execSQL(s);


        /** CREATE TABLE OF CARDS*/
        s="CREATE TABLE "+tb.tblCards+ " (";
        s += tb.tblCardsId +" INTEGER PRIMARY KEY,";
        s += tb.tblCardsTitle  +" TEXT, ";
        s += tb.tblCardsContent +" TEXT,";
        s += tb.tblCardsCardNumber +" INTEGER, ";
        s += tb.tblCardsCategoryId +" INTEGER,";
        s += tb.tblCardsSubcategoryId +" INTEGER,";
        s += tb.tblCardsFavorite +" INTEGER, ";
        s += tb.tblCardsLastRead +" TEXT,";
        // SQLite has no separate boolean storage; BOOLEAN gives the column numeric affinity, so
        // values are kept as integers such as 0 and 1.
        s += tb.tblCardsCleaned +" BOOLEAN,";
        s += tb.tblCardsProductId +" INTEGER)";

        db.execSQL(s);

        /****** Create table of annotation note *********/

        s="CREATE TABLE "+tb.tblCardNote+" (";
        // AUTOINCREMENT stops SQLite from reusing the ids of deleted notes, which a plain INTEGER
        // PRIMARY KEY may do.
        s += tb.tblCardNoteIdNote +" INTEGER PRIMARY KEY AUTOINCREMENT, ";
        s += tb.tblCardNoteIdCard +" INTEGER, ";
        s += tb.tblCardNoteTitle +" TEXT, ";
        s += tb.tblCardNoteBody +" TEXT, ";
        s += tb.tblCardNoteIdAnnotation +" INTEGER)";

        db.execSQL(s);



        /****** Create table of annotation  *********/

        s="CREATE TABLE "+tb.tblAnnotations+" (";
        s += tb.tblAnnotationsIdAnnotation +" INTEGER PRIMARY KEY AUTOINCREMENT, ";
        s += tb.tblAnnotationsIdCardNote +" INTEGER, ";
        s += tb.tblAnnotationsIdCard +" INTEGER, ";
        s += tb.tblAnnotationsStartPosition +" INTEGER, ";
        s += tb.tblAnnotationsEndPosition +" INTEGER, ";
        s += tb.tblAnnotationsType +" TEXT)";

        db.execSQL(s);


        /****** Create table of  purchases  *********/
        s="CREATE TABLE "+tb.tblPurchase +" (";
        // No column here is a declared key, so only SQLite's hidden rowid tells rows apart and
        // several rows may name the same product.
        s += tb.tblPurchaseProduct +" INTEGER, ";
        s += tb.tblPurchaseDate +" TEXT, ";
        s += tb.tblPurchaseType +" TEXT, ";
        s += tb.tblPurchaseJson +" TEXT, ";
        s += tb.tblPurchaseExpiry +" TEXT)";

        db.execSQL(s);

        /****** Create table of quiz card-relationships *********/
        s="CREATE TABLE "+tb.tblQuizCard+" (";
        s += tb.tblQuizCardIdQuizCard +" INTEGER PRIMARY KEY AUTOINCREMENT, ";
        s += tb.tblQuizCardIdCard +" INTEGER, ";
        s += tb.tblQuizCardIdQuiz +" INTEGER, ";
        s += tb.tblQuizCardConfidence +" INTEGER)";

        db.execSQL(s);

        /****** Create table results of quizzes  *********/
        s="CREATE TABLE "+tb.tblQuizResult+" (";
        s += tb.tblQuizResultIdCategory +" INTEGER)";

        db.execSQL(s);

        /****** Create table of quizzes  *********/
        s="CREATE TABLE "+tb.tabQuizzes+" (";
        // Not a key, so several rows may share one quiz id. The column name "idQuiz" matches
        // tblQuizCardIdQuiz.
        s += tb.tabQuizzesIdQuiz +" INTEGER, ";
        s += tb.tabQuizzesIdCard +" INTEGER, ";
        s += tb.tabQuizzesQuestion +" TEXT, ";
        s += tb.tabQuizzesAnswerContent +" TEXT)";

        db.execSQL(s);

    }

    /**
     * Each branch matches one exact old/new pair and runs every statement that pair needs, so 1 to
     * 3 repeats the 1 to 2 steps and then the 2 to 3 steps; any other pair runs no statements.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {


        if(oldVersion==1 && newVersion ==2)
        {
            // ALTER TABLE ADD appends the column with NULL in every existing row, so cards stored
            // before the upgrade read cleaned as NULL, not 0.
            String s= "ALTER TABLE "+tb.tblCards+" ADD "+ tb.tblCardsCleaned +" BOOLEAN";
            db.execSQL(s);

            String a= "ALTER TABLE "+tb.tblAnnotations+" ADD "+ tb.tblAnnotationsType +" TEXT";
            db.execSQL(a);

        }


        else if(oldVersion==1 && newVersion ==3)
        {
            String s= "ALTER TABLE "+tb.tblCards+" ADD "+ tb.tblCardsCleaned +" BOOLEAN";
            db.execSQL(s);

            String a= "ALTER TABLE "+tb.tblAnnotations+" ADD "+ tb.tblAnnotationsType +" TEXT";
            db.execSQL(a);

            // The added column goes at the end of tblProducts, whereas onCreate puts sort_order
            // before product_version, so column order differs between upgraded and new files.
            String b= "ALTER TABLE "+tb.tblProducts+" ADD "+ tb.tblProductsSortOrder +" INTEGER";
            db.execSQL(b);

            String c= "ALTER TABLE "+tb.tblQuizCard+" ADD "+ tb.tblQuizCardIdQuiz +" INTEGER";
            db.execSQL(c);

            // Files at versions 1 and 2 have no quizzes table, so it is created here with the same
            // definition as in onCreate.
            String d = "CREATE TABLE "+tb.tabQuizzes+" (";
            d += tb.tabQuizzesIdQuiz +" INTEGER, ";
            d += tb.tabQuizzesIdCard +" INTEGER, ";
            d += tb.tabQuizzesQuestion +" TEXT, ";
            d += tb.tabQuizzesAnswerContent +" TEXT)";

            db.execSQL(d);

        }

        else if(oldVersion==2 && newVersion ==3)
        {

            // A version 2 file already has cleaned and type, so only the version 3 changes run.
            String b= "ALTER TABLE "+tb.tblProducts+" ADD "+ tb.tblProductsSortOrder +" INTEGER";
            db.execSQL(b);

            String c= "ALTER TABLE "+tb.tblQuizCard+" ADD "+ tb.tblQuizCardIdQuiz +" INTEGER";
            db.execSQL(c);

            String d = "CREATE TABLE "+tb.tabQuizzes+" (";
            d += tb.tabQuizzesIdQuiz +" INTEGER, ";
            d += tb.tabQuizzesIdCard +" INTEGER, ";
            d += tb.tabQuizzesQuestion +" TEXT, ";
            d += tb.tabQuizzesAnswerContent +" TEXT)";

            db.execSQL(d);

        }


    }
}
