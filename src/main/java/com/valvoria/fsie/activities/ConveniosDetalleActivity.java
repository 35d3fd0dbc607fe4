/*
 * Lists the published PDFs of one agreement or regional accord and shows the chosen one. onCreate
 * reads the id, title and isAcuerdos flag from the intent and requests either agreements or
 * regulations under code 1. result parses the documents, drops expired ones and fills the spinner.
 * Each selection starts a download with RemotePDFViewPager, and onSuccess shows the file in a
 * PDFPagerAdapter only if it still matches the selection. The magnifier appears after a successful
 * download and opens VisorPdf with that file's URL.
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
import android.widget.TextView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Convenio;
import com.valvoria.fsie.classes.Documento;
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

public class ConveniosDetalleActivity extends Activity implements AdapterView.OnItemSelectedListener, Serviceuser, DownloadFile.Listener {

    Convenio convenio;
    RemotePDFViewPager remotePDFViewPager;
    PDFPagerAdapter adapter;
    WebView wv;
    LinearLayout layout;
    Spinner spinner;
    /**
     * The keys convenioid, nombreconvenio and isAcuerdos must match those set by
     * ConveniosMenuActivity.intentadetalle.
     */
    String convenioid;
    TextView nombre;
    String nombreconvenio;
    ImageView lupa;
    /**
     * URL of the last downloaded document; reset to empty on a failed download and passed on by
     * visorPDF.
     */
    String urldestino="";
    Boolean isAcuerdosAutonomicos;
    TextView spinner_label;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenios_detalle);

        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        spinner = findViewById(R.id.spinner);
        spinner.setOnItemSelectedListener(this);
        nombre = findViewById(R.id.nombreconvenio);
        layout = findViewById(R.id.webview);
        lupa = findViewById(R.id.lupa);
        spinner_label = findViewById(R.id.publicaciones_title);

        if (extras != null) {
            convenioid = extras.getString("convenioid");
            nombreconvenio = extras.getString("nombreconvenio");
            isAcuerdosAutonomicos = extras.getBoolean("isAcuerdos");
            nombre.setText(nombreconvenio);
        } else {
            super.onBackPressed();
        }

        // Both requests use code 1, and result parses their replies the same way.
        if (!isAcuerdosAutonomicos) {
            Servicioapp servicioapp = new Servicioapp(this, this, 1, true);
            servicioapp.getconveniosbyid(convenioid);
            convenio = new Convenio(convenioid, nombreconvenio, new ArrayList<Documento>());
        } else {
            Servicioapp servicioapp = new Servicioapp(this, this, 1, true);
            servicioapp.getnormativasbyid(convenioid);
        }

        // The file list starts empty; result replaces it once the documents are parsed.
        convenio = new Convenio(convenioid, nombreconvenio, new ArrayList<Documento>());
    }

    public void completarficha() {
        ArrayAdapter<Documento> adapter = new ArrayAdapter<Documento>(this, R.layout.spinner_item_main, convenio.archivos);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        // Setting the adapter selects the first document, which starts its download through
        // onItemSelected.
        spinner.setAdapter(adapter);
        // The label is singular for one document: 1 gives "1 publicación:", and 3 gives "3
        // publicaciones:".
        if (adapter.getCount()==1) {
            spinner_label.setText(adapter.getCount() + " publicación:");
        } else {
            spinner_label.setText(adapter.getCount() + " publicaciones:");
        }
    }

    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The old pager is removed at once; the new one is added only in onSuccess.
        layout.removeAllViews();
        // The position indexes convenio.archivos directly, because this spinner has no
        // placeholder.
        remotePDFViewPager = new RemotePDFViewPager(this, convenio.archivos.get(position).url, this);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void result(String response, int code) {
        //procesar el resultado
        try {
            ArrayList<Documento> archivos = Documento.parseString(response);
            ArrayList<Documento> archivosaux = new ArrayList<>();
            // Solo se muestran los documentos sin fecha de fin o aún no caducados
            for (Documento documento: archivos){
                if (documento.fechaFinPublicacion.isEmpty()||documento.fechaFinPublicacion.equals("null")){
                    archivosaux.add(documento);
                }else{
                    // End dates are day-month-year with a four-digit year. The parsed date is
                    // midnight, so a document disappears from the start of its end day. An end
                    // date that can't be read (null) hides nothing.
                    SimpleDateFormat format = new SimpleDateFormat("dd-MM-yyyy");
                    Date fechafindocumento = format.parse(documento.fechaFinPublicacion, new ParsePosition(0));
                    if (fechafindocumento == null || !(new Date().after(fechafindocumento))){
                        archivosaux.add(documento);
                    }
                }

            }

            // If parsing throws, archivos keeps the empty list from onCreate, so the no-data
            // dialog follows.
            convenio.archivos = new ArrayList<Documento>(archivosaux);
        } catch (Exception e) {

        }
        if (convenio.archivos != null) {
            if (convenio.archivos.size() > 0) {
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
        if (!url.equals(convenio.archivos.get(spinner.getSelectedItemPosition()).url)) return;
        // Closing the previous adapter before replacing it releases the PDF it had open.
        if (adapter != null) adapter.close();
        adapter = new PDFPagerAdapter(this, destinationPath);
        remotePDFViewPager.setAdapter(adapter);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
        layout.removeAllViews();
        layout.addView(remotePDFViewPager, params);
        // The magnifier stays hidden until a document has loaded, so visorPDF is first offered
        // with a downloaded URL.
        lupa.setVisibility(View.VISIBLE);
        urldestino = url;
    }

    @Override
    public void onFailure(Exception e) {
        Utils.showDialog("Error", getString(R.string.nosehaencontradoeldocumento), this);
        // After a failure, visorPDF passes an empty URL.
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
