/*
 * Shows a scrollable list of entries, each with a text, a comment, an optional longer comment, a
 * date and a favourite flag, read through Examinando from a database file in the app's files
 * folder. The user picks entries by book, by date, at random, by text search or by favourite
 * state. onCreate wires the toolbar, the panel of book buttons and the chapter spinner, then makes
 * sure the database file exists. onResume picks the first list from a notification extra or from
 * the saved start mode. Each search that finds entries stores them in alExaminando and sets a new
 * ListaRecycleViewAdapter over that list, and the inner view holder reads the same list,
 * m_TextoBusqueda and m_ModoFavoritos when it binds cards and toggles favourites.
 */
package com.selvavel.jwperlas.Activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.Snackbar;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.text.SpannableString;
import android.text.style.BackgroundColorSpan;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.selvavel.jwperlas.Datos.Capitulos;
import com.selvavel.jwperlas.Datos.Examinando;
import com.selvavel.jwperlas.R;
import com.selvavel.jwperlas.Varios.DatePickerFragment;
import com.selvavel.jwperlas.Varios.Utilidades;
import com.selvavel.jwperlas.Varios.WelcomeActivity;
import com.google.firebase.crash.FirebaseCrash;
import com.honu.aloha.WelcomeHelper;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is its own listener for four sources: book buttons go to onClick, search submits to
 * onQueryTextSubmit, chapter spinner picks to onItemSelected, and picked dates to onDateSet.
 */
public class MainActivity extends AppCompatActivity implements View.OnClickListener, SearchView.OnQueryTextListener,
                                                                    AdapterView.OnItemSelectedListener,DatePickerDialog.OnDateSetListener{
    /**
     * A new adapter is created by each search that shows a list, so this always refers to the one
     * currently set on rvExaminando.
     */
    ListaRecycleViewAdapter recycleViewAdapter;
    RecyclerView rvExaminando;
    private SearchView mSearchView;
    /**
     * Book display names from the libros array, indexed by book number minus one; BuscarPorLibro
     * turns book "1" into index 0.
     */
    private String [] m_NombresLibros;
    /**
     * The list on screen. The holders index it by adapter position, so it must stay the same list
     * that was passed to the current adapter. Every search below assigns both together.
     */
    private ArrayList<Examinando> alExaminando;
    private Spinner spCapitulos;
    /**
     * Chapter entries built from the last book search in the same order as the spinner labels, so
     * spinner position n maps to element n here.
     */
    private ArrayList <Capitulos> alCapitulos;

    /**
     * Font size in sp, read from preferences in Aplicar_Ajustes with a default of 17. bindLista
     * uses it for the comments and uses one more for the main text. Because it is static, every
     * holder reads the same value.
     */
    public static int TamañoLetra;
    /**
     * Preference key for the start mode. Its stored value is compared with localized string
     * resources in Aplicar_Ajustes.
     */
    public static String KEY_Ajustes_Inicio="ajustes_lpInicio";
    /**
     * Preference key for the font size, read as an int.
     */
    public static String KEY_Ajustes_Letra="ajustes_TamañoLetra";
    /**
     * Full path of the database copy in the files folder, set by CopiarBD_Asset.
     */
    public static String NombreBD_Examinando;
    public static String NombreBD_Examinando_pruebas;

    /**
     * True while the list shows favourites. Removing a favourite reloads the favourites list only
     * while this is set.
     */
    private boolean m_ModoFavoritos=false;
    /**
     * Search term to highlight. It is non-empty only after a text search that found entries;
     * Inicializar_Busqueda clears it before any other list is shown.
     */
    private String m_TextoBusqueda="";
    /**
     * Panel holding the book buttons. It swaps visibility with rvExaminando, so only one of the
     * two is on screen.
     */
    private ScrollView lyLibros;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The super call must come first so the activity is set up before the layout is inflated.
        super.onCreate(savedInstanceState);

        // All setup runs in one try block. An exception at any step is reported, the remaining
        // steps are skipped and the fields they would set stay null.
        try {
            setContentView(R.layout.activity_main);
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            setSupportActionBar(toolbar);

            FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
            fab.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The floating button toggles between the book panel and the list.
                    OcultarMostrar_LayoutLibros();
                }
            });

            // This must come after setContentView, because every button lookup depends on the
            // inflated layout.
            InicializacionUI();
            m_NombresLibros = getResources().getStringArray(R.array.libros);

            rvExaminando = (RecyclerView) findViewById(R.id.rvListaGenerica);
            rvExaminando.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            rvExaminando.setItemAnimator(new DefaultItemAnimator());
            // The chapter spinner drives scrolling through onItemSelected. It stays hidden until a
            // book search fills it.
            spCapitulos = (Spinner) findViewById(R.id.spCapitulos);
            spCapitulos.setOnItemSelectedListener(this);
            spCapitulos.setVisibility(View.GONE);
            lyLibros= (ScrollView)findViewById(R.id.lyLibros);
            // The book panel is shown on start. The list's visibility is left alone here, and the
            // first search in onResume hides the panel again.
            lyLibros.setVisibility(View.VISIBLE);


            // The welcome screen is started on top of this one. Setup below still runs, so the
            // main screen is ready underneath it.
            if (WelcomeHelper.isWelcomeRequired(this)) {
                Intent intent=new Intent(this,WelcomeActivity.class);
                startActivity(intent);
                overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
            }

            // The database copy runs after the views are set up. onResume, which queries entries,
            // follows onCreate in the activity lifecycle.
            CopiarBD_Asset();

        }catch(Exception e){
            FirebaseCrash.report(new Exception(this.getLocalClassName() + ":onCreate. Error: " + e.getMessage()));
        }
    }
    /**
     * Finds each book button and registers the activity as its click listener. onClick reads the
     * clicked view's tag as the book number, so each button in the layout needs a tag holding a
     * number that starts at 1.
     */
    private void InicializacionUI() {
        btnGe=(Button)findViewById(R.id.btnGe);
        btnEx=(Button)findViewById(R.id.btnEx);
        btnLe=(Button)findViewById(R.id.btnLe);
        btnNu=(Button)findViewById(R.id.btnNu);
        btnDt=(Button)findViewById(R.id.btnDt);
        btnJos=(Button)findViewById(R.id.btnJos);
        btnJue=(Button)findViewById(R.id.btnJue);
        btnRut=(Button)findViewById(R.id.btnRut);
        btn1Sa=(Button)findViewById(R.id.btn1Sa);
        btn2Sa=(Button)findViewById(R.id.btn2Sa);
        btn1Re=(Button)findViewById(R.id.btn1Re);
        btn2Re=(Button)findViewById(R.id.btn2Re);
        btn1Cr=(Button)findViewById(R.id.btn1Cr);
        btn2Cr=(Button)findViewById(R.id.btn2Cr);
        btnEsd=(Button)findViewById(R.id.btnEsd);
        btnNe=(Button)findViewById(R.id.btnNe);
        btnEst=(Button)findViewById(R.id.btnEst);
        btnJob=(Button)findViewById(R.id.btnJob);
        btnSl=(Button)findViewById(R.id.btnSl);
        btnPr=(Button)findViewById(R.id.btnPr);
        btnEc=(Button)findViewById(R.id.btnEc);
        btnCan=(Button)findViewById(R.id.btnCan);
        btnIsa=(Button)findViewById(R.id.btnIsa);
        btnJer=(Button)findViewById(R.id.btnJer);
        btnLam=(Button)findViewById(R.id.btnLam);
        btnEze=(Button)findViewById(R.id.btnEze);
        btnDa=(Button)findViewById(R.id.btnDa);
        btnOs=(Button)findViewById(R.id.btnOs);
        btnJoe=(Button)findViewById(R.id.btnJoe);
        btnAm=(Button)findViewById(R.id.btnAm);
        btnAbd=(Button)findViewById(R.id.btnAbd);
        btnJon=(Button)findViewById(R.id.btnJon);
        btnMiq=(Button)findViewById(R.id.btnMiq);
        btnNa=(Button)findViewById(R.id.btnNa);
        btnHab=(Button)findViewById(R.id.btnHab);
        btnSof=(Button)findViewById(R.id.btnSof);
        btnAg=(Button)findViewById(R.id.btnAg);
        btnZac=(Button)findViewById(R.id.btnZac);
        btnMal=(Button)findViewById(R.id.btnMal);
        btnGe.setOnClickListener(this);
        btnEx.setOnClickListener(this);
        btnLe.setOnClickListener(this);
        btnNu.setOnClickListener(this);
        btnDt.setOnClickListener(this);
        btnJos.setOnClickListener(this);
        btnJue.setOnClickListener(this);
        btnRut.setOnClickListener(this);
        btn1Sa.setOnClickListener(this);
        btn2Sa.setOnClickListener(this);
        btn1Re.setOnClickListener(this);
        btn2Re.setOnClickListener(this);
        btn1Cr.setOnClickListener(this);
        btn2Cr.setOnClickListener(this);
        btnEsd.setOnClickListener(this);
        btnNe.setOnClickListener(this);
        btnEst.setOnClickListener(this);
        btnJob.setOnClickListener(this);
        btnSl.setOnClickListener(this);
        btnPr.setOnClickListener(this);
        btnEc.setOnClickListener(this);
        btnCan.setOnClickListener(this);
        btnIsa.setOnClickListener(this);
        btnJer.setOnClickListener(this);
        btnLam.setOnClickListener(this);
        btnEze.setOnClickListener(this);
        btnDa.setOnClickListener(this);
        btnOs.setOnClickListener(this);
        btnJoe.setOnClickListener(this);
        btnAm.setOnClickListener(this);
        btnAbd.setOnClickListener(this);
        btnJon.setOnClickListener(this);
        btnMiq.setOnClickListener(this);
        btnNa.setOnClickListener(this);
        btnHab.setOnClickListener(this);
        btnSof.setOnClickListener(this);
        btnAg.setOnClickListener(this);
        btnZac.setOnClickListener(this);
        btnMal.setOnClickListener(this);

        btnMt=(Button)findViewById(R.id.btnMt);
        btnMr=(Button)findViewById(R.id.btnMr);
        btnLu=(Button)findViewById(R.id.btnLu);
        btnJn=(Button)findViewById(R.id.btnJn);
        btnHch=(Button)findViewById(R.id.btnHch);
        btnRo=(Button)findViewById(R.id.btnRo);
        btn1Co=(Button)findViewById(R.id.btn1Co);
        btn2Co=(Button)findViewById(R.id.btn2Co);
        btnGal=(Button)findViewById(R.id.btnGal);
        btnEf=(Button)findViewById(R.id.btnEf);
        btnFlp=(Button)findViewById(R.id.btnFlp);
        btnCol=(Button)findViewById(R.id.btnCol);
        btn1Te=(Button)findViewById(R.id.btn1Te);
        btn2Te=(Button)findViewById(R.id.btn2Te);
        btn1Ti=(Button)findViewById(R.id.btn1Ti);
        btn2Ti=(Button)findViewById(R.id.btn2Ti);
        btnTit=(Button)findViewById(R.id.btnTit);
        btnFlm=(Button)findViewById(R.id.btnFlm);
        btnHeb=(Button)findViewById(R.id.btnHeb);
        btnSnt=(Button)findViewById(R.id.btnSnt);
        btn1Pe=(Button)findViewById(R.id.btn1Pe);
        btn2Pe=(Button)findViewById(R.id.btn2Pe);
        btn1Jn=(Button)findViewById(R.id.btn1Jn);
        btn2Jn=(Button)findViewById(R.id.btn2Jn);
        btn3Jn=(Button)findViewById(R.id.btn3Jn);
        btnJud=(Button)findViewById(R.id.btnJud);
        btnRev=(Button)findViewById(R.id.btnRev);
        btnMt.setOnClickListener(this);
        btnMr.setOnClickListener(this);
        btnLu.setOnClickListener(this);
        btnJn.setOnClickListener(this);
        btnHch.setOnClickListener(this);
        btnRo.setOnClickListener(this);
        btn1Co.setOnClickListener(this);
        btn2Co.setOnClickListener(this);
        btnGal.setOnClickListener(this);
        btnEf.setOnClickListener(this);
        btnFlp.setOnClickListener(this);
        btnCol.setOnClickListener(this);
        btn1Te.setOnClickListener(this);
        btn2Te.setOnClickListener(this);
        btn1Ti.setOnClickListener(this);
        btn2Ti.setOnClickListener(this);
        btnTit.setOnClickListener(this);
        btnFlm.setOnClickListener(this);
        btnHeb.setOnClickListener(this);
        btnSnt.setOnClickListener(this);
        btn1Pe.setOnClickListener(this);
        btn2Pe.setOnClickListener(this);
        btn1Jn.setOnClickListener(this);
        btn2Jn.setOnClickListener(this);
        btn3Jn.setOnClickListener(this);
        btnJud.setOnClickListener(this);
        btnRev.setOnClickListener(this);
    }
    /**
     * Book button fields, used only to register click listeners in InicializacionUI.
     */
    private Button btnGe,btnEx,btnLe,btnNu,btnDt,btnJos,btnJue,btnRut,btn1Sa,btn2Sa,btn1Re,btn2Re,btn1Cr,btn2Cr,btnEsd,
            btnNe,btnEst,btnJob,btnSl,btnPr,btnEc,btnCan,btnIsa,btnJer,btnLam,btnEze,btnDa,btnOs,btnJoe,btnAm,btnAbd,btnJon,
            btnMiq,btnNa,btnHab,btnSof,btnAg,btnZac,btnMal;

    private Button btnMt,btnMr,btnLu,btnJn,btnHch,btnRo,btn1Co,btn2Co,btnGal,btnEf,btnFlp,btnCol,btn1Te,btn2Te,btn1Ti,
                    btn2Ti,btnTit,btnFlm,btnHeb,btnSnt,btn1Pe,btn2Pe,btn1Jn,btn2Jn,btn3Jn,btnJud,btnRev;

    /**
     * Copies the bundled database into the files folder only when the file is missing, so an
     * existing copy is never overwritten. If the copy throws, the path assignment is skipped and
     * NombreBD_Examinando keeps its earlier value.
     */
    private void CopiarBD_Asset() {
        try {
            // Copiar la base de datos directamente del Folder "Assets" a la carpeta de archivos de la aplicación
            File fbd1=new File(getFilesDir() + "/examinando2018_106.db");
            if (!fbd1.exists()){Utilidades.copyAssetFileTo(this, fbd1,"examinando2018_106.db");}
            NombreBD_Examinando = getFilesDir() + "/examinando2018_106.db";
        } catch (Exception e) {
            FirebaseCrash.report(new Exception(this.getLocalClassName()  + ":CopiarBD_Asset. Error: " + e.getMessage()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // getIntent returns the intent that started the activity. An activity launched with the
        // NOTIFICACION extra therefore shows today's entry on every resume, and the saved start
        // mode and font size are not read on that path.
        Bundle extra = getIntent().getExtras();
        if (extra != null && extra.containsKey("NOTIFICACION")) {
            // The date is passed as an eight-digit string of year, month and day in yyyyMMdd form,
            // which BuscarPorFecha later splits by position.
            BuscarPorFecha(Utilidades.getFechaHoy("yyyyMMdd"));
        }
        else
        {
            Aplicar_Ajustes();
        }
    }

    /**
     * Reads the font size and start mode, then loads the matching list. The stored mode is
     * compared with string resources in the current language. A stored value that matches none of
     * the four leaves the list unchanged.
     */
    private void Aplicar_Ajustes() {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            TamañoLetra = prefs.getInt(KEY_Ajustes_Letra, 17);

            // When no mode is saved, the default is the daily-text string, so the first branch
            // runs.
            String ModoInicio=prefs.getString(KEY_Ajustes_Inicio,getResources().getString(R.string.texto_diaro));
            if (ModoInicio.equals(getResources().getString(R.string.texto_diaro))) {
                BuscarPorFecha(Utilidades.getFechaHoy("yyyyMMdd"));
            }
            else if (ModoInicio.equals(getResources().getString(R.string.texto_al_azar))) {
                BuscarRandom(1);
            }
            else if (ModoInicio.equals(getResources().getString(R.string.favoritos))) {
                // The flag is set here, but BuscarFavoritos clears it in Inicializar_Busqueda and
                // then restores it from its argument.
                m_ModoFavoritos=true;
                BuscarFavoritos(m_ModoFavoritos);
            }
            else if (ModoInicio.equals(getResources().getString(R.string.todas_las_perlas))) {
                // With an empty query, BuscarPorTexto titles the list with its count and sets no
                // highlight.
                BuscarPorTexto("");
            }
        }catch(Exception e){
            FirebaseCrash.report(new Exception(this.getLocalClassName() + ":Aplicar_Ajustes. Error: " + e.getMessage()));
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        // The SearchView lives in the action item. Registering the activity here routes submitted
        // queries to BuscarPorTexto.
        MenuItem menuSearch = menu.findItem(R.id.action_search);
        mSearchView = (SearchView) MenuItemCompat.getActionView(menuSearch);
        mSearchView.setOnQueryTextListener(this);
        return true;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // Returning false leaves typing to the SearchView's default handling, so the list changes
        // only on submit.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String word) {
        // Runs a full search on submit. Returning false lets the SearchView do its default submit
        // handling as well.
        BuscarPorTexto(word);
        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.mnu_favoritos) {
            // This is a toggle: a second tap calls BuscarFavoritos(false) and the title switches
            // from the favourites label to a plain count.
            m_ModoFavoritos=!m_ModoFavoritos;
            BuscarFavoritos(m_ModoFavoritos);
            return true;
        }else if (id==R.id.mnu_MostrarTodo){
            // Showing everything leaves favourites mode first. BuscarPorTexto also clears the flag
            // once it finds entries.
            m_ModoFavoritos=false;
            BuscarPorTexto("");
            return true;
        }else if (id==R.id.mnu_TextoDiario){
            BuscarPorFecha(Utilidades.getFechaHoy("yyyyMMdd"));
            return true;
        }else if (id==R.id.mnu_TextoDiaX){
            // The picked date is handled by onDateSet, which this activity implements.
            DatePickerFragment dialog=new DatePickerFragment();
            dialog.show(getFragmentManager(), "dialog");
            return true;
        }
        else if (id==R.id.mnu_AlAzar){
            BuscarRandom(1);
            return true;
        }
        else if(id==R.id.mnu_ajustes){
            Intent intent=new Intent(this,AjustesActivity.class);
            startActivity(intent);
            return true;
        }else if (id==R.id.mnu_aplicacion) {
            Intent intent = new Intent(this, ChooserActivity.class);
            startActivity(intent);
            return true;
        }
        // Any other item, including the home button, gets the default handling.
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        // Builds the yyyyMMdd key that BuscarPorFecha expects. DatePicker months are zero-based,
        // so 1 is added, and one-digit parts are padded: month index 8 becomes "9" and then "09",
        // while day 12 stays "12".
        String año=String.valueOf(year);
        String mes=String.valueOf(month+1);
        if (mes.length()== 1){mes="0"+ mes;}
        String dia=String.valueOf(day);
        if (dia.length()== 1){dia="0"+ dia;}

        BuscarPorFecha(año + mes + dia);
    }

    @Override
    public void onClick(View v) {
        // The tag must be set on every registered button; it carries the book number that
        // BuscarPorLibro parses.
        BuscarPorLibro(v.getTag().toString());
    }

    /**
     * Resets the state left by the previous list: favourites mode off, no highlight term, and the
     * spinner hidden. Only a book search shows the spinner again.
     */
    private void Inicializar_Busqueda() {
        m_ModoFavoritos=false;
        m_TextoBusqueda="";
        spCapitulos.setVisibility(View.GONE);
    }

    /**
     * Shows all entries of one book and fills the chapter spinner. A non-numeric id throws before
     * the query; an id beyond the names array throws at the title after the list is already shown.
     * Both are reported.
     */
    private void BuscarPorLibro(String idLibro){
        try {
            Inicializar_Busqueda();
            Ocultar_LayoutLibros();
            // The book number is one-based: "1" maps to index 0 of m_NombresLibros.
            int nLibro= Integer.parseInt(idLibro)-1;
            alExaminando = Examinando.LeerBD_PorLibro(this, idLibro);
            recycleViewAdapter = new ListaRecycleViewAdapter(alExaminando);
            rvExaminando.setAdapter(recycleViewAdapter);

            // Chapter positions are built from the same list given to the adapter, so each
            // position is a valid adapter position for scrolling.
            alCapitulos = Capitulos.Leer_Posiciones(alExaminando);
            // Once the spinner gets an adapter, it reports its initial selection through
            // onItemSelected, which scrolls to the first chapter.
            MostrarCapitulos(alCapitulos);

            getSupportActionBar().setTitle(m_NombresLibros[nLibro]);
            getSupportActionBar().setSubtitle(alExaminando.size() + " " + getString(R.string.perlas));

        }catch(Exception e) {
            FirebaseCrash.report(new Exception(this.getLocalClassName()  + ":BuscarPorLibro [idLibro=" + idLibro + "]. Error: " + e.getMessage()));
        }
    }

    /**
     * Makes one label per chapter, made of the localized word for chapter followed by its number,
     * in list order. Keeping this order is what lets onItemSelected use the spinner position as an
     * index into alCapitulos.
     */
    private void MostrarCapitulos(ArrayList<Capitulos> alCapitulos){
        try {
            ArrayList<String> alEtiquetas = new ArrayList<String>();

            for (Capitulos cap : alCapitulos) {
                alEtiquetas.add(getString(R.string.capitulo)+" " + cap.getCapitulo());
            }
            ArrayAdapter<String> adapter =
                    new ArrayAdapter<String>(
                            this,
                            R.layout.spinner_item,
                            alEtiquetas);

            adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
            spCapitulos.setAdapter(adapter);
            spCapitulos.setVisibility(View.VISIBLE);
        }catch(Exception e) {
            FirebaseCrash.report(new Exception(this.getLocalClassName()  + ":MostrarCapitulos. Error: " + e.getMessage()));
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
        if (rvExaminando!=null){
            // The spinner position indexes alCapitulos, and getPosicion gives the adapter position
            // of that chapter's first entry.
            rvExaminando.getLayoutManager().scrollToPosition(alCapitulos.get(pos).getPosicion());
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
        if (rvExaminando!=null){
            // With no selection, the list goes back to its first entry.
            rvExaminando.getLayoutManager().scrollToPosition(0);
        }
    }

    private void BuscarPorTexto(String TextoBusqueda){
        try {
            // The book panel is hidden even when the search finds nothing, so the previous list
            // shows again.
            Ocultar_LayoutLibros();

            ArrayList<Examinando> alTemp=Examinando.LeerBD_PorTexto(this, TextoBusqueda);
            // An empty result keeps the current list, its adapter and its mode on screen and only
            // shows a toast.
            if (alTemp.size()>0) {
                Inicializar_Busqueda();
                // Inicializar_Busqueda has just cleared the term. It is set again only for a
                // non-empty query, so the list that shows everything has no highlight.
                if (!TextoBusqueda.isEmpty()){m_TextoBusqueda=TextoBusqueda;}
                alExaminando=alTemp;
                recycleViewAdapter = new ListaRecycleViewAdapter(alExaminando);
                rvExaminando.setAdapter(recycleViewAdapter);
                // Without a query, the title shows the count. With a query, the title shows the
                // query and the subtitle shows the count.
                if (TextoBusqueda.isEmpty()) {
                    getSupportActionBar().setTitle(alExaminando.size() + " " + getString(R.string.perlas));
                    getSupportActionBar().setSubtitle("");
                }else {
                    getSupportActionBar().setTitle(TextoBusqueda);
                    getSupportActionBar().setSubtitle(alExaminando.size() + " " + getString(R.string.perlas));
                }
            }else{
                Toast.makeText(this,"No encontrado",Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            FirebaseCrash.report(new Exception(this.getLocalClassName()  + ":BuscarPorTexto [TextoBusqueda=" + TextoBusqueda + "]. Error: " + e.getMessage()));
        }
    }

    /**
     * Shows the entries whose date key equals Dia, which must be in yyyyMMdd form. The reset runs
     * only after a hit, so a miss keeps the current list and its mode. A Dia shorter than eight
     * characters throws at the substring calls after the new list is set, and the error is
     * reported.
     */
    private void BuscarPorFecha(String Dia){
        try {
            Ocultar_LayoutLibros();
            ArrayList<Examinando> alTemp=Examinando.LeerBD_PorFecha(this, Dia);
            if (alTemp.size()>0) {
                Inicializar_Busqueda();
                alExaminando=alTemp;
                recycleViewAdapter = new ListaRecycleViewAdapter(alExaminando);
                rvExaminando.setAdapter(recycleViewAdapter);

                // Reorders the key by position into day/month/year: characters 6 to 8 give the
                // day, 4 to 6 the month and 0 to 4 the year, so "YYYYMMDD" becomes "DD/MM/YYYY".
                String Fecha = String.format("%s/%s/%s", Dia.substring(6, 8), Dia.substring(4, 6), Dia.substring(0, 4));
                getSupportActionBar().setTitle("Texto del dia ");
                getSupportActionBar().setSubtitle(Fecha);
            }else{
                Toast.makeText(this,"No encontrado",Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            FirebaseCrash.report(new Exception(this.getLocalClassName()  + ":BuscarPorFecha [Dia=" + Dia  + "]. Error: " + e.getMessage()));
        }
    }

    /**
     * Shows Limit entries picked by LeerBD_Random. Unlike the date search, the state reset runs
     * before the query, so a miss still clears favourites mode and the highlight while the old
     * list stays visible.
     */
    private void BuscarRandom(int Limit){
        try {
            String Fecha = "";
            Inicializar_Busqueda();
            Ocultar_LayoutLibros();
            ArrayList<Examinando> alTemp=Examinando.LeerBD_Random(this, Limit);
            if (alTemp.size()>0) {
                alExaminando=alTemp;
                recycleViewAdapter = new ListaRecycleViewAdapter(alExaminando);
                rvExaminando.setAdapter(recycleViewAdapter);

                // The date is reformatted only when its key has exactly eight characters.
                // Otherwise the subtitle is set to an empty string.
                if (alExaminando.get(0).getFecha().length() == 8) {
                    Fecha = String.format("%s/%s/%s", alExaminando.get(0).getFecha().substring(6, 8), alExaminando.get(0).getFecha().substring(4, 6), alExaminando.get(0).getFecha().substring(0, 4));
                }
                getSupportActionBar().setTitle("Texto del dia ");
                getSupportActionBar().setSubtitle(Fecha);
            }else{
                Toast.makeText(this,"No encontrado",Toast.LENGTH_SHORT).show();
            }
        }catch(Exception e){
            FirebaseCrash.report(new Exception(this.getLocalClassName()  + ":BuscarRandom. Error: " + e.getMessage()));
        }
    }

    /**
     * Loads the list for the given favourite state and sets the flag from the argument after the
     * reset. The title reads as the favourites label with a count when true, and as a bare count
     * when false.
     */
    private void BuscarFavoritos(boolean esFavorito){
        try {
            Inicializar_Busqueda();
            Ocultar_LayoutLibros();
            m_ModoFavoritos = esFavorito;
            alExaminando = Examinando.LeerBD_Favoritos(this, esFavorito);
            recycleViewAdapter = new ListaRecycleViewAdapter(alExaminando);
            rvExaminando.setAdapter(recycleViewAdapter);
            if (esFavorito) {
                getSupportActionBar().setTitle(getResources().getString(R.string.favoritas));
                getSupportActionBar().setSubtitle(alExaminando.size() + " " + getString(R.string.perlas));
            } else {
                getSupportActionBar().setTitle(alExaminando.size() + " " + getString(R.string.perlas));
                getSupportActionBar().setSubtitle("");
            }
            // An empty result turns favourites mode off, shows the notice dialog and falls back to
            // today's entry. If that date search also finds nothing, the empty list and the titles
            // set above stay and a toast is added.
            if (alExaminando.size() == 0) {
                m_ModoFavoritos = false;
                msgNoHayFavoritos();
                BuscarPorFecha(Utilidades.getFechaHoy("yyyyMMdd"));
            }
        }catch(Exception e){
            FirebaseCrash.report(new Exception(this.getLocalClassName()  + ":BuscarFavoritos [esFavorito=" + esFavorito + "]. Error: " + e.getMessage()));
        }
    }

    /**
     * Shows the layout alert_favoritos in a dialog whose only button dismisses it.
     */
    public void msgNoHayFavoritos(){
        try {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            View view = getLayoutInflater().inflate(R.layout.alert_favoritos, null);
            alertDialog.setView(view);

            alertDialog.setPositiveButton(getResources().getString(R.string.aceptar), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            alertDialog.create().show();
        }catch(Exception e){
            FirebaseCrash.report(new Exception(this.getLocalClassName()  + ":msgNoHayFavoritos. Error: " + e.getMessage()));
        }
    }

    /**
     * Swaps the panel and the list. Opening the panel turns favourites mode off, so a later
     * favourite removal will not reload the list. Closing it shows the existing list again without
     * a new query.
     */
    private void OcultarMostrar_LayoutLibros() {
        if (lyLibros.getVisibility()!=View.VISIBLE) {
            m_ModoFavoritos=false;
            lyLibros.setVisibility(View.VISIBLE);
            rvExaminando.setVisibility(View.GONE);
        }
        else {
            lyLibros.setVisibility(View.GONE);
            rvExaminando.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Every search calls this so its results are visible even if the book panel was open.
     */
    private void Ocultar_LayoutLibros() {
        lyLibros.setVisibility(View.GONE);
        rvExaminando.setVisibility(View.VISIBLE);
    }

    /**
     * Binds the list passed in. Its own click handler is set on each card, but the favourite and
     * menu handlers in ListaViewHolder read the activity's alExaminando by adapter position, not
     * this field.
     */
    public class ListaRecycleViewAdapter extends RecyclerView.Adapter<MainActivity.ListaViewHolder> implements View.OnClickListener {
        private  ArrayList<Examinando>  alLista;

        public ListaRecycleViewAdapter(ArrayList<Examinando> alLista){
            this.alLista = alLista;
        }
        @Override
        public MainActivity.ListaViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because the RecyclerView attaches item views itself; parent is
            // still passed so the card's layout params resolve.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.cardview_examinando, parent, false);
            itemView.setOnClickListener(this);
            return new MainActivity.ListaViewHolder(itemView);
        }
        @Override
        public void onBindViewHolder(MainActivity.ListaViewHolder holder, int position) {
            // The position comes from the RecyclerView and is within 0 to getItemCount minus 1 for
            // this list.
            Examinando elemento = alLista.get(position);
            holder.bindLista(elemento);
        }

        @Override
        public int getItemCount() {
            return alLista.size();
        }

        @Override
        public void onClick(View view) {
        }
    }

    /**
     * Holds one card. Its handlers read and change the activity's list and flags, and can start a
     * new search.
     */
    public class ListaViewHolder extends RecyclerView.ViewHolder implements  View.OnClickListener, Filterable{
        private RelativeLayout rlCabecera;
        private Toolbar toolbarCard;
        private ImageView ivImagen;
        private TextView tvTexto, tvComentario,tvComentarioAmpliado;
        private ImageButton ibAccion,ibFavoritos,ibVerAmpliado;
        /**
         * Set on each bind. The click and menu handlers find their entry by adapter position in
         * alExaminando instead.
         */
        private Examinando elementos;

        public ListaViewHolder(View itemView) {
            super(itemView);
            rlCabecera=(RelativeLayout)itemView.findViewById(R.id.rlCabecera);
            ivImagen=(ImageView) itemView.findViewById(R.id.ivImagen);
            tvTexto=(TextView) itemView.findViewById(R.id.tvTextoBiblico);
            tvComentario=(TextView) itemView.findViewById(R.id.tvComentario);
            tvComentarioAmpliado=(TextView) itemView.findViewById(R.id.tvComentarioAmpliado);

            ibAccion=(ImageButton) itemView.findViewById(R.id.ibAccion);
            ibFavoritos=(ImageButton) itemView.findViewById(R.id.ibFavoritos);
            ibVerAmpliado=(ImageButton)itemView.findViewById(R.id.ibVerAmpliado);
            // Expands or collapses the longer comment and swaps the button icon to match. The
            // state belongs to the view, and bindLista sets the text but not this visibility.
            ibVerAmpliado.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (tvComentarioAmpliado.getVisibility()==View.GONE) {
                        tvComentarioAmpliado.setVisibility(View.VISIBLE);
                        ibVerAmpliado.setImageResource(R.drawable.ic_action_plegar_holo);
                    }else{
                        tvComentarioAmpliado.setVisibility(View.GONE);
                        ibVerAmpliado.setImageResource(R.drawable.ic_action_desplegar_holo);
                    }
                }
            });

            toolbarCard=(Toolbar)itemView.findViewById(R.id.toolbarCard);

            // The card menu is inflated once per holder, not on each bind, so recycled cards keep
            // a single set of items.
            toolbarCard.inflateMenu(R.menu.card_menu);
            toolbarCard.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.card_mnuFavorito:
                            try {
                                int Position = getAdapterPosition();
                                // getAdapterPosition returns NO_POSITION while the holder has no
                                // bound position, so every access to alExaminando is skipped then.
                                // The item is looked up in the activity's alExaminando, which
                                // matches the adapter's list because each search assigns both
                                // together.
                                if ((Position != RecyclerView.NO_POSITION) && (alExaminando.get(Position).getFavorito().equals("1"))) { //Es favoritos y se quita
                                    // The entry is stored by its date, which serves as its key.
                                    // The in-memory flag and the header background are then
                                    // updated so the card matches without a reload.
                                    Examinando.Marcar_Favorito(MainActivity.this, alExaminando.get(Position).getFecha(), "0");
                                    alExaminando.get(Position).setFavorito("0");
                                    rlCabecera.setBackgroundResource(R.drawable.fondo_normal);

                                    Snackbar.make(itemView, R.string.quitado_favoritos, Snackbar.LENGTH_SHORT)
                                            .setAction("Action", null).show();
                                    // In favourites mode, the list is reloaded so the removed
                                    // entry disappears. If it was the last one, BuscarFavoritos
                                    // falls back to today's entry.
                                    if (m_ModoFavoritos) {BuscarFavoritos(m_ModoFavoritos);}
                                }else if (Position != RecyclerView.NO_POSITION) {//  Se añade a favoritos
                                    Examinando.Marcar_Favorito(MainActivity.this,alExaminando.get(Position).getFecha(), "1");
                                    alExaminando.get(Position).setFavorito("1");
                                    rlCabecera.setBackgroundResource(R.drawable.fondo_favoritos);

                                    Snackbar.make(itemView, R.string.añadido_favoritos, Snackbar.LENGTH_SHORT)
                                            .setAction("Action", null).show();
                                }
                                // Returning true marks the menu click as handled.
                                return true;
                            }catch(Exception e){
                                FirebaseCrash.report(new Exception("MainActivity.ListaViewHolder:ListaViewHolder:card_mnuFavorito. Error: " + e.getMessage()));
                            }
                            return true;
                        case R.id.card_mnuCopiar: {
                            try {
                                // Copies the text and the comment, separated by a blank line, as
                                // plain text under the label "text".
                                int Pos = getAdapterPosition();
                                if (Pos != RecyclerView.NO_POSITION) {
                                    ClipData clip = ClipData.newPlainText("text", alExaminando.get(Pos).getTexto() + "\n\n" + alExaminando.get(Pos).getComentario());
                                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                                    clipboard.setPrimaryClip(clip);
                                    Toast.makeText(MainActivity.this, getResources().getString(R.string.perla_copiada), Toast.LENGTH_SHORT).show();
                                    return true;
                                }
                            }catch(Exception e){
                                FirebaseCrash.report(new Exception("MainActivity.ListaViewHolder:ListaViewHolder:card_mnuCopiar. Error: " + e.getMessage()));
                            }
                        }
                        // Sin posición válida o con error al copiar se continúa con el envío
                        case R.id.card_mnuCompartir: {
                            try {
                                // The share branch does not check for NO_POSITION. An index of -1
                                // makes get throw, and the exception is reported.
                                int Pos = getAdapterPosition();
                                // The shared message has four blocks separated by blank lines: a
                                // header with the app name, the text, the comment and the
                                // compartir_msg_3 string.
                                String Envio = "Envidado desde " + getResources().getString(R.string.app_name) + "\n\n" + alExaminando.get(Pos).getTexto() + "\n\n" + alExaminando.get(Pos).getComentario() + "\n\n" + (getString(R.string.compartir_msg_3));
                                Intent shareIntent = new Intent();
                                shareIntent.setAction(Intent.ACTION_SEND);
                                shareIntent.putExtra(Intent.EXTRA_TEXT, Envio);
                                shareIntent.setType("text/plain");
                                // The chooser lets the user pick the target app for the
                                // ACTION_SEND text intent.
                                startActivity(Intent.createChooser(shareIntent, getString(R.string.enviar_perla)));
                            }catch(Exception e){
                                FirebaseCrash.report(new Exception("MainActivity.ListaViewHolder:ListaViewHolder:card_mnuCompartir. Error: " + e.getMessage()));
                            }
                        }
                        return true;
                        // Unknown items are also reported as handled.
                        default:return true;
                    }
                }
            });
        }

        /**
         * Fills a card from one entry. Plain text is set first and is replaced by a highlighted
         * copy only when the search term occurs in it, so a recycled card never keeps the
         * highlight of an earlier entry.
         */
        public void bindLista(Examinando examinando){
            int Finp=0,inp=0;
            try {
                elementos=examinando;
                tvTexto.setText(examinando.getTexto());
                tvTexto.setTextSize(TamañoLetra + 1);
                tvComentario.setText(examinando.getComentario());
                tvComentario.setTextSize(TamañoLetra);

                // Comentario Ampliado
                tvComentarioAmpliado.setText(examinando.getComentarioAmpliado());
                tvComentarioAmpliado.setTextSize(TamañoLetra);
                // The expand button is shown only when a non-null, non-empty longer comment
                // exists.
                ibVerAmpliado.setVisibility(View.GONE);if (examinando.getComentarioAmpliado() != null&&!examinando.getComentarioAmpliado().isEmpty()){ibVerAmpliado.setVisibility(View.VISIBLE);}

                // The holder itself handles these clicks. onClick acts only on ibFavoritos, so a
                // tap on ibAccion matches no case.
                ibAccion.setOnClickListener(this);
                ibFavoritos.setOnClickListener(this);

                // Si hay palabras que destacar.
                if (!m_TextoBusqueda.isEmpty()) {
                    // Pintar el Resaltado en el Texto Biblico
                    if (examinando.getTexto().toLowerCase().contains(m_TextoBusqueda.toLowerCase())){
                        // Highlights every non-overlapping, case-insensitive match. For the text
                        // "Amor y amor" and the term "amor", indexOf from 0 finds 0 and spans 0 to
                        // 4; searching on from 4 finds 7 and spans 7 to 11; searching from 11
                        // returns -1 and ends the loop.
                        Finp = 0;inp=0;
                        SpannableString content_=new SpannableString(examinando.getTexto());
                        do {
                            inp = examinando.getTexto().toLowerCase().indexOf(m_TextoBusqueda.toLowerCase(),Finp);
                            if (inp >-1){
                                Finp=inp+ m_TextoBusqueda.length();
                                content_.setSpan(new BackgroundColorSpan(Color.LTGRAY), inp,Finp, 0);
                            }
                        }while(inp >-1);
                        tvTexto.setText(content_);
                    }
                    // Pintar el Resaltado en el comentario
                    if (examinando.getComentario().toLowerCase().contains(m_TextoBusqueda.toLowerCase())){
                        // Same loop as for the text, run on the comment with its own start and end
                        // positions reset to 0.
                        Finp = 0;inp=0;
                        SpannableString content_coment=new SpannableString(examinando.getComentario());
                        do {
                            inp = examinando.getComentario().toLowerCase().indexOf(m_TextoBusqueda.toLowerCase(),Finp);
                            if (inp >-1){
                                Finp=inp+ m_TextoBusqueda.length();
                                content_coment.setSpan(new BackgroundColorSpan(Color.LTGRAY), inp,Finp, 0);
                            }
                        }while(inp >-1);
                        tvComentario.setText(content_coment);
                    }
                }
                // Es favoritos.
                if ((examinando.getFavorito()!=null)&&(examinando.getFavorito().equals("1"))){
                    rlCabecera.setBackgroundResource(R.drawable.fondo_favoritos);
                }else{
                    rlCabecera.setBackgroundResource(R.drawable.fondo_normal);
                }
            }catch(Exception e){
                // The report includes the entry's date so the failing entry can be identified.
                FirebaseCrash.report(new Exception("MainActivity.ListaViewHolder:bindLista [Examinando.fecha=" + examinando.getFecha() + "]. Error: " + e.getMessage()));
            }
        }

        @Override
        public void onClick(View v) {
            // Only the favourite button has a case here; taps from other views fall through the
            // switch and do nothing.
            switch (v.getId()){
                case R.id.ibFavoritos:{
                    try {
                        int Position = getAdapterPosition();
                        // This follows the same rules as the card menu's favourite item: ignore
                        // NO_POSITION, store by date, update the item and header, and reload in
                        // favourites mode.
                        if ((Position != RecyclerView.NO_POSITION) && (alExaminando.get(Position).getFavorito().equals("1"))) { //Es favoritos y se quita
                            Examinando.Marcar_Favorito(MainActivity.this, alExaminando.get(Position).getFecha(), "0");
                            alExaminando.get(Position).setFavorito("0");
                            rlCabecera.setBackgroundResource(R.drawable.fondo_normal);

                            Snackbar.make(itemView, R.string.quitado_favoritos, Snackbar.LENGTH_SHORT)
                                    .setAction("Action", null).show();
                            if (m_ModoFavoritos) {BuscarFavoritos(m_ModoFavoritos);}
                        }else if (Position != RecyclerView.NO_POSITION) {//  Se añade a favoritos
                            Examinando.Marcar_Favorito(MainActivity.this,alExaminando.get(Position).getFecha(), "1");
                            alExaminando.get(Position).setFavorito("1");
                            rlCabecera.setBackgroundResource(R.drawable.fondo_favoritos);

                            Snackbar.make(itemView, R.string.añadido_favoritos, Snackbar.LENGTH_SHORT)
                                    .setAction("Action", null).show();
                        }
                    }catch(Exception e){
                        FirebaseCrash.report(new Exception("MainActivity.ListaViewHolder:ListaViewHolder:card_mnuFavorito. Error: " + e.getMessage()));
                    }
                } break;
            }
        }
        @Override
        public Filter getFilter() {
            return null;
        }
    }
}
