/*
 * Loads the list of election documents and shows the chosen PDF. The flow matches the agreement
 * detail screen, but without date filtering or a count label. onCreate requests the list, and
 * result fills the spinner. Each selection downloads its PDF through RemotePDFViewPager, and
 * onSuccess shows it if it still matches the selection. The magnifier then opens VisorPdf with the
 * last loaded URL.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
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

public class EleccionesDocumentosActivity extends Activity implements AdapterView.OnItemSelectedListener, Serviceuser, DownloadFile.Listener {

    ArrayList<Documento> documentos;
    RemotePDFViewPager remotePDFViewPager;
    PDFPagerAdapter adapter;
    WebView wv;
    LinearLayout layout;
    Spinner spinner;
    String urldestino="";
    ImageView lupa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elecciones_documentos);

        spinner = findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);

        layout = findViewById(R.id.webview);
        lupa = findViewById(R.id.lupa);

        Servicioapp servicioapp = new Servicioapp(this, this, 1, true);
        // The list is set before the request, so a reply that can't be parsed leaves it empty and
        // ends in the no-data dialog.
        documentos = new ArrayList<>();
        servicioapp.getEleccionesDocumentos();
    }

    public void completarficha() {
        ArrayAdapter<Documento> adapter = new ArrayAdapter<Documento>(this, R.layout.spinner_item_main, documentos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting the adapter selects the first document, which starts its download through
        // onItemSelected.
        spinner.setAdapter(adapter);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        layout.removeAllViews();
        // With no placeholder, the position indexes documentos directly; the old pager is removed
        // now, and the new one appears only in onSuccess.
        remotePDFViewPager = new RemotePDFViewPager(this, documentos.get(position).url, this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void result(String response, int code) {
        //procesar el resultado
        try {
            documentos = Documento.parseString(response);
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
    public void error(String response, int code, Integer statuscode) {
        Utils.showDialogAndBack("Error", getString(R.string.errorgeneral), this);
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // A download of a document that is no longer the chosen one is dropped.
        if (!url.equals(documentos.get(spinner.getSelectedItemPosition()).url)) return;
        // Closing the previous adapter releases the PDF it had open before the new one replaces
        // it.
        if (adapter != null) adapter.close();
        adapter = new PDFPagerAdapter(this, destinationPath);
        remotePDFViewPager.setAdapter(adapter);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        // The magnifier becomes visible only after a successful download, so visorPDF gets the URL
        // of a loaded file until a later failure resets it.
        lupa.setVisibility(View.VISIBLE);
        urldestino = url;
        // The pager is attached only once the file has downloaded, in place of any earlier one.
        layout.removeAllViews();
        layout.addView(remotePDFViewPager, params);
    }

    @Override
    public void onFailure(Exception e) {
        Utils.showDialog("Error", getString(R.string.nosehaencontradoeldocumento), this);
        // After a failure, visorPDF passes an empty URL.
        urldestino="";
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
