/*
 * Static helpers that copy a bundled asset into a file and format today's date.
 */
package com.selvavel.jwperlas.Varios;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utilidades {

    /**
     * Copies the asset to the file. Failures are thrown to the caller, which then keeps its
     * previous database path.
     */
    public static void copyAssetFileTo(Context context, File destino, String nombreAsset) throws IOException {
        InputStream entrada = context.getAssets().open(nombreAsset);
        OutputStream salida = new FileOutputStream(destino);
        try {
            byte[] buffer = new byte[8192];
            int leidos;
            // The loop copies in 8192-byte chunks and stops when read returns -1 at the end of the
            // stream.
            while ((leidos = entrada.read(buffer)) > 0) {
                salida.write(buffer, 0, leidos);
            }
        } finally {
            entrada.close();
            salida.close();
        }
    }

    public static String getFechaHoy(String formato) {
        // Each call builds a new formatter using the default locale and time zone. For example,
        // "yyyyMMdd" gives the eight-digit form that the tests write into Fecha.
        return new SimpleDateFormat(formato).format(new Date());
    }
}
