/*
 * Drives MainActivity, and the screens it starts, under Robolectric. Each test acts through menu
 * items, views or dialogs, then checks the action bar title and subtitle, the adapter count,
 * toasts, started intents or database rows. The helpers idle the main looper after every action,
 * so queued main-thread work such as list layout has run before the assertions read the views.
 * Expected counts and texts rest on the 8 bundled rows dated 2018, plus the row dated today that
 * some tests add through insertarHoy.
 */
package com.selvavel.jwperlas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.Spanned;
import android.text.style.BackgroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.selvavel.jwperlas.Activity.AjustesActivity;
import com.selvavel.jwperlas.Activity.ChooserActivity;
import com.selvavel.jwperlas.Activity.MainActivity;
import com.selvavel.jwperlas.Activity.TextoAmpliadoActivity;
import com.selvavel.jwperlas.Datos.DataBaseHelper;
import com.selvavel.jwperlas.Datos.Examinando;
import com.selvavel.jwperlas.Varios.Utilidades;
import com.selvavel.jwperlas.Varios.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

/**
 * One test for each feature of the app, each through MainActivity or the screen it opens.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private MainActivity iniciar(Intent intent) {
        // setup() takes the activity through its whole start. The idle() after it lets the work
        // queued during that start finish.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        idle();
        return main;
    }

    private MainActivity iniciar() {
        return iniciar(null);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * modo is a string resource id. Its text is stored, which is the same form AjustesActivity
     * saves from a button label, and commit() makes it visible to the next start.
     */
    private static void modoInicio(int modo) {
        Context context = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString(MainActivity.KEY_Ajustes_Inicio, context.getString(modo)).commit();
    }

    /** A row dated today, written through the app's own DataBaseHelper. */
    private static void insertarHoy(Context context) {
        // The date is in the yyyyMMdd form of Fecha, so the daily-text and notification paths find
        // exactly this row. A start of MainActivity must come first, since that start copies the
        // database and sets NombreBD_Examinando.
        new DataBaseHelper(context, MainActivity.NombreBD_Examinando).InsertarDatos("Textos",
                new ArrayList<>(Arrays.asList("Fecha", "IdLibro", "Capitulo", "Versiculos", "Texto", "Comentario")),
                new String[]{Utilidades.getFechaHoy("yyyyMMdd"), "20", "3", "5", "Proverbios 3:5. Confía de todo corazón.", "Comentario de hoy."});
    }

    private static void menu(MainActivity main, int id) {
        // Dispatches the options-menu item as if the user had chosen it.
        shadowOf(main).clickMenuItem(id);
        idle();
    }

    private static RecyclerView lista(MainActivity main) {
        return main.findViewById(R.id.rvListaGenerica);
    }

    private static View card(MainActivity main, int posicion) {
        idle();
        // idle() runs first so the RecyclerView has laid out. findViewHolderForAdapterPosition
        // returns null for a position with no bound view.
        return lista(main).findViewHolderForAdapterPosition(posicion).itemView;
    }

    private static void menuCard(View card, int id) {
        ((Toolbar) card.findViewById(R.id.toolbarCard)).getMenu().performIdentifierAction(id, 0);
        idle();
    }

    private static String titulo(MainActivity main) {
        // String.valueOf turns a missing title into "null", so the assertions always compare
        // strings.
        return String.valueOf(main.getSupportActionBar().getTitle());
    }

    private static String subtitulo(MainActivity main) {
        return String.valueOf(main.getSupportActionBar().getSubtitle());
    }

    @Test
    public void inicioCopiaLaBaseDeDatosYAplicaLosAjustes() {
        MainActivity main = iniciar();
        // The start copies the database into the app's files directory and points
        // NombreBD_Examinando at that path.
        File bd = new File(main.getFilesDir(), "examinando2018_106.db");
        assertTrue(bd.exists());
        assertEquals(bd.getPath(), MainActivity.NombreBD_Examinando);
        // 17 is the font size that applies while nothing is stored, the same fallback
        // AjustesActivity uses.
        assertEquals(17, MainActivity.TamañoLetra);
        // Start mode by default: today's text, and the bundled rows have none for today.
        assertEquals("No encontrado", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bienvenidaSoloEnElPrimerInicio() {
        MainActivity main = iniciar();
        // The first start has no welcome flag, so MainActivity starts WelcomeActivity. That intent
        // is then used to build it and press its button.
        Intent abierta = shadowOf(main).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), abierta.getComponent().getClassName());

        WelcomeActivity bienvenida = Robolectric.buildActivity(WelcomeActivity.class, abierta).setup().get();
        bienvenida.findViewById(R.id.btnEmpezar).performClick();
        assertTrue(bienvenida.isFinishing());

        // The second start reads the flag stored by the button, so no activity is started.
        assertNull(shadowOf(iniciar()).getNextStartedActivity());
    }

    @Test
    public void textoDiario() {
        MainActivity main = iniciar();
        insertarHoy(main);
        menu(main, R.id.mnu_TextoDiario);
        // The expected title keeps its trailing space.
        assertEquals("Texto del dia ", titulo(main));
        assertEquals(new SimpleDateFormat("dd/MM/yyyy").format(new Date()), subtitulo(main));
        // The list holds one row, the one insertarHoy added, since no bundled row is dated today.
        assertEquals(1, lista(main).getAdapter().getItemCount());
    }

    @Test
    public void textoDeUnDiaElegidoRellenaMesYDia() {
        MainActivity main = iniciar();
        menu(main, R.id.mnu_TextoDiaX);
        DatePickerDialog dialogo = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Month 0 is January, because updateDate takes a zero-based month. The subtitle below
        // therefore reads 05/01/2018, with day and month padded to two digits.
        dialogo.updateDate(2018, 0, 5);
        dialogo.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("05/01/2018", subtitulo(main));
        // The first card shows the bundled row for 20180105.
        assertEquals("Salmo 23:1. El pastor cuida de sus ovejas y nada les falta.",
                ((TextView) card(main, 0).findViewById(R.id.tvTextoBiblico)).getText().toString());
    }

    @Test
    public void alAzar() {
        MainActivity main = iniciar();
        menu(main, R.id.mnu_AlAzar);
        assertEquals(1, lista(main).getAdapter().getItemCount());
        // Only the year is fixed: the random pick comes from the bundled rows, all dated 2018.
        assertTrue(subtitulo(main).matches("\\d\\d/\\d\\d/2018"));
    }

    @Test
    public void todasLasPerlas() {
        MainActivity main = iniciar();
        menu(main, R.id.mnu_MostrarTodo);
        // The title counts the rows shown, so the 8 bundled rows give "8 perlas".
        assertEquals("8 perlas", titulo(main));
        assertEquals(8, lista(main).getAdapter().getItemCount());
    }

    @Test
    public void busquedaResaltaCadaCoincidenciaYSinResultadoMantieneLaLista() {
        MainActivity main = iniciar();
        SearchView busqueda = (SearchView) ((Toolbar) main.findViewById(R.id.toolbar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // The query is in upper case, and the title keeps it as typed. The highlighted matches
        // below are the lower-case "luz", so matching ignores case.
        busqueda.setQuery("LUZ", true);
        idle();
        assertEquals("LUZ", titulo(main));
        assertEquals("2 perlas", subtitulo(main));

        // "Génesis 1:3. Se dio la orden y hubo luz; aquella luz era buena." and "La luz llegó por etapas, ..."
        View card = card(main, 0);
        Spanned texto = (Spanned) ((TextView) card.findViewById(R.id.tvTextoBiblico)).getText();
        BackgroundColorSpan[] marcas = texto.getSpans(0, texto.length(), BackgroundColorSpan.class);
        // There is one span per occurrence in the Bible text, two here, and each span covers
        // exactly the matched characters.
        assertEquals(2, marcas.length);
        for (BackgroundColorSpan marca : marcas) {
            assertEquals("luz", texto.subSequence(texto.getSpanStart(marca), texto.getSpanEnd(marca)).toString());
        }
        Spanned comentario = (Spanned) ((TextView) card.findViewById(R.id.tvComentario)).getText();
        // The comment holds one occurrence, so it gets one span.
        assertEquals(1, comentario.getSpans(0, comentario.length(), BackgroundColorSpan.class).length);

        // A search with no match shows a toast and leaves the previous title and the 2-row list in
        // place.
        busqueda.setQuery("palabra que no está", true);
        idle();
        assertEquals("No encontrado", ShadowToast.getTextOfLatestToast());
        assertEquals("LUZ", titulo(main));
        assertEquals(2, lista(main).getAdapter().getItemCount());
    }

    @Test
    public void porLibroConSusCapitulos() {
        MainActivity main = iniciar();
        View libros = main.findViewById(R.id.lyLibros);
        // The floating button shows the book panel, and choosing a book hides it again.
        main.findViewById(R.id.fab).performClick();
        assertEquals(View.VISIBLE, libros.getVisibility());

        main.findViewById(R.id.btnMt).performClick();
        idle();
        assertEquals(View.GONE, libros.getVisibility());
        assertEquals("Mateo", titulo(main));
        assertEquals("3 perlas", subtitulo(main));
        Spinner capitulos = main.findViewById(R.id.spCapitulos);
        assertEquals(View.VISIBLE, capitulos.getVisibility());
        // The chapter spinner is filled for the chosen book and shown only once a book has been
        // chosen.
        assertEquals(2, capitulos.getCount());
        assertEquals("Capítulo 6", capitulos.getItemAtPosition(1));
    }

    @Test
    public void favoritos() {
        MainActivity main = iniciar();
        insertarHoy(main);
        menu(main, R.id.mnu_favoritos);
        // With no favourites yet, the item only shows an alert and stays in the current mode, the
        // daily text from the start.
        AlertDialog aviso = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(aviso.isShowing());
        assertEquals("Aceptar", aviso.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("Texto del dia ", titulo(main));

        // Marks the bundled 20180105 row directly. The menu item then switches into favourites
        // mode, and choosing it again goes back to all 9 rows: the 8 bundled plus today's.
        Examinando.Marcar_Favorito(main, "20180105", "1");
        menu(main, R.id.mnu_favoritos);
        assertEquals("Favoritas", titulo(main));
        assertEquals(1, lista(main).getAdapter().getItemCount());
        menu(main, R.id.mnu_favoritos);
        assertEquals("9 perlas", titulo(main));
    }

    @Test
    public void marcarYQuitarFavorito() {
        MainActivity main = iniciar();
        menu(main, R.id.mnu_MostrarTodo);
        View card = card(main, 0);
        // The star marks the first card, dated 20180102, and sets its header colour at once,
        // without a reload.
        card.findViewById(R.id.ibFavoritos).performClick();
        idle();
        assertEquals("20180102", Examinando.LeerBD_Favoritos(main, true).get(0).getFecha());
        assertEquals(0xFFFFE082, ((GradientDrawable) card.findViewById(R.id.rlCabecera).getBackground()).getColor().getDefaultColor());

        // The second card is marked through its card menu, which toggles the same favourite as the
        // star.
        menuCard(card(main, 1), R.id.card_mnuFavorito);
        menu(main, R.id.mnu_favoritos);
        assertEquals(2, lista(main).getAdapter().getItemCount());
        // In favourites mode, removing one reloads the list.
        menuCard(card(main, 0), R.id.card_mnuFavorito);
        assertEquals(1, lista(main).getAdapter().getItemCount());
        // Removing the first favourite leaves 20180103, the row of the second card.
        assertEquals("20180103", Examinando.LeerBD_Favoritos(main, true).get(0).getFecha());
    }

    @Test
    public void copiarCard() {
        MainActivity main = iniciar();
        menu(main, R.id.mnu_MostrarTodo);
        // Clears the WelcomeActivity start from the first launch, so the null check below sees
        // only what the copy does.
        shadowOf(main).clearNextStartedActivities();
        menuCard(card(main, 0), R.id.card_mnuCopiar);
        ClipboardManager portapapeles = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard holds the Bible text, a blank line, then the comment.
        assertEquals("Génesis 1:3. Se dio la orden y hubo luz; aquella luz era buena.\n\nLa luz llegó por etapas, como llega el entendimiento a quien estudia con paciencia.",
                portapapeles.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Perla copiada", ShadowToast.getTextOfLatestToast());
        // A successful copy does not go on to share.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void compartirCard() {
        MainActivity main = iniciar();
        menu(main, R.id.mnu_MostrarTodo);
        shadowOf(main).clearNextStartedActivities();
        menuCard(card(main, 0), R.id.card_mnuCompartir);
        Intent selector = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        // The chooser wraps the send intent in EXTRA_INTENT, which is where its action, type and
        // text are checked.
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("text/plain", envio.getType());
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).contains("aquella luz era buena."));
    }

    @Test
    public void comentarioAmpliado() {
        MainActivity main = iniciar();
        menu(main, R.id.mnu_MostrarTodo);
        View conAmpliado = card(main, 0);
        View boton = conAmpliado.findViewById(R.id.ibVerAmpliado);
        View ampliado = conAmpliado.findViewById(R.id.tvComentarioAmpliado);
        assertEquals(View.VISIBLE, boton.getVisibility());
        boton.performClick();
        assertEquals(View.VISIBLE, ampliado.getVisibility());
        boton.performClick();
        assertEquals(View.GONE, ampliado.getVisibility());
        // The second row has an empty ComentarioAmpliado.
        assertEquals(View.GONE, card(main, 1).findViewById(R.id.ibVerAmpliado).getVisibility());
    }

    @Test
    public void ajustesSeAplicanAlVolver() {
        ActivityController<MainActivity> controlador = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controlador.get();
        // Clears the first-launch welcome, so the next started activity is the one opened from the
        // menu.
        shadowOf(main).clearNextStartedActivities();
        menu(main, R.id.mnu_ajustes);
        Intent abierta = shadowOf(main).getNextStartedActivity();
        assertEquals(AjustesActivity.class.getName(), abierta.getComponent().getClassName());

        AjustesActivity ajustes = Robolectric.buildActivity(AjustesActivity.class, abierta).setup().get();
        ((RadioButton) ajustes.findViewById(R.id.rbTodas)).performClick();
        ((SeekBar) ajustes.findViewById(R.id.sbLetra)).setProgress(20);

        // pause().resume() stands for coming back from settings. The resume reads the stored start
        // mode and font size again.
        controlador.pause().resume();
        idle();
        assertEquals("8 perlas", titulo(main));
        TextView texto = card(main, 0).findViewById(R.id.tvTextoBiblico);
        // A progress of 20 shows as 21 scaled pixels, so the applied size is the seek bar value
        // plus one. Dividing by scaledDensity turns the pixel size back into sp.
        assertEquals(21f, texto.getTextSize() / main.getResources().getDisplayMetrics().scaledDensity, 0.01f);
    }

    @Test
    public void compartirAplicacion() {
        MainActivity main = iniciar();
        shadowOf(main).clearNextStartedActivities();
        menu(main, R.id.mnu_aplicacion);
        Intent abierta = shadowOf(main).getNextStartedActivity();
        assertEquals(ChooserActivity.class.getName(), abierta.getComponent().getClassName());

        ChooserActivity chooser = Robolectric.buildActivity(ChooserActivity.class, abierta).setup().get();
        // ChooserActivity starts the chooser inside onCreate, so setup() alone is enough to see
        // it.
        Intent selector = shadowOf(chooser).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, selector.getAction());
        Intent envio = selector.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        // The shared text begins with the app name.
        assertTrue(envio.getStringExtra(Intent.EXTRA_TEXT).startsWith("Perlas"));
        assertTrue(chooser.isFinishing());
    }

    @Test
    public void notificacionMuestraElTextoDeHoy() {
        // The stored start mode is all perlas, so only the notification extra can explain the
        // daily text shown below.
        modoInicio(R.string.todas_las_perlas);
        Context context = RuntimeEnvironment.getApplication();
        // Copy the database first, so today's row is there before the notification start.
        iniciar();
        insertarHoy(context);
        // With the NOTIFICACION extra, the start shows today's text whatever mode is stored, here
        // the single row just inserted.
        MainActivity main = iniciar(new Intent(context, MainActivity.class).putExtra("NOTIFICACION", true));
        assertEquals("Texto del dia ", titulo(main));
        assertEquals(1, lista(main).getAdapter().getItemCount());
    }

    @Test
    public void textoAmpliado() {
        // Built with no extras, and only checks that its content view is a CardView.
        TextoAmpliadoActivity ampliado = Robolectric.buildActivity(TextoAmpliadoActivity.class).setup().get();
        View contenido = ((ViewGroup) ampliado.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(contenido instanceof CardView);
    }
}
