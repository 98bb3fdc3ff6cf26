/*
 * Inflates the welcome layout and wires its single button, which is the only place here that
 * writes state.
 */
package com.selvavel.jwperlas.Varios;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.honu.aloha.WelcomeHelper;
import com.selvavel.jwperlas.R;

/**
 * Shown on top of MainActivity until its button records the welcome as seen.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        findViewById(R.id.btnEmpezar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is written before finish(). The next start of MainActivity therefore
                // finds it and does not open this screen again.
                WelcomeHelper.setWelcomeSeen(WelcomeActivity.this);
                finish();
            }
        });
    }
}
