package com.calvelia.maniak.calvelia.database;

import android.database.sqlite.SQLiteDatabase;

/**
 * This singleton class controls all DDBB connections, avoiding open and close the connection manually.
 * The connection is opened on the first open call and closed when every open call has been closed.
**/

class DBConnection
{

    /**
     * Shared handle, set by the first open and reused until the count drops back to zero.
     */
    private SQLiteDatabase mDatabase;
    private DBHelper mDatabaseHelper;
    private int mOpenCounter = 0;


    private static DBConnection instance;
    static synchronized void initializeInstance(DBHelper helper)
    {
        if (instance == null)
        {
            instance = new DBConnection();
        }

        // A null helper keeps the helper stored earlier, so later calls can fetch the instance
        // without supplying one.
        if (helper != null)
        {
            instance.mDatabaseHelper = helper;
        }
    }


    static synchronized DBConnection getInstance()
    {
        if (instance == null)
        {
            throw new IllegalStateException(DBConnection.class.getSimpleName() +
                    " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }


    synchronized SQLiteDatabase openDatabase()
    {
        mOpenCounter++;
        // Only the first open fetches the database. With two opens and one close it stays open,
        // and the second close shuts it.
        if(mOpenCounter == 1) {

            mDatabase = mDatabaseHelper.getWritableDatabase();
        }
        return mDatabase;
    }

    synchronized void closeDatabase()
    {
        mOpenCounter--;
        if(mOpenCounter == 0) {

            mDatabase.close();

        }
    }
}
