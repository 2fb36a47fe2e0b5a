/*
 * Shows the screen reached at the end of a quiz, whose button returns RESULT_OK with a "mode"
 * extra of "1" and closes it. The quiz screen opens it with FLAG_ACTIVITY_FORWARD_RESULT, so this
 * result reaches QuizFragment, which switches to the Study tab.
 */
package com.calvelia.maniak.calvelia.quiz;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.calvelia.maniak.calvelia.R;

public class QuizFinishedActivity extends AppCompatActivity {

    Holder holder;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz_finished);

        init();
    }

    class Holder {

        Button btnGoNow;
    }

    private void init(){

        holder = new Holder();

        holder.btnGoNow = findViewById(R.id.btn_go_now);
        holder.btnGoNow.setOnClickListener(v -> redirectToStudy());


    }

    private void redirectToStudy(){

        Intent intent = new Intent();
        // The value is the string "1", and QuizFragment compares it as a string.
        intent.putExtra("mode", "1");
        setResult(Activity.RESULT_OK, intent);
        finish();

    }


}
