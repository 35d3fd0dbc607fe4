/*
 * Menu for the elections section: each of three handlers opens one screen (results list, charts,
 * documents), and atras returns to the previous screen.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvoria.fsie.R;

public class EleccionesMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elecciones_menu);
    }

    public void atras(View v){
        super.onBackPressed();
    }

    /**
     * Each handler takes a View so it can serve as a button click callback; the view itself is not
     * used.
     */
    public void resultados(View view){
        Intent intent = new Intent(this, EleccionesResultadosListActivity.class);
        startActivity(intent);
    }
    public void graficas(View view){
        Intent intent = new Intent(this, EleccionesGraficasActivity.class);
        startActivity(intent);
    }
    public void documentos(View view){
        Intent intent = new Intent(this, EleccionesDocumentosActivity.class);
        startActivity(intent);
    }
}
