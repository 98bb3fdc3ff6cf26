/*
 * Sets cardview_ampliado as this activity's whole screen; onCreate does nothing else after the
 * superclass setup.
 */
package com.selvavel.jwperlas.Activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.selvavel.jwperlas.R;

public class TextoAmpliadoActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cardview_ampliado);
    }
}
