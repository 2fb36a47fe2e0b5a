/*
 * Runs one of several Sync operations off the main thread and passes its two boolean results to an
 * OnTaskComplete listener on the main thread. The integer type picks the operation in
 * doInBackground, and every type except 0 also gets a blocking spinner from onPreExecute.
 * onPostExecute closes that spinner before calling the listener. Any exception thrown in the
 * background is swallowed and reported as a Wrapper with both results false.
 */
package com.calvelia.maniak.calvelia.services;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.android.billingclient.api.Purchase;
import com.calvelia.maniak.calvelia.interfaces.OnTaskComplete;

import java.text.ParseException;
import java.util.List;

@SuppressWarnings("all")
public class WebServiceAsync extends AsyncTask<Void, Integer, Wrapper> {

    private OnTaskComplete listener;
    private Activity activity;
    /**
     * Stays null for type 0, because onPreExecute only creates the dialog for the other types.
     */
    private ProgressDialog progressDialog = null;

    private Sync sync;

    private int type;
    private String firstArg;
    private String secondArg;
    /**
     * Only read for type 3, where it must be non-null; a null list throws inside the try and ends
     * as an all-false result.
     */
    private List<Purchase> purchaseList;

    /**
     * @param firstArg  username for login, also used for the password reset
     * @param secondArg password for login
     */
    public WebServiceAsync(Context context, Activity activity, int type, String firstArg, String secondArg, List<Purchase> purchaseList, OnTaskComplete listener) {
        this.sync = new Sync(context, activity);
        this.activity = activity;
        this.type = type;
        this.firstArg = firstArg;
        this.secondArg = secondArg;
        this.purchaseList= purchaseList;
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // Type 0 syncs quietly; the other types block the screen with a spinner that the user
        // cannot cancel.
        if (type != 0) {
            progressDialog = new ProgressDialog(activity);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setCancelable(false);
            progressDialog.setMessage("Please wait...");
            progressDialog.show();
        }
    }

    @Override
    protected Wrapper doInBackground(Void... cmd) {
        try {
            Wrapper wrapper = new Wrapper();
            // Type 0 syncs, 1 logs in, 3 validates purchases and 5 checks the token; any other
            // value, such as 2 or 4, resets the password for firstArg.
            if (type == 0) {
                wrapper.result1 = sync.syncFromWeb();
            } else if (type == 1) {
                wrapper.result1 = sync.loginFromWeb(firstArg, secondArg);
            } else if (type == 3){
                // all purchases must validate
                wrapper.result1 = true;
                // The non-short-circuit & runs validatePurchase on every purchase even after one
                // fails: results true, false, true give false. An empty list gives true.
                for (Purchase purchase : purchaseList) {
                    wrapper.result1 = wrapper.result1 & sync.validatePurchase(purchase);
                }

            } else if(type == 5){
                // Replaces the whole Wrapper, so this is the only branch here that can set
                // result2; the others leave it false.
                wrapper = sync.validateToken();
            } else {
                wrapper.result1 = sync.resetPassFromWeb(firstArg);
            }
            return wrapper;
        } catch (Exception e) {
            // Any failure, including one partway through the purchase loop, reports false for both
            // results.
            return new Wrapper();
        }
    }

    @Override
    protected void onPostExecute(Wrapper success) {
        super.onPostExecute(success);
        try {
            // Runs before the listener, so the spinner is gone even if the callback fails;
            // ParseException can only come from onTaskComplete.
            dismissProgressDialog();
            this.listener.onTaskComplete(success.result1, success.result2);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    private void dismissProgressDialog() {
        // The null check covers type 0, which never creates a dialog.
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
    }
}
