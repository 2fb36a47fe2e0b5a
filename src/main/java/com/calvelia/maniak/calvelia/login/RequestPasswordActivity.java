/*
 * Collects an email address and, if the trimmed text passes Methods.isValidEmail, starts a
 * WebServiceAsync call with request code 2, the email, an empty string and null. The callback
 * shows a finishing dialog on success or an error dialog on failure. An address that fails
 * validation shows the same error dialog without any request being made.
 */
package com.calvelia.maniak.calvelia.login;

import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.services.WebServiceAsync;
import com.calvelia.maniak.calvelia.utils.Methods;

public class RequestPasswordActivity extends AppCompatActivity {
    private Holder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_request_password);
        holder = new Holder();
        init();
    }

    private void init() {
        holder.etEmail = findViewById(R.id.et_email);
        holder.btnSend = findViewById(R.id.btn_send);
        holder.btnSend.setOnClickListener(v -> {
            // The text is trimmed before both validation and sending, so surrounding spaces never
            // reach the request.
            if (Methods.isValidEmail(
                    holder.etEmail.getText().toString().trim())){
                // Code 2 is the value this screen passes; SignInActivity passes 1 with the
                // password in the following slot where this screen passes an empty string.
                new WebServiceAsync(
                        this.getApplicationContext(),
                        RequestPasswordActivity.this,
                        2,
                        holder.etEmail.getText().toString().trim(),
                        "",
                        null,
                        (statusCode, requestCode) -> {
                            // Only statusCode decides the dialog; requestCode is not read here.
                            if (statusCode){
                                // Success uses createFinishDialog, whereas both failure paths use
                                // createDialog with the same message.
                                Methods.createFinishDialog(
                                        RequestPasswordActivity.this,
                                        "Ok",
                                        "Please check your email for reset instructions",
                                        "Dismiss"
                                );
                            }
                            else {
                                Methods.createDialog(
                                        RequestPasswordActivity.this,
                                        "Error",
                                        "Invalid email, please type a valid email address.",
                                        "Dismiss");
                            }
                        }
                ).execute();
            }
            else {
                // Reached without any network call when the trimmed text fails validation.
                Methods.createDialog(
                        RequestPasswordActivity.this,
                        "Error",
                        "Invalid email, please type a valid email address.",
                        "Dismiss");
            }
        });
    }

    class Holder {
        EditText etEmail;
        Button btnSend;
    }
}
