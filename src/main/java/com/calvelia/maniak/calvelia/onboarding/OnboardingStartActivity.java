/*
 * Offers a choice between the onboarding tour and going straight to the main screen, using two
 * buttons wired in init.
 */
package com.calvelia.maniak.calvelia.onboarding;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.calvelia.maniak.calvelia.R;
import com.calvelia.maniak.calvelia.utils.Methods;

public class OnboardingStartActivity extends AppCompatActivity {

    private static class Holder{
        Button btnLearnHow, btnSkipTutorial;
    }

    private Holder holder;
    private Methods methods;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_onboarding);

        holder = new Holder();
        methods = new Methods();

        init();
    }

    private void init(){
        holder.btnLearnHow = findViewById(R.id.btn_learn_how);
        holder.btnSkipTutorial = findViewById(R.id.btn_skip_tutorial);

        holder.btnLearnHow.setOnClickListener(view -> redirectToOnboarding());

        // Skipping goes to the main screen through the shared Methods helper.
        holder.btnSkipTutorial.setOnClickListener(view -> methods.redirectToMain(getApplicationContext()));
    }

    /**
     * Starting from the application context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TASK also empties
     * the existing task first, so going back from the tour does not return to this screen.
     */
    private void redirectToOnboarding(){
        Intent i = new Intent(getApplicationContext(), OnboardingActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(i);
    }
}
