/*
 * First-launch state is the boolean "firstTime" in the private preferences file "preferenceFile".
 * It reads as true while absent and is set to false just before onboarding starts, so onboarding
 * is shown only once.
 */
package com.calvelia.maniak.calvelia;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;

import com.calvelia.maniak.calvelia.onboarding.OnboardingStartActivity;
import com.calvelia.maniak.calvelia.services.WebServiceAsync;

/**
 * Starts a background WebServiceAsync whose result is ignored. After 3000 ms it routes to
 * onboarding on the first launch and to MainActivity afterwards, unless the splash was left first.
 */
public class SplashScreenActivity extends AppCompatActivity {

    // Splash screen timer
    private static final int SPLASH_DURATION = 3000;
    /**
     * Created on the main thread, so the delayed routing runnable runs on the UI thread.
     */
    private final Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        WebServiceAsync webServiceAsync = new WebServiceAsync(this.getApplicationContext(),
                SplashScreenActivity.this, 0, "", "",
                null, (success, message) -> {}
        );
        webServiceAsync.execute();

        handler.postDelayed(() -> {
            Intent i;
            if (isFirstTime()) {
                i = new Intent(SplashScreenActivity.this, OnboardingStartActivity.class);
                // NO_HISTORY keeps the onboarding start screen out of the back stack once the user
                // leaves it.
                i.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
                // apply writes to disk asynchronously, but the in-memory preferences change at
                // once, so a later read already sees false.
                setFirstTime();
            } else {
                i = new Intent(SplashScreenActivity.this, MainActivity.class);
            }
            startActivity(i);
            // close this activity
            finish();
        }, SPLASH_DURATION);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A null token removes every pending post on this handler, including the routing runnable.
        handler.removeCallbacksAndMessages(null);
    }

    private boolean isFirstTime() {
        SharedPreferences prefs = getSharedPreferences("preferenceFile", MODE_PRIVATE);
        return prefs.getBoolean("firstTime", true);
    }

    private void setFirstTime() {
        SharedPreferences.Editor editor = getSharedPreferences("preferenceFile", MODE_PRIVATE).edit();
        editor.putBoolean("firstTime", false);
        editor.apply();
    }
}
