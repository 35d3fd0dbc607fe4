/*
 * Shows one PDF whose address arrives in the calendarurl extra. RemotePDFViewPager downloads it
 * and reports back through the DownloadFile.Listener methods: onSuccess builds the page adapter
 * from the downloaded file and adds the pager to the visorpdf layout, onFailure shows an error
 * dialog, and onDestroy closes the adapter.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Utils;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import es.voghdev.pdfviewpager.library.adapter.PDFPagerAdapter;
import es.voghdev.pdfviewpager.library.remote.DownloadFile;

public class CalendarioDetalleActivity extends Activity implements DownloadFile.Listener {

    RemotePDFViewPager remotePDFViewPager;
    PDFPagerAdapter adapter;
    WebView wv;
    LinearLayout layout;
    String url;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendario_detalle);

        Bundle datos = this.getIntent().getExtras();

        // Without extras no download starts and the screen backs out at once.
        if(datos!=null) {
            url = datos.getString("calendarurl");

            layout = findViewById(R.id.visorpdf);
            remotePDFViewPager = new RemotePDFViewPager(this,url, this);



        }else{
            super.onBackPressed();
        }
    }


    public void atras(View v){
        onBackPressed();
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        adapter = new PDFPagerAdapter(this, destinationPath);
        remotePDFViewPager.setAdapter(adapter);
        // Width and height match the parent with weight 1, so the pager fills the space left in
        // visorpdf.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,1);
        layout.addView(remotePDFViewPager, layoutParams);
    }

    @Override
    public void onFailure(Exception e) {


        Utils.showDialogAndBack("Error",this.getString(R.string.errorgeneral),this);
    }

    @Override
    public void onProgressUpdate(int progress, int total) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter keeps the shown PDF open until it is closed.
        if (adapter != null) adapter.close();
    }
}
