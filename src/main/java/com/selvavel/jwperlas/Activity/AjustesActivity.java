/*
 * Shows the settings screen and writes each change to the default SharedPreferences as soon as it
 * happens, with no save step. onCreate first sets the radio buttons and the seek bar from the
 * stored values, and only then registers this activity as their listener. Because of that order,
 * restoring the screen never writes the values back.
 */
package com.selvavel.jwperlas.Activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;

import com.google.firebase.crash.FirebaseCrash;
import com.selvavel.jwperlas.R;

/**
 * Stores what MainActivity.Aplicar_Ajustes reads: the start mode as the text of the chosen
 * button (one of the mode strings) and the font size as an int.
 */
public class AjustesActivity extends AppCompatActivity implements RadioGroup.OnCheckedChangeListener, SeekBar.OnSeekBarChangeListener {
    private SharedPreferences prefs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_ajustes);
            prefs = PreferenceManager.getDefaultSharedPreferences(this);

            RadioGroup rgInicio = (RadioGroup) findViewById(R.id.rgInicio);
            // With nothing stored, the daily-text mode is the default. Buttons are matched by
            // their text, so a stored string that matches no button leaves every button unchecked.
            String ModoInicio = prefs.getString(MainActivity.KEY_Ajustes_Inicio, getString(R.string.texto_diaro));
            for (int i = 0; i < rgInicio.getChildCount(); i++) {
                RadioButton rb = (RadioButton) rgInicio.getChildAt(i);
                rb.setChecked(rb.getText().toString().equals(ModoInicio));
            }
            rgInicio.setOnCheckedChangeListener(this);

            SeekBar sbLetra = (SeekBar) findViewById(R.id.sbLetra);
            // When nothing is stored the size falls back to 17, the value MainActivityTest expects
            // after a first start.
            sbLetra.setProgress(prefs.getInt(MainActivity.KEY_Ajustes_Letra, 17));
            sbLetra.setOnSeekBarChangeListener(this);
        }catch(Exception e){
            FirebaseCrash.report(new Exception(this.getLocalClassName() + ":onCreate. Error: " + e.getMessage()));
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // checkedId is the newly checked button. Its label, not its id, is stored, because
        // onCreate compares against the label.
        RadioButton rb = (RadioButton) findViewById(checkedId);
        prefs.edit().putString(MainActivity.KEY_Ajustes_Inicio, rb.getText().toString()).apply();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // This writes on every step of a drag, and also for changes not made by the user. apply()
        // does the disk write asynchronously.
        prefs.edit().putInt(MainActivity.KEY_Ajustes_Letra, progress).apply();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
