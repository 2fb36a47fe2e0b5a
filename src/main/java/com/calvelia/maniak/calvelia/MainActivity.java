/*
 * Main screen host: a bottom navigation bar swaps one fragment at a time into content_frame,
 * starting with CardFragment. A shared toolbar keeps its title hidden and its quiz button shown.
 * onCreate also starts App Center analytics and crash reporting, then builds a SessionManager and
 * a Sync, and only after that registers application-wide lifecycle callbacks, because those
 * callbacks read both fields. From then on, whenever a session is logged in, each resuming
 * activity other than SignInActivity triggers a web service call whose outcome goes to
 * Sync.validateTokenResult.
 */
package com.calvelia.maniak.calvelia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.calvelia.maniak.calvelia.card.CardFragment;
import com.calvelia.maniak.calvelia.login.SessionManager;
import com.calvelia.maniak.calvelia.login.SignInActivity;
import com.calvelia.maniak.calvelia.more.MoreFragment;
import com.calvelia.maniak.calvelia.quiz.QuizFragment;
import com.calvelia.maniak.calvelia.services.Sync;
import com.calvelia.maniak.calvelia.services.WebServiceAsync;
import com.calvelia.maniak.calvelia.study.StudyFragment;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.microsoft.appcenter.AppCenter;
import com.microsoft.appcenter.analytics.Analytics;
import com.microsoft.appcenter.crashes.Crashes;

public class MainActivity extends AppCompatActivity {

    private SessionManager sessionManager;
    /**
     * One instance is kept so that the same object registered in onCreate can be unregistered in
     * onDestroy.
     */
    private final LifeCycleCallbacks lifeCycleCallbacks = new LifeCycleCallbacks();
    private Sync sync;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The permission request is asynchronous, so the rest of onCreate goes on without waiting
        // for the user's answer.
        requestPermissions();

        BottomNavigationView navigation = findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);

        setToolbar();

        //Redirect to Products Fragment
        redirectToProducts();

        AppCenter.start(getApplication(), "YOUR_APP_CENTER_SECRET",
                Analytics.class, Crashes.class
        );

        sessionManager = new SessionManager(getApplicationContext());
        sync = new Sync(getApplicationContext(), this);

        // Registered on the Application, so the callbacks fire for all the app's activities, this
        // one included. It must come after sessionManager and sync are assigned, because
        // onActivityResumed dereferences both.
        getApplication().registerActivityLifecycleCallbacks(lifeCycleCallbacks);
    }

    private void  requestPermissions(){
        int REQUEST_CODE = 1;
        // Prompts only while write storage permission is not yet granted; request code 1 tags the
        // request.
        if(ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_CODE);
    }

    private void redirectToProducts() {
        CardFragment cardFragment = new CardFragment();

        // There is no addToBackStack call, so the initial card screen is not a back-stack entry.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.content_frame, cardFragment);
        transaction.commit();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Re-applies the title-hidden, quiz-button-shown toolbar state each time the activity
        // comes back from stopped.
        setToolbar();
    }

    private void setToolbar(){
        View toolbar = findViewById(R.id.toolbar_main);

        TextView tvTitle = toolbar.findViewById(R.id.tv_title);
        tvTitle.setVisibility(View.GONE);
        Button btn_quiz_me = toolbar.findViewById(R.id.btn_quiz_me);
        btn_quiz_me.setVisibility(View.VISIBLE);
    }

    /**
     * An item id that matches no case leaves fragment null and changes nothing. The listener still
     * returns true, so the item is shown as selected.
     */
    private final BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener =
            item -> {
                Fragment fragment = null;
                switch (item.getItemId()) {
                    case R.id.nav_card:
                        fragment = new CardFragment();
                        break;
                    case R.id.nav_quiz:
                        fragment = new QuizFragment();
                        break;
                    case R.id.nav_study:
                        fragment = new StudyFragment();
                        break;
                    case R.id.nav_more:
                        fragment = new MoreFragment();
                        break;
                }
                if(fragment != null) {
                    FragmentManager fm = getSupportFragmentManager();
                    // Drops the top back-stack entry, such as a product screen pushed from the
                    // slider, before the new tab replaces the content.
                    fm.popBackStack();
                    FragmentTransaction transaction = fm.beginTransaction();
                    transaction.replace(R.id.content_frame, fragment);
                    transaction.commit();
                }
                return true;
            };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without this, the Application would keep this inner-class callback, and through it the
        // destroyed activity. A recreated MainActivity would also add a second registration.
        getApplication().unregisterActivityLifecycleCallbacks(lifeCycleCallbacks);
    }

    /**
     * An inner class, so it can reach the activity's sessionManager, sync and application context;
     * only onActivityResumed does any work.
     */
    public class LifeCycleCallbacks implements Application.ActivityLifecycleCallbacks {

        @Override
        public void onActivityResumed(final Activity activity) {
            // Validate the session token whenever a logged-in screen comes back
            if (activity.getClass() != SignInActivity.class) {
                if (sessionManager.isLoged()) {
                    // The resumed activity, not MainActivity, is passed as the call's activity
                    // argument.
                    new WebServiceAsync(getApplicationContext(), activity, 5, "", "", null,
                            (success, message) -> sync.validateTokenResult(success, message)).execute();

                }

            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {}

        @Override
        public void onActivityStarted(Activity activity) {}

        @Override
        public void onActivityPaused(Activity activity) {}

        @Override
        public void onActivityStopped(Activity activity) {}

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {}

        @Override
        public void onActivityDestroyed(Activity activity) {}
    }
}
