/*
 * Opens a named SQLite database at version 1 and offers table-level helpers over it. onCreate and
 * onUpgrade are empty; CreaTablasXML can build tables from an XML asset, using the static context
 * saved by the constructor. Insert, update, delete and EjecSQL each open the writable database,
 * act and close it, while GetDatos and GetQuery return a cursor from the readable database, or
 * null if the query fails.
 */
package com.selvavel.jwperlas.Datos;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Xml;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;

public class DataBaseHelper extends SQLiteOpenHelper {

    static final int Version_db=1;
    /**
     * Static, so CreaTablasXML reads assets through the context of the most recently built helper.
     */
    static Context mcontext;
    String DBname;

    public DataBaseHelper(Context context, String bdname) {
        super(context, bdname, null, Version_db);
        DBname = bdname;
        mcontext = context;
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Builds one CREATE TABLE per Tabla element and runs it when that element closes; returns
     * false if the asset won't open or parsing or SQL fails, leaving earlier tables created.
     * Example: Tabla T, Campo id with Tipo 'INTEGER IDENTITY', Campo txt with Tipo TEXT, null 'n',
     * Default x gives 'CREATE TABLE T (id INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL,txt TEXT NOT
     * NULL DEFAULT 'x' )'.
     */
    private static boolean CreaTablasXML(SQLiteDatabase db, String fichero) {
        XmlPullParser parser;
        boolean primercampo;
        String query;
        boolean hayclave;
        boolean bRet;
        InputStream fin;

        bRet = true;

        try {
            AssetManager assetMan = mcontext.getAssets();
            fin = assetMan.open(fichero);
        } catch (Exception e) {
            return false;
        }

        parser = Xml.newPullParser();
        try {
            parser.setInput(fin, "UTF-8");

            int event = parser.next();

            primercampo = true;
            query = "";
            hayclave = false;

            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {

                    if (parser.getName().equals("Tabla")) {
                        hayclave = false;
                        // The table name is the Tabla element's first attribute, whatever that
                        // attribute is called.
                        query = "CREATE TABLE " + parser.getAttributeValue(0) + " (";
                    }

                    if (parser.getName().equals("Campo")) {
                        if (!primercampo)
                            query += ",";

                        query += parser.getAttributeValue(null, "Nombre") + " ";

                        // Tipo must be present on every field, and null on non-IDENTITY ones; a
                        // missing attribute comes back as null and the resulting exception ends
                        // parsing with false.
                        if (parser.getAttributeValue(null, "Tipo").trim().contains("IDENTITY")) {
                            query += "INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL";
                            hayclave = true;
                        } else {
                            query += parser.getAttributeValue(null, "Tipo");

                            if (parser.getAttributeValue(null, "null").toLowerCase().equals("n"))
                                query += " NOT NULL";
                            query += " DEFAULT '" + parser.getAttributeValue(null, "Default") + "'";
                        }
                        primercampo = false;
                    }

                    // Skipped when an IDENTITY field already made the primary key, since a table
                    // can have only one.
                    if (!hayclave && parser.getName().equals("Primary_key"))
                        query += ", PRIMARY KEY (" + parser.getAttributeValue(null, "Campos") + ")";

                    if (parser.getName().equals("Unique"))
                        query += ", UNIQUE (" + parser.getAttributeValue(null, "Campos") + ")";
                }

                if (event == XmlPullParser.TEXT) {
                    if (parser.getText().trim().length() != 0) {
                    }
                }

                if (event == XmlPullParser.END_TAG) {
                    if (parser.getName().equals("Tabla")) {
                        query += " )";
                        db.execSQL(query);
                        // Resetting primercampo keeps the next table's first field from getting a
                        // leading comma.
                        primercampo = true;
                        query = "";
                    }
                }
                event = parser.next();
            }
            fin.close();
        } catch (Exception e) {
            bRet = false;
            try { fin.close(); } catch (Exception e2) {}
        }
        return bRet;
    }

    /**
     * Pairs names and values by index, storing each value's toString, so Valores needs at least as
     * many items as Campos. Returns the new row id, or -1 from insert on failure.
     */
    public long InsertarDatos(String Tabla, ArrayList<?> Campos, ArrayList<?> Valores)
    {
        SQLiteDatabase db=this.getWritableDatabase();

        ContentValues cv=new ContentValues();
        for (int i=0; i<Campos.size(); i++)
            cv.put(Campos.get(i).toString(),Valores.get(i).toString());

        long lRet= db.insert(Tabla,null,cv);
        db.close();
        return lRet;
    }

    public long InsertarDatos(String Tabla, ArrayList<?> Campos, String[] Valores)
    {
        SQLiteDatabase db=this.getWritableDatabase();

        ContentValues cv=new ContentValues();
        for (int i=0; i<Campos.size(); i++)
            cv.put(Campos.get(i).toString(),Valores[i].toString());

        long lRet= db.insert(Tabla,null,cv);
        db.close();

        return lRet;
    }

    /**
     * Returns null if the query throws SQLiteException; the database stays open because the cursor
     * reads from it.
     */
    public Cursor GetDatos(String Tabla,String[] Campos, String seleccion, String[] selarg)
    {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cRet=null;

        try {
            cRet = db.query(Tabla, Campos, seleccion, selarg, null, null, null);
        } catch (SQLiteException e) {}
        return cRet;
    }

    /**
     * Where takes no arguments, so any values in it must be written inline; returns the number of
     * rows changed.
     */
    public int Update(String Tabla, ArrayList<?> Campos, ArrayList<?> Valores, String Where)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        ContentValues cv=new ContentValues();

        for (int i=0; i<Campos.size(); i++)
            cv.put(Campos.get(i).toString(),Valores.get(i).toString());
        int iRet = db.update(Tabla,cv,Where,null);
        db.close();

        return iRet;
    }

    /**
     * A null Where deletes every row; returns the count deleted.
     */
    public int Delete(String Tabla, String Where)
    {
        SQLiteDatabase db=this.getWritableDatabase();
        int iRet = db.delete(Tabla,Where,null);
        db.close();
        return iRet;
    }

    /**
     * Returns false on any exception, closing the database either way.
     */
    public boolean EjecSQL(String Query)
    {
        boolean bRet=true;
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            db.execSQL(Query);
        } catch (Exception e) {bRet= false;}

        db.close();
        return bRet;
    }

    /**
     * Like GetDatos, returns null when the query throws and leaves the database open for the
     * cursor.
     */
    public Cursor GetQuery(String sql)
    {
        SQLiteDatabase db=this.getReadableDatabase();
        Cursor cRet=null;

        try {
            cRet= db.rawQuery(sql,null);
        } catch (Exception e){}
        return cRet;
    }
}
