/*
 * Holds a chapter name with a list index, and builds from an Examinando list one entry for each
 * place where the chapter changes, so callers can find where each run of a chapter begins.
 */
package com.selvavel.jwperlas.Datos;

import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;

public class Capitulos {
    private String Capitulo;
    private int Posicion;

    /**
     * New entries start with an empty chapter and position -1 until the setters fill them.
     */
    public Capitulos() {
        setCapitulo("");
        setPosicion(-1);
    }

    public String getCapitulo() {
        return Capitulo;
    }

    public void setCapitulo(String capitulo) {
        Capitulo = capitulo;
    }

    public int getPosicion() {
        return Posicion;
    }

    public void setPosicion(int posicion) {
        Posicion = posicion;
    }

    /**
     * Compares each item only with the one before it, so chapters A, A, B, B, A give (A,0), (B,2),
     * (A,4). On any exception it reports to FirebaseCrash and returns the entries found so far.
     */
    public static ArrayList<Capitulos> Leer_Posiciones(ArrayList<Examinando> alExaminando)
    {
        ArrayList<Capitulos> aRet = new ArrayList<Capitulos>();
        String ultCapitulo = "";

        try {
            for (int i = 0; i < alExaminando.size(); i++) {
                if (!alExaminando.get(i).getCapitulo().equals(ultCapitulo)) {
                    Capitulos cap = new Capitulos();
                    cap.setCapitulo(alExaminando.get(i).getCapitulo());
                    cap.setPosicion(i);
                    aRet.add(cap);
                    ultCapitulo = alExaminando.get(i).getCapitulo();
                }
            }
        } catch (Exception e) {
            FirebaseCrash.report(new Exception("Datos.Capitulos:Leer_Posiciones. Error: " + e.getMessage()));
        }
        return aRet;
    }
}
