/*
 * Sign-in screen: it validates the trimmed email and password locally, then sends them through
 * WebServiceAsync with request code 1 and closes itself when the callback reports success. It also
 * opens the password-reset screen from a button and turns part of a fixed string into a clickable
 * link that fires an ACTION_VIEW intent for URL_VALIDATE_ACCOUNT. Validation runs in order, email
 * first, and stops at the first failure with an error dialog.
 */
package com.calvelia.maniak.calvelia.login;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.services.WebServiceAsync;
import com.calvelia.maniak.calvelia.utils.Methods;

public class SignInActivity extends AppCompatActivity {
    private static final String URL_VALIDATE_ACCOUNT = "https://portal.example/migration";
    /**
     * SPAN_START and SPAN_END are character offsets into R.string.tv_validate_account, covering 21
     * characters (43 through 63); they must change with that text, or the link marks the wrong
     * words or setSpan throws when the end passes the text length.
     */
    private static final int SPAN_START = 43;
    private static final int SPAN_END = 64;

    private Holder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        holder = new Holder();
        init();
    }

    private void init() {
        holder.etEmail = findViewById(R.id.et_email);
        holder.etPass = findViewById(R.id.et_pass);
        holder.btnForgotPass = findViewById(R.id.btn_forgot_pass);
        holder.btnSignIn = findViewById(R.id.btn_sign_in);
        holder.tvValidateAccount = findViewById(R.id.tv_validate_account);

        holder.btnForgotPass.setOnClickListener(v -> redirectToForgotPassword());

        // LinkMovementMethod lets taps reach the ClickableSpan; without it the span is drawn but
        // onClick never fires.
        holder.tvValidateAccount.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE makes getText return a Spannable, so the cast below succeeds and
        // the span is added in place.
        holder.tvValidateAccount.setText(R.string.tv_validate_account , TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable)holder.tvValidateAccount.getText();
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Uri uri = Uri.parse(URL_VALIDATE_ACCOUNT);
                Intent urlIntent = new Intent(Intent.ACTION_VIEW, uri);
                // The intent is started from the application context, which has no task of its
                // own, so FLAG_ACTIVITY_NEW_TASK is required.
                urlIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                getApplicationContext().startActivity(urlIntent);
            }
        };
        // EXCLUSIVE_EXCLUSIVE keeps the span from growing when text is inserted at either edge.
        spannable.setSpan(clickableSpan , SPAN_START, SPAN_END, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        holder.btnSignIn.setOnClickListener(v -> {
            // Both fields are trimmed, so leading or trailing spaces in the password are dropped
            // before validation and sending.
            String email = holder.etEmail.getText().toString().trim();
            String pass = holder.etPass.getText().toString().trim();

            // A bad email shows its dialog even if the password is also too short; the password
            // check runs only for a valid email.
            if (!Methods.isValidEmail(email)){
                Methods.createDialog(
                        this,
                        "Error",
                        "Invalid email, please type a valid email address",
                        "Dismiss"
                );
            }
            else if (!validatePassword(pass)){
                Methods.createDialog(
                        this,
                        "Error",
                        "Please enter your password",
                        "Dismiss"
                );
            }
            else {
                // Request code 1 with email and password; RequestPasswordActivity passes 2 with an
                // empty string in the password slot.
                new WebServiceAsync(
                        this.getApplicationContext(),
                        this,
                        1,
                        email,
                        pass,
                        null,
                        ((statusCode, requestCode) -> {
                            if (statusCode){
                                // On success the screen only closes; nothing in this class writes
                                // the session.
                                finish();
                            }
                            else {
                                Methods.createDialog(
                                        this,
                                        "Error",
                                        "Error logging in.\nPlease check your credentials.",
                                        "Dismiss"
                                );
                            }
                        })
                ).execute();
            }
        });
    }

    /**
     * Only length is checked: six or more characters after trimming pass, so "abc12" (5) fails and
     * shows "Please enter your password".
     */
    private boolean validatePassword(String pass) {
        final int MIN_LENGTH = 6;
        return pass.length() >= MIN_LENGTH;
    }

    private void redirectToForgotPassword(){
        // Same NEW_TASK requirement as the link above, because the application context starts the
        // activity.
        Intent forgotPassIntent = new Intent(this.getApplicationContext(), RequestPasswordActivity.class);
        forgotPassIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.getApplicationContext().startActivity(forgotPassIntent);
    }

    private class Holder {
        EditText etEmail;
        EditText etPass;
        Button btnForgotPass;
        Button btnSignIn;
        TextView tvValidateAccount;
    }

}
