/*
 * Shows one regulation category as a spinner of its documents, with the chosen document as PDF
 * pages. onCreate reads the id and title from the extras and requests the documents. result()
 * drops those whose publication has ended and fills the spinner through completarficha(). Choosing
 * an item starts a download, and onSuccess then shows it in a RemotePDFViewPager inside layout.
 * The adapter field owns the open PDF and is closed when replaced or in onDestroy. visorPDF()
 * hands the last shown document's URL to VisorPdf.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Documento;
import com.valvoria.fsie.classes.Normativa;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NormativaDetalleActivity extends Activity implements AdapterView.OnItemSelectedListener, Serviceuser, DownloadFile.Listener {

    /**
     * Category id from the extras, sent with the request.
     */
    String normativaid;
    String nombrenormativa;
    /**
     * Set only when a download is shown, and reset to "" after a failure. visorPDF() passes
     * whatever it holds.
     */
    String urldestino = ""; //url del documento mostrado
    Spinner spinner;
    /**
     * The pager adapter for the shown PDF. completarficha() declares a local ArrayAdapter under
     * the same name, which does not touch this field.
     */
    PDFPagerAdapter adapter;
    TextView nombre, spinner_label;
    WebView wv;
    Normativa normativa;
    LinearLayout layout;
    /**
     * Replaced on every spinner selection. onSuccess adds it to layout only after its download
     * finishes.
     */
    RemotePDFViewPager remotePDFViewPager;
    ImageView lupa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normativa_detalle);

        Bundle extras = getIntent().getExtras();
        spinner = findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        nombre = findViewById(R.id.nombrenormativa);
        layout = findViewById(R.id.webview);
        lupa=findViewById(R.id.lupa);
        spinner_label=findViewById(R.id.publicaciones_title);
        if (extras != null) {
            normativaid = extras.getString("normativaid");
            nombrenormativa = extras.getString("nombrenormativa");
            nombre.setText(nombrenormativa);
        } else {
            // Going back does not end onCreate. The lines below still run with normativaid null.
            super.onBackPressed();
        }
        Servicioapp servicioapp = new Servicioapp(this, this, 1, true);
        servicioapp.getnormativasbyid(normativaid);
        // Starts with an empty document list, which result() replaces. If parsing fails, it stays
        // empty and result() shows the no-data dialog.
        normativa = new Normativa(normativaid, nombrenormativa, new ArrayList<Documento>());
    }

    public void completarficha() {
        // The spinner shows each Documento through its toString().
        ArrayAdapter<Documento> adapter = new ArrayAdapter<Documento>(NormativaDetalleActivity.this, R.layout.spinner_item_main, normativa.archivos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);
        // Builds the count label: 1 gives "1 publicación:" and 3 gives "3 publicaciones:".
        // result() only calls this with at least one document.
        if(adapter.getCount()==1){
            spinner_label.setText(adapter.getCount()+" publicación:");
        } else {
            spinner_label.setText(adapter.getCount()+" publicaciones:");
        }
    }

    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // Setting the spinner adapter selects position 0, so the first document starts loading
        // without a tap. This activity is the download listener.
        remotePDFViewPager =new RemotePDFViewPager(this, normativa.archivos.get(position).url, this);
        // Clears the previous PDF while the new one loads.
        layout.removeAllViews();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void result(String value, int requestType) {
        try {
            ArrayList<Documento> itemsOriginales=Documento.parseString(value);
            ArrayList<Documento> itemsVisibles = new ArrayList<>();
            for (Documento item : itemsOriginales) {
                if (item.fechaFinPublicacion.isEmpty()||"null".equals(item.fechaFinPublicacion)) {
                    itemsVisibles.add(item);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    // Returns null rather than throwing when the text is not a dd-MM-yyyy date.
                    Date fecha = sdf.parse(item.fechaFinPublicacion, new ParsePosition(0));
                    Date now = new Date();
                    // The end date parses to midnight, so a document disappears as soon as its end
                    // day begins. An end date that can't be read (null) hides nothing.
                    if (fecha == null || !now.after(fecha)) itemsVisibles.add(item);
                }
            }
            // With two documents where one has ended, the spinner gets one item and the label
            // reads "1 publicación:".
            normativa.archivos = new ArrayList<>(itemsVisibles);
        } catch (Exception e) { }
        if (normativa.archivos != null) {
            if (normativa.archivos.size() > 0) {
                completarficha();
            } else {
                Utils.showDialogAndBack(getString(R.string.error), getString(R.string.nohaydatos), this);
            }
        }
    }
    @Override
    public void error(String message, int requestType, Integer errorCode) {
        Utils.showDialogAndBack("Error", getString(R.string.errorgeneral), this);
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // Called when a download finishes. The local file at destinationPath backs the pager. A
        // download of a document that is no longer the chosen one is dropped.
        if (!url.equals(normativa.archivos.get(spinner.getSelectedItemPosition()).url)) return;
        // Closes the previous PDF before its adapter is replaced.
        if (adapter != null) adapter.close();
        adapter = new PDFPagerAdapter(this, destinationPath);
        remotePDFViewPager.setAdapter(adapter);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
        layout.removeAllViews();
        // The magnifier only appears once a document is on screen.
        lupa.setVisibility(View.VISIBLE);
        urldestino = url;
        layout.addView(remotePDFViewPager, params);
    }

    @Override
    public void onFailure(Exception e) {
        Utils.showDialog("Error", getString(R.string.nosehaencontradoeldocumento), this);
        // Clearing the URL means visorPDF() will not open a document that failed to load.
        urldestino = "";
    }

    @Override
    public void onProgressUpdate(int progress, int total) {
    }

    public void visorPDF(View view) {
        Intent intent = new Intent(this, VisorPdf.class);
        // Uses the same "calendarurl" key as the other screens that open VisorPdf.
        intent.putExtra("calendarurl", urldestino);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // super.onDestroy() runs first, then the open PDF is closed.
        super.onDestroy();
        // The adapter keeps the shown PDF open until it is closed.
        if (adapter != null) adapter.close();
    }
}
