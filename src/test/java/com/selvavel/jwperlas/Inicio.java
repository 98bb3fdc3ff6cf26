/*
 * Takes MainActivity through create, start, resume and visible, then prints the action bar title
 * and subtitle and the Bible text and comment of every card the RecyclerView has laid out. It
 * asserts nothing, so the run only passes or fails on exceptions.
 */
package com.selvavel.jwperlas;

import android.content.Context;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.selvavel.jwperlas.Activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app in its host, Robolectric, and prints what MainActivity shows. Not a test: its
 * name keeps it out of the plain test run (see README).
 */
@RunWith(RobolectricTestRunner.class)
public class Inicio {

    @Test
    public void iniciar() {
        // The bundled rows are dated 2018, so today's text (the default start mode) finds none:
        // start with every perla, as AjustesActivity would store it.
        Context context = RuntimeEnvironment.getApplication();
        // commit() writes synchronously, so the mode is stored before the activity built below
        // reads it.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(MainActivity.KEY_Ajustes_Inicio, context.getString(R.string.todas_las_perlas)).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).create().start().resume().visible().get();
        System.out.println(main.getSupportActionBar().getTitle() + " | " + main.getSupportActionBar().getSubtitle());
        RecyclerView lista = main.findViewById(R.id.rvListaGenerica);
        // getChildCount counts only the cards that have been laid out, so a long list prints only
        // its visible part.
        for (int i = 0; i < lista.getChildCount(); i++) {
            View card = lista.getChildAt(i);
            System.out.println("* " + ((TextView) card.findViewById(R.id.tvTextoBiblico)).getText());
            System.out.println("  " + ((TextView) card.findViewById(R.id.tvComentario)).getText());
        }
    }
}
