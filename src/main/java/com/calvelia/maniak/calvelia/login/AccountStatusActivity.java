/*
 * Shows the signed-in account's email, a list of purchases read from the local database, and a
 * sign-out button. onCreate builds SessionManager and DBAccess before init reads through them.
 * Sign-out calls logoutSession and then dbAccess.deletePurchasesFromWeb, closing the screen only
 * when both succeed. onResume closes the screen whenever the session flag reads not logged in.
 */
package com.calvelia.maniak.calvelia.login;

import android.os.Bundle;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.database.DBAccess;
import com.calvelia.maniak.calvelia.models.Purchase;

import java.util.List;
import java.util.Objects;

public class AccountStatusActivity extends AppCompatActivity {

    private Holder holder;
    private DBAccess dbAccess;
    private SessionManager sessionManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_status);

        holder = new Holder();
        sessionManager = new SessionManager(this.getApplicationContext());
        dbAccess = new DBAccess(this.getApplicationContext());
        // init must run after holder, sessionManager and dbAccess are assigned, since it
        // dereferences all three.
        init();
    }

    private void init() {
        List<Purchase> purchaseList = dbAccess.getPurchases();

        holder.tvAccountName = findViewById(R.id.tv_account);
        // requireNonNull throws if no email is stored in the session preferences, so this screen
        // expects a logged-in session.
        holder.tvAccountName.setText(Objects.requireNonNull(sessionManager.getUserData().get(SessionManager.EMAIL)).toString());

        holder.btnSignOut = findViewById(R.id.btn_sign_out);
        holder.btnSignOut.setOnClickListener(v -> {
            // && short-circuits: if logoutSession returns false, deletePurchasesFromWeb is never
            // called and the activity stays open.
            if (sessionManager.logoutSession()
                    && dbAccess.deletePurchasesFromWeb()){
                finish();
            }
        });

        holder.lvAccessExpires = findViewById(R.id.lv_access_expires);
        AccountStatusListAdapter statusListAdapter = new AccountStatusListAdapter(
                this.getApplicationContext() ,
                purchaseList
        );
        holder.lvAccessExpires.setAdapter(statusListAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // If the session was cleared while this screen was paused, it closes instead of showing
        // stale account data.
        if (!sessionManager.isLoged()){
            finish();
        }
    }

    /**
     * Caches the views looked up once in init.
     */
    class Holder {
        ListView lvAccessExpires;
        TextView tvAccountName;
        Button btnSignOut;
    }
}
