/*
 * Downloads and shows the PDF at the url in the "calendarurl" extra. onCreate creates a
 * RemotePDFViewPager with this activity as its listener. onSuccess builds a PDFPagerAdapter on the
 * downloaded file and adds the pager to the layout. onFailure shows a dialog and goes back, and
 * onDestroy closes the adapter if one was made.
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

public class VisorPdf extends Activity implements DownloadFile.Listener {
    WebView wv;
    LinearLayout layout;
    String url;
    RemotePDFViewPager remotePDFViewPager;
    PDFPagerAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visor_pdf);
        Bundle parametros = getIntent().getExtras();
        if (parametros != null) {
            url = parametros.getString("calendarurl");
            layout = findViewById(R.id.visorpdf);
            // The pager is created here but added to the layout only in onSuccess, once the file
            // is on disk.
            remotePDFViewPager = new RemotePDFViewPager(VisorPdf.this, url, VisorPdf.this);


        } else {
            super.onBackPressed();
        }

    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void onSuccess(String url, String destinationPath) {
        // destinationPath is the local copy of the download, not the remote url.
        adapter = new PDFPagerAdapter(this, destinationPath);
        remotePDFViewPager.setAdapter(adapter);
        // Weight 1 with MATCH_PARENT makes the pager fill the space left in the LinearLayout.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, 1);
        layout.addView(remotePDFViewPager, params);
    }


    @Override
    public void onFailure(Exception e) {
        // A failed download shows the general error and returns to the previous screen.
        Utils.showDialogAndBack("Error", getString(R.string.errorgeneral), VisorPdf.this);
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
