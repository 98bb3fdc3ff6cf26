/*
 * Builds a plain-text send intent made of the app name, a blank line and a sharing message, shows
 * the system chooser for it, and finishes at once.
 */
package com.selvavel.jwperlas.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.google.firebase.crash.FirebaseCrash;
import com.selvavel.jwperlas.R;

/**
 * Offers the application to others through Android's chooser, then closes.
 */
public class ChooserActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "\n\n" + getString(R.string.compartir_msg_3));
            shareIntent.setType("text/plain");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.compartir_aplicacion)));
        }catch(Exception e){
            FirebaseCrash.report(new Exception(this.getLocalClassName() + ":onCreate. Error: " + e.getMessage()));
        }
        // finish() sits outside the try, so this screen closes even when building or starting the
        // chooser fails.
        finish();
    }
}
