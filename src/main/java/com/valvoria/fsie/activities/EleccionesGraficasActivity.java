/*
 * Shows a spinner of election chart documents fetched from the server and renders the chosen one
 * as a PDF inside the screen. onCreate sends the request and binds an empty spinner, and result()
 * replaces the list and binds it again. Each selection builds a RemotePDFViewPager that downloads
 * the file and calls back onSuccess or onFailure. onSuccess shows only the download matching the
 * current selection, swaps in a fresh PDFPagerAdapter and keeps its URL in urldestino so the
 * magnifier can open the full viewer.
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

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Documento;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

import java.util.ArrayList;

public class EleccionesGraficasActivity extends Activity implements AdapterView.OnItemSelectedListener, Serviceuser, DownloadFile.Listener {

    ArrayList<Documento> documentos;
    Spinner spinner;
    RemotePDFViewPager remotePDFViewPager;
    PDFPagerAdapter adapter;
    LinearLayout layout;
    WebView wv;
    ImageView lupa;
    /**
     * URL of the document last shown. It stays empty until a download succeeds, is set back to
     * empty when one fails, and is what visorPDF passes on.
     */
    String urldestino = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elecciones_graficas);

        spinner = findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        layout = findViewById(R.id.webview);
        lupa = findViewById(R.id.lupa);


        documentos = new ArrayList<>();

        // The activity is both the context and the Serviceuser that receives the reply in result()
        // or error().
        Servicioapp servicio = new Servicioapp(this, this, 1, true);
        servicio.getEleccionesGraficas();

        // Binds the still-empty list so the spinner has an adapter before the reply arrives;
        // result() binds again with the parsed documents.
        completarficha();
    }


    public void completarficha() {

        ArrayAdapter<Documento> spinnerArrayAdapter = new ArrayAdapter<Documento>(this, R.layout.spinner_item_main, documentos);
        spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerArrayAdapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        layout.removeAllViews();
        // Each selection starts a new pager whose download reports back to this activity. The
        // previous pager is dropped, which is why onSuccess checks the URL against the current
        // selection.
        remotePDFViewPager = new RemotePDFViewPager(this, documentos.get(position).url, this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void atras(View v) {
        super.onBackPressed();
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void result(String body, int codigo) {
        try {
            // If parsing throws, documentos keeps its earlier contents. After onCreate that is the
            // empty list, so the no-data dialog is shown.
            documentos = Documento.parseString(body);
        } catch (Exception e) {
        }
        if (documentos != null) {
            if (documentos.size() > 0) {
                completarficha();
            } else {
                Utils.showDialogAndBack(getString(R.string.error), getString(R.string.nohaydatos), this);
            }
        }
    }

    @Override
    public void error(String error, int codigo, Integer errorcodigo) {
        Utils.showDialogAndBack("Error", getString(R.string.errorgeneral), this);
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // A download of a document that is no longer the chosen one is dropped.
        if (!url.equals(documentos.get(spinner.getSelectedItemPosition()).url)) return;

        // Closes the previous document's adapter before replacing it, so only one PDF is held open
        // at a time.
        if (adapter != null) adapter.close();
        adapter = new PDFPagerAdapter(this, destinationPath);
        remotePDFViewPager.setAdapter(adapter);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT, 1.0f
        );

        lupa.setVisibility(View.VISIBLE);
        urldestino = url;
        // Clearing again removes anything still attached, so the layout holds only the new pager,
        // which weight 1 stretches to fill it.
        layout.removeAllViews();
        layout.addView(remotePDFViewPager, params);
    }

    @Override
    public void onFailure(Exception e) {
        Utils.showDialog("Error", getString(R.string.nosehaencontradoeldocumento), this);
        // With the URL cleared, visorPDF opens the viewer with an empty address instead of the
        // previous document's.
        urldestino = "";
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    public void visorPDF(View view) {
        Intent intent = new Intent(this, VisorPdf.class);
        intent.putExtra("calendarurl", urldestino);
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter keeps the shown PDF open until it is closed.
        if (adapter != null) adapter.close();
    }
}
