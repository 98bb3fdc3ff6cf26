/*
 * Reads and updates rows of the Textos table through DataBaseHelper and maps each row onto an
 * Examinando object. Each LeerBD_ method builds a query from its argument, walks the cursor with
 * the same column-by-column copy and returns a new list that is empty when there are no rows, the
 * cursor is null or an exception is reported to FirebaseCrash. String arguments go into the SQL
 * through EscaparSQL. Every method closes its DataBaseHelper in a finally block. Marcar_Favorito
 * and ReformarDB also write rows, and both match those rows by Fecha.
 */
package com.selvavel.jwperlas.Datos;

import android.content.Context;
import android.database.Cursor;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;

import com.selvavel.jwperlas.Activity.MainActivity;
import com.google.firebase.crash.FirebaseCrash;

import java.util.ArrayList;

/**
 * Holds one Textos row as Strings. The read methods copy every column into these fields, and
 * ReformarDB fills only four of them.
 */
public class Examinando
{
    /**
     * Marcar_Favorito and ReformarDB both select rows for their UPDATE by this value, so every row
     * sharing a Fecha is changed together.
     */
    private String Fecha;
    private String IdLibro;
    private String Capitulo;
    private String Versiculos;
    private String Texto;
    private String Comentario;
    private String ComentarioAmpliado;
    private String Nuevo1;
    private String Nuevo2;
    private String Nuevo3;
    /**
     * The read methods never leave this null: a NULL column becomes "". LeerBD_Favoritos treats
     * the value '1' as marking a favourite.
     */
    private String Favorito;

    /**
     * Every field starts as "" rather than null, so a getter for a field a caller never sets
     * returns "". In ReformarDB's results, for example, getFecha() returns "".
     */
    public Examinando()
    {
        setFecha("");
        setIdLibro("");
        setCapitulo("");
        setVersiculos("");
        setTexto("");
        setComentario("");
        setComentarioAmpliado("");
        setNuevo1("");
        setNuevo2("");
        setNuevo3("");
        setFavorito("");
    }

    public String getFecha() {
        return Fecha;
    }

    public void setFecha(String fecha) {
        Fecha = fecha;
    }

    public String getIdLibro() {
        return IdLibro;
    }

    public void setIdLibro(String idLibro) {
        IdLibro = idLibro;
    }

    public String getCapitulo() {
        return Capitulo;
    }

    public void setCapitulo(String capitulo) {
        Capitulo = capitulo;
    }

    public String getVersiculos() {
        return Versiculos;
    }

    public void setVersiculos(String versiculos) {
        Versiculos = versiculos;
    }

    public String getTexto() {
        return Texto;
    }

    public void setTexto(String texto) {
        Texto = texto;
    }

    public String getComentario() {
        return Comentario;
    }

    public void setComentario(String comentario) {
        Comentario = comentario;
    }

    public String getComentarioAmpliado() {
        return ComentarioAmpliado;
    }

    public void setComentarioAmpliado(String comentarioAmpliado) {
        ComentarioAmpliado = comentarioAmpliado;
    }

    public String getNuevo1() {
        return Nuevo1;
    }

    public void setNuevo1(String nuevo1) {
        Nuevo1 = nuevo1;
    }

    public String getNuevo2() {
        return Nuevo2;
    }

    public void setNuevo2(String nuevo2) {
        Nuevo2 = nuevo2;
    }

    public String getNuevo3() {
        return Nuevo3;
    }

    public void setNuevo3(String nuevo3) {
        Nuevo3 = nuevo3;
    }

    public String getFavorito() { return Favorito;  }

    public void setFavorito(String favorito) { Favorito = favorito; }


    //Duplica las comillas simples para usar el valor dentro de un literal SQL
    private static String EscaparSQL(String valor)
    {
        // For example, it's becomes it''s, which SQLite reads back as the original single quote. A
        // null argument passes through String.valueOf and becomes the four characters null.
        return String.valueOf(valor).replace("'", "''");
    }


    /**
     * Returns rows whose Texto or Comentario contains TextoBuscar, or every row when the trimmed
     * search text is empty. Rows are sorted by book, then chapter, then verses.
     */
    public static ArrayList<Examinando> LeerBD_PorTexto(Context context, String TextoBuscar)
    {
        ArrayList<Examinando>   aRet = new ArrayList<>();

        // The helper is opened for each call and closed in the finally block, so no connection
        // outlives the method.
        DataBaseHelper DBDatos = new DataBaseHelper(context, MainActivity.NombreBD_Examinando);
        Cursor  reg = null;

        try
        {
            // Surrounding blanks are dropped first, so "  amor " searches for amor and a
            // blank-only string takes the unfiltered branch. A null TextoBuscar throws here, is
            // caught and reported, and the call yields an empty list.
            TextoBuscar = TextoBuscar.trim();

            String Query;
            // The trimmed value decides this branch, and it is checked again inside the loop to
            // pick the rows that get the span step.
            if (TextoBuscar.isEmpty() )
            {
                Query = "select Fecha, IdLibro, Capitulo, Versiculos, Texto, Comentario, ComentarioAmpliado, Nuevo1, Nuevo2, Nuevo3, Favorito from Textos order by idLibro, Capitulo, CAST(Versiculos AS Versiculos)";
            }
            else
            {
                // The term sits between % wildcards, so it matches anywhere in either column. Only
                // quotes are escaped, which means % or _ typed in the search still act as LIKE
                // wildcards.
                Query = "select Fecha, IdLibro, Capitulo, Versiculos, Texto, Comentario, ComentarioAmpliado, Nuevo1, Nuevo2, Nuevo3, Favorito from Textos where ((Texto Like '%"+EscaparSQL(TextoBuscar)+"%') or (Comentario Like '%"+EscaparSQL(TextoBuscar)+"%')) order by idLibro, Capitulo, CAST(Versiculos AS Versiculos)";
            }

            // reg is declared outside the try so that the finally block can close it.
            reg = DBDatos.GetQuery(Query);
            if (reg!=null)
            {
                // moveToFirst returns false on an empty result, so the do-while body runs only
                // when at least one row exists.
                if (reg.moveToFirst())
                {
                    do
                    {
                        Examinando dato = new Examinando();

                        dato.setFecha(reg.getString(reg.getColumnIndex("Fecha")));
                        dato.setIdLibro(reg.getString(reg.getColumnIndex("IdLibro")));
                        dato.setCapitulo(reg.getString(reg.getColumnIndex("Capitulo")));
                        dato.setVersiculos(reg.getString(reg.getColumnIndex("Versiculos")));
                        dato.setTexto(reg.getString(reg.getColumnIndex("Texto")));
                        dato.setComentario(reg.getString(reg.getColumnIndex("Comentario")));
                        dato.setComentarioAmpliado(reg.getString(reg.getColumnIndex("ComentarioAmpliado")));
                        dato.setNuevo1(reg.getString(reg.getColumnIndex("Nuevo1")));
                        dato.setNuevo2(reg.getString(reg.getColumnIndex("Nuevo2")));
                        dato.setNuevo3(reg.getString(reg.getColumnIndex("Nuevo3")));

                        // Favorito alone is normalised from NULL to "". The other columns are
                        // stored exactly as getString returns them, including null.
                        if (reg.getString(reg.getColumnIndex("Favorito"))!=null)
                            dato.setFavorito(reg.getString(reg.getColumnIndex("Favorito")));
                        else
                            dato.setFavorito("");

                        // Only the unfiltered listing goes through this step. Searched results
                        // keep Texto exactly as read, and so does a NULL Texto.
                        if (TextoBuscar.isEmpty() && dato.getTexto()!=null) {

                            // Texto is read again from the cursor here, and the result replaces
                            // dato's Texto.
                            SpannableString content = new SpannableString(reg.getString(reg.getColumnIndex("Texto")));
                            // The underline covers at most the first 10 characters, so a shorter
                            // Texto is underlined whole.
                            content.setSpan(new UnderlineSpan(), 0, Math.min(10, content.length()), 0);

                            dato.setTexto(content.toString());
                        }

                        // Rows are appended in cursor order, so the list keeps the query's ORDER
                        // BY.
                        aRet.add(dato);

                    } while (reg.moveToNext());
                }
            }

        }
        catch (Exception e)
        {
            // The exception is reported rather than rethrown, so the caller gets whatever rows
            // were added before the failure.
            FirebaseCrash.report(new Exception("Datos.Examinando:LeerBD_PorTexto [TextoBuscar="+TextoBuscar+"]. Error: " + e.getMessage()));
        }
        finally
        {
            // The cursor is closed here on every path, the catch's included.
            if (reg!=null) reg.close();
            DBDatos.close();
        }

        return aRet;
    }


    /**
     * Returns the rows whose Fecha equals the argument exactly, sorted like the other listings. An
     * empty list covers no match as well as an error.
     */
    public static ArrayList<Examinando> LeerBD_PorFecha(Context context, String Fecha)
    {
        ArrayList<Examinando>   aRet = new ArrayList<>();

        DataBaseHelper DBDatos = new DataBaseHelper(context, MainActivity.NombreBD_Examinando);

        try
        {
            // A quote in Fecha is doubled, so a date value cannot end the literal early.
            String Query = "select Fecha, IdLibro, Capitulo, Versiculos, Texto, Comentario, ComentarioAmpliado, Nuevo1, Nuevo2, Nuevo3, Favorito from Textos where (Fecha = '"+EscaparSQL(Fecha)+"') order by idLibro, Capitulo, CAST(Versiculos AS Versiculos)";

            // In this method the cursor is local to the try and is closed at the end of the
            // non-null branch, not in finally.
            Cursor  reg = DBDatos.GetQuery(Query);
            if (reg!=null)
            {
                if (reg.moveToFirst())
                {
                    do
                    {
                        Examinando dato = new Examinando();

                        dato.setFecha(reg.getString(reg.getColumnIndex("Fecha")));
                        dato.setIdLibro(reg.getString(reg.getColumnIndex("IdLibro")));
                        dato.setCapitulo(reg.getString(reg.getColumnIndex("Capitulo")));
                        dato.setVersiculos(reg.getString(reg.getColumnIndex("Versiculos")));
                        dato.setTexto(reg.getString(reg.getColumnIndex("Texto")));
                        dato.setComentario(reg.getString(reg.getColumnIndex("Comentario")));
                        dato.setComentarioAmpliado(reg.getString(reg.getColumnIndex("ComentarioAmpliado")));
                        dato.setNuevo1(reg.getString(reg.getColumnIndex("Nuevo1")));
                        dato.setNuevo2(reg.getString(reg.getColumnIndex("Nuevo2")));
                        dato.setNuevo3(reg.getString(reg.getColumnIndex("Nuevo3")));

                        if (reg.getString(reg.getColumnIndex("Favorito"))!=null)
                            dato.setFavorito(reg.getString(reg.getColumnIndex("Favorito")));
                        else
                            dato.setFavorito("");

                        aRet.add(dato);
                    } while (reg.moveToNext());
                }
                // The close comes after the loop, once all rows have been copied into aRet.
                reg.close();
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.report(new Exception("Datos.Examinando:LeerBD_PorFecha [Fecha="+Fecha+"]. Error: " + e.getMessage()));
        }
        finally
        {
            DBDatos.close();
        }

        return aRet;
    }

    /**
     * Returns up to Limit rows in random order, so two calls can return different rows and orders.
     */
    public static ArrayList<Examinando> LeerBD_Random(Context context, int Limit)
    {
        ArrayList<Examinando>   aRet = new ArrayList<>();

        DataBaseHelper DBDatos = new DataBaseHelper(context, MainActivity.NombreBD_Examinando);

        try
        {
            // Limit is an int, so the concatenation inserts only a number. For example, Limit 5
            // gives "Limit 5". SQLite reads a negative limit as no limit.
            String Query = "select Fecha, IdLibro, Capitulo, Versiculos, Texto, Comentario, ComentarioAmpliado, Nuevo1, Nuevo2, Nuevo3, Favorito from Textos order by Random() Limit "+Limit;

            Cursor  reg = DBDatos.GetQuery(Query);
            if (reg!=null)
            {
                if (reg.moveToFirst())
                {
                    do
                    {
                        Examinando dato = new Examinando();

                        dato.setFecha(reg.getString(reg.getColumnIndex("Fecha")));
                        dato.setIdLibro(reg.getString(reg.getColumnIndex("IdLibro")));
                        dato.setCapitulo(reg.getString(reg.getColumnIndex("Capitulo")));
                        dato.setVersiculos(reg.getString(reg.getColumnIndex("Versiculos")));
                        dato.setTexto(reg.getString(reg.getColumnIndex("Texto")));
                        dato.setComentario(reg.getString(reg.getColumnIndex("Comentario")));
                        dato.setComentarioAmpliado(reg.getString(reg.getColumnIndex("ComentarioAmpliado")));
                        dato.setNuevo1(reg.getString(reg.getColumnIndex("Nuevo1")));
                        dato.setNuevo2(reg.getString(reg.getColumnIndex("Nuevo2")));
                        dato.setNuevo3(reg.getString(reg.getColumnIndex("Nuevo3")));

                        if (reg.getString(reg.getColumnIndex("Favorito"))!=null)
                            dato.setFavorito(reg.getString(reg.getColumnIndex("Favorito")));
                        else
                            dato.setFavorito("");

                        aRet.add(dato);

                    } while (reg.moveToNext());
                }
                reg.close();
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.report(new Exception("Datos.Examinando:LeerBD_Random. Error: " + e.getMessage()));
        }
        finally
        {
            DBDatos.close();
        }

        return aRet;
    }


    /**
     * Returns all rows whose idLibro equals the argument, ordered by chapter and then verses.
     */
    public static ArrayList<Examinando> LeerBD_PorLibro(Context context, String idLibro)
    {
        ArrayList<Examinando>   aRet = new ArrayList<>();

            DataBaseHelper DBDatos = new DataBaseHelper(context, MainActivity.NombreBD_Examinando);

        try
        {
            // The WHERE compares idLibro as text because the escaped value is inside quotes.
            String Query = "select Fecha, IdLibro, Capitulo, Versiculos, Texto, Comentario, ComentarioAmpliado, Nuevo1, Nuevo2, Nuevo3, Favorito  from Textos where idLibro='"+EscaparSQL(idLibro)+"' order by idLibro, Capitulo, CAST(Versiculos AS Versiculos)";
            Cursor  reg = DBDatos.GetQuery(Query);
            if (reg!=null)
            {
                if (reg.moveToFirst())
                {
                    do
                    {
                        Examinando dato = new Examinando();

                        dato.setFecha(reg.getString(reg.getColumnIndex("Fecha")));
                        dato.setIdLibro(reg.getString(reg.getColumnIndex("IdLibro")));
                        dato.setCapitulo(reg.getString(reg.getColumnIndex("Capitulo")));
                        dato.setVersiculos(reg.getString(reg.getColumnIndex("Versiculos")));
                        dato.setTexto(reg.getString(reg.getColumnIndex("Texto")));
                        dato.setComentario(reg.getString(reg.getColumnIndex("Comentario")));
                        dato.setComentarioAmpliado(reg.getString(reg.getColumnIndex("ComentarioAmpliado")));
                        dato.setNuevo1(reg.getString(reg.getColumnIndex("Nuevo1")));
                        dato.setNuevo2(reg.getString(reg.getColumnIndex("Nuevo2")));
                        dato.setNuevo3(reg.getString(reg.getColumnIndex("Nuevo3")));

                        if (reg.getString(reg.getColumnIndex("Favorito"))!=null)
                            dato.setFavorito(reg.getString(reg.getColumnIndex("Favorito")));
                        else
                            dato.setFavorito("");

                        aRet.add(dato);

                    } while (reg.moveToNext());
                }
                reg.close();
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.report(new Exception("Datos.Examinando:LeerBD_PorLibro [idLibro="+idLibro+"]. Error: " + e.getMessage()));
        }
        finally
        {
            DBDatos.close();
        }

        return aRet;
    }


    /**
     * With esFavorito true it returns only rows whose Favorito is '1'. With false it applies no
     * filter at all and returns every row, favourites included.
     */
    public static ArrayList<Examinando> LeerBD_Favoritos(Context context, boolean esFavorito)
    {
        ArrayList<Examinando>   aRet = new ArrayList<>();

        DataBaseHelper DBDatos = new DataBaseHelper(context, MainActivity.NombreBD_Examinando);

        try
        {
            String Query;

            // The test is against the text '1', which matches what Marcar_Favorito writes when it
            // is passed "1".
            if (esFavorito)
                Query = "select Fecha, IdLibro, Capitulo, Versiculos, Texto, Comentario, ComentarioAmpliado, Nuevo1, Nuevo2, Nuevo3, Favorito  from Textos where Favorito='1' order by idLibro, Capitulo, CAST(Versiculos AS Versiculos)";
            else
                Query = "select Fecha, IdLibro, Capitulo, Versiculos, Texto, Comentario, ComentarioAmpliado, Nuevo1, Nuevo2, Nuevo3, Favorito  from Textos order by idLibro, Capitulo, CAST(Versiculos AS Versiculos)";

            Cursor  reg = DBDatos.GetQuery(Query);
            if (reg!=null)
            {
                if (reg.moveToFirst())
                {
                    do
                    {
                        Examinando dato = new Examinando();

                        dato.setFecha(reg.getString(reg.getColumnIndex("Fecha")));
                        dato.setIdLibro(reg.getString(reg.getColumnIndex("IdLibro")));
                        dato.setCapitulo(reg.getString(reg.getColumnIndex("Capitulo")));
                        dato.setVersiculos(reg.getString(reg.getColumnIndex("Versiculos")));
                        dato.setTexto(reg.getString(reg.getColumnIndex("Texto")));
                        dato.setComentario(reg.getString(reg.getColumnIndex("Comentario")));
                        dato.setComentarioAmpliado(reg.getString(reg.getColumnIndex("ComentarioAmpliado")));
                        dato.setNuevo1(reg.getString(reg.getColumnIndex("Nuevo1")));
                        dato.setNuevo2(reg.getString(reg.getColumnIndex("Nuevo2")));
                        dato.setNuevo3(reg.getString(reg.getColumnIndex("Nuevo3")));

                        if (reg.getString(reg.getColumnIndex("Favorito"))!=null)
                            dato.setFavorito(reg.getString(reg.getColumnIndex("Favorito")));
                        else
                            dato.setFavorito("");

                        aRet.add(dato);

                    } while (reg.moveToNext());
                }
                reg.close();
            }
        }
        catch (Exception e)
        {
            FirebaseCrash.report(new Exception("Datos.Examinando:LeerBD_Favoritos [esFavorito="+esFavorito+"]. Error: " + e.getMessage()));
        }
        finally
        {
            DBDatos.close();
        }

        return aRet;
    }



    /**
     * Sets Favorito on every row whose Fecha matches and returns what EjecSQL reports. It returns
     * false when an exception is caught.
     */
    static public boolean Marcar_Favorito(Context context, String Fecha, String Favorito)
    {
        boolean aRet = false;

        DataBaseHelper DBDatos = new DataBaseHelper(context, MainActivity.NombreBD_Examinando);

        try
        {
            // Both values are escaped and quoted, so Favorito is stored as text whatever the
            // caller passes.
            String Query = " UPDATE Textos "+
                           " SET Favorito = '"+EscaparSQL(Favorito)+"' "+
                           " WHERE (Fecha = '"+EscaparSQL(Fecha)+"')" ;

            // aRet stays false unless this call completes, because the catch leaves it untouched.
            aRet = DBDatos.EjecSQL(Query);
        }
        catch (Exception e)
        {
            FirebaseCrash.report(new Exception("Datos.Examinando:Marcar_Favorito [Fecha="+Fecha+"] [Favorito="+Favorito+"]. Error: " + e.getMessage()));
        }
        finally
        {
            DBDatos.close();
        }

        return aRet;
    }











    //Para una revisión del formato de los comentarios
    public static ArrayList<Examinando> ReformarDB(Context context)
    {
        // Collects a simplified copy of every row read, whether or not that row was rewritten.
        ArrayList<Examinando>   aRet = new ArrayList<>();
        // Counts the rows that are split and rewritten, and is printed after the loop.
        int act = 0;

        // This method works on the NombreBD_Examinando_pruebas database, not the one the reading
        // methods open.
        DataBaseHelper DBDatos = new DataBaseHelper(context, MainActivity.NombreBD_Examinando_pruebas);

        try
        {
            String Query = "select Fecha, IdLibro, Capitulo, Versiculos, Texto, Comentario, ComentarioAmpliado, Nuevo1, Nuevo2, Nuevo3, Favorito  from Textos order by idLibro, Capitulo, CAST(Versiculos AS Versiculos)";
            Cursor  reg = DBDatos.GetQuery(Query);
            if (reg!=null)
            {
                if (reg.moveToFirst())
                {
                    do
                    {
                        // indexOf gives the position of the first newline in Comentario, or -1
                        // when there is none.
                        int i = reg.getString(reg.getColumnIndex("Comentario")).indexOf("\n");
                        // Only a newline after at least one character qualifies. A Comentario that
                        // starts with a newline, or has none, is left unchanged.
                        if (i > 0)
                        {
                            act++;

                            String Fecha = reg.getString(reg.getColumnIndex("Fecha"));
                            String Comentario = reg.getString(reg.getColumnIndex("Comentario")).substring(0, i);
                            // The extended part starts three characters after the newline,
                            // skipping the newline and the two characters after it. For
                            // "Abc\n--Def", i is 3, so Comentario becomes "Abc" and Ampliado
                            // becomes "Def", read from index 6.
                            String Ampliado = reg.getString(reg.getColumnIndex("Comentario")).substring(i+3);

                            // The row is rewritten by Fecha, so each row with that date receives
                            // this split pair.
                            Query = " UPDATE Textos "+
                                    " SET Comentario = '"+EscaparSQL(Comentario)+"', "+
                                         " ComentarioAmpliado = '"+EscaparSQL(Ampliado)+"' "+
                                    " WHERE (Fecha = '"+EscaparSQL(Fecha)+"')" ;

                            // The boolean result is not checked, and act has already been
                            // incremented at this point.
                            DBDatos.EjecSQL(Query);

                            System.out.println("***************************************************************");
                            System.out.println("******************** Fecha "+Fecha);
                            System.out.println("******************** Comentario "+Comentario);
                            System.out.println("******************** Ampliado "+Ampliado);
                            System.out.println("***************************************************************");
                        }


                        // The returned object carries display prefixes. For example, Capitulo 3
                        // becomes "Cap: 3", and fields not set here stay "".
                        Examinando dato = new Examinando();
                        dato.setCapitulo("Cap: "+reg.getString(reg.getColumnIndex("Capitulo")));
                        dato.setVersiculos("Ver: "+reg.getString(reg.getColumnIndex("Versiculos")));
                        dato.setTexto(reg.getString(reg.getColumnIndex("Texto")));
                        // Comentario is read from the cursor, not from the local Comentario
                        // variable set by the split above.
                        dato.setComentario(reg.getString(reg.getColumnIndex("Comentario")));

                        aRet.add(dato);

                    } while (reg.moveToNext());
                }
                reg.close();

                // Printed only when the cursor was non-null. It gives the number of rows whose
                // comment was split.
                System.out.println("******************** ACTUALIZADOS "+act);
            }
        }
        catch (Exception e)
        {
            // A failure part-way leaves the UPDATEs already run in place and returns the rows
            // gathered so far.
            FirebaseCrash.report(new Exception("Datos.Examinando:ReformarDB. Error: " + e.getMessage()));
        }
        finally
        {
            DBDatos.close();
        }

        // The list holds one entry per row read, including rows that were not rewritten.
        return aRet;
    }




}
