/*
 * Shows a bundled HTML information page in a WebView, with a button that opens AfiliateActivity.
 * No request is made here, so result() has nothing to do.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;

public class FsieActivity extends Activity implements Serviceuser {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fsie);
        WebView tw= findViewById(R.id.textoinformacion);
        // Scripts in the bundled page only run with this enabled.
        tw.getSettings().setJavaScriptEnabled(true);
        tw.loadUrl("file:///android_asset/fsie.html");
        // Alpha 0 makes the WebView transparent, so the layout behind it shows through.
        tw.setBackgroundColor(Color.argb(0, 255, 255, 255));
    }

    public void atras(View view) {
        onBackPressed();
    }

    public void afiliate(View view) {
        Intent intent = new Intent(this, AfiliateActivity.class);
        startActivity(intent);
    }

    @Override
    public void result(String value, int requestType) {

    }

    @Override
    public void error(String message, int requestType, Integer errorCode) {
        Utils.showDialogAndBack("Error", getString(R.string.errorgeneral), this);
    }
}
