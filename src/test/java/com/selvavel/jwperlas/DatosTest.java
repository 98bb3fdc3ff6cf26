/*
 * Robolectric tests for the data layer: grouping perlas into chapter runs, reading, searching and
 * marking favourites in the bundled database, splitting comments with ReformarDB, and
 * DataBaseHelper's table calls. Most tests build MainActivity first, because its start copies the
 * bundled database and sets NombreBD_Examinando before Examinando reads from it. Expected
 * positions and counts rest on the bundled rows plus any row a test inserts.
 */
package com.selvavel.jwperlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;

import com.selvavel.jwperlas.Activity.MainActivity;
import com.selvavel.jwperlas.Datos.Capitulos;
import com.selvavel.jwperlas.Datos.DataBaseHelper;
import com.selvavel.jwperlas.Datos.Examinando;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The rules of Datos that the app's features rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class DatosTest {

    /**
     * Returns a mutable ArrayList, the type InsertarDatos takes for field and value lists.
     */
    private static ArrayList<String> lista(String... valores) {
        return new ArrayList<>(Arrays.asList(valores));
    }

    @Test
    public void leerPosicionesMarcaElInicioDeCadaTramo() {
        ArrayList<Examinando> perlas = new ArrayList<>();
        for (String capitulo : new String[]{"", "1", "1", "2", "1"}) {
            Examinando perla = new Examinando();
            perla.setCapitulo(capitulo);
            perlas.add(perla);
        }
        // Trace for chapters "", "1", "1", "2", "1": index 0 is empty and gets no entry, and a new
        // entry starts at every change. That gives runs starting at 1 ("1"), 3 ("2") and 4 ("1").
        // A chapter that comes back is listed again, not merged.
        ArrayList<Capitulos> capitulos = Capitulos.Leer_Posiciones(perlas);
        assertEquals(3, capitulos.size());
        assertEquals("1", capitulos.get(0).getCapitulo());
        assertEquals(1, capitulos.get(0).getPosicion());
        assertEquals(3, capitulos.get(1).getPosicion());
        assertEquals("1", capitulos.get(2).getCapitulo());
        assertEquals(4, capitulos.get(2).getPosicion());
    }

    @Test
    public void lecturasDeLaBaseDeDatos() {
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();

        // Verses sort by their leading number: "3" before "12-14".
        ArrayList<Examinando> todas = Examinando.LeerBD_PorTexto(context, "");
        // Positions 5 and 6 depend on the bundled rows and their order.
        assertEquals("3", todas.get(5).getVersiculos());
        assertEquals("12-14", todas.get(6).getVersiculos());

        // A quote in the search is escaped, not an SQL error.
        new DataBaseHelper(context, MainActivity.NombreBD_Examinando).InsertarDatos("Textos",
                lista("Fecha", "IdLibro", "Capitulo", "Versiculos", "Texto", "Comentario"),
                lista("20181231", "66", "1", "1", "Un texto con l'apóstrofo.", "Comentario."));
        // The single match is the inserted row, since the search text includes the apostrophe.
        assertEquals(1, Examinando.LeerBD_PorTexto(context, "l'apóstrofo").size());

        // Marcar_Favorito returns true here, and that row then comes first among the favourites.
        assertTrue(Examinando.Marcar_Favorito(context, "20181231", "1"));
        assertEquals("20181231", Examinando.LeerBD_Favoritos(context, true).get(0).getFecha());
        // 9 is the 8 bundled rows plus the one inserted above, so false reads every row rather
        // than only the rows that are not favourites.
        assertEquals(9, Examinando.LeerBD_Favoritos(context, false).size());
    }

    @Test
    public void reformarDBPartePorElPrimerSalto() {
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ReformarDB works on the file named by this static field, as the reads through bd below
        // show, so the field must be set before the call.
        MainActivity.NombreBD_Examinando_pruebas = context.getFilesDir() + "/pruebas.db";
        DataBaseHelper bd = new DataBaseHelper(context, MainActivity.NombreBD_Examinando_pruebas);
        // The file starts empty, so the table is created by hand with its full set of columns.
        bd.EjecSQL("CREATE TABLE Textos (Fecha TEXT, IdLibro INTEGER, Capitulo INTEGER, Versiculos TEXT, Texto TEXT, Comentario TEXT,"
                + " ComentarioAmpliado TEXT, Nuevo1 TEXT, Nuevo2 TEXT, Nuevo3 TEXT, Favorito TEXT)");
        ArrayList<String> campos = lista("Fecha", "IdLibro", "Texto", "Comentario");
        bd.InsertarDatos("Textos", campos, lista("1", "1", "Texto uno", "Uno\n  Dos\nTres"));
        bd.InsertarDatos("Textos", campos, lista("2", "2", "Texto dos", "Sin salto"));
        bd.InsertarDatos("Textos", campos, lista("3", "3", "Texto tres", "\nEmpieza con salto"));

        // Returns one entry per row, 3 here, whether or not the row had anything to split.
        assertEquals(3, Examinando.ReformarDB(context).size());

        Cursor reg = bd.GetQuery("select Comentario, ComentarioAmpliado from Textos order by Fecha");
        reg.moveToFirst();
        // Trace: "Uno\n  Dos\nTres" is split at the first newline into "Uno" and "  Dos\nTres".
        // The leading spaces of the rest are dropped, giving "Dos\nTres" in ComentarioAmpliado.
        assertEquals("Uno", reg.getString(0));
        assertEquals("Dos\nTres", reg.getString(1));
        reg.moveToNext();
        assertEquals("Sin salto", reg.getString(0));
        reg.moveToNext();
        // A comment that starts with a newline is left whole, so a split needs text before the
        // first line break.
        assertEquals("\nEmpieza con salto", reg.getString(0));
        reg.close();
    }

    @Test
    public void llamadasDeTablaDeDataBaseHelper() {
        Context context = Robolectric.buildActivity(MainActivity.class).setup().get();
        DataBaseHelper bd = new DataBaseHelper(context, context.getFilesDir() + "/tabla.db");
        // EjecSQL reports a bad statement by returning false instead of throwing.
        assertTrue(bd.EjecSQL("CREATE TABLE Prueba (Clave TEXT, Valor TEXT)"));
        assertFalse(bd.EjecSQL("CREATE TABLA mal escrita"));

        // On this empty table InsertarDatos returns 1, then 2, and it accepts the values as either
        // a list or an array.
        assertEquals(1, bd.InsertarDatos("Prueba", lista("Clave", "Valor"), lista("a", "uno")));
        assertEquals(2, bd.InsertarDatos("Prueba", lista("Clave", "Valor"), new String[]{"b", "dos"}));

        // GetDatos takes the columns, a where clause with ? placeholders, and the arguments for
        // them.
        Cursor datos = bd.GetDatos("Prueba", new String[]{"Valor"}, "Clave=?", new String[]{"b"});
        assertEquals(1, datos.getCount());
        datos.moveToFirst();
        assertEquals("dos", datos.getString(0));
        datos.close();

        // Update and Delete take a raw where clause and return the number of rows affected, one
        // each here. Afterwards only row "a" is left, with Valor "tres".
        assertEquals(1, bd.Update("Prueba", lista("Valor"), lista("tres"), "Clave='a'"));
        assertEquals(1, bd.Delete("Prueba", "Clave='b'"));
        Cursor resto = bd.GetQuery("select Clave, Valor from Prueba");
        assertEquals(1, resto.getCount());
        resto.moveToFirst();
        assertEquals("tres", resto.getString(1));
        resto.close();
    }
}
