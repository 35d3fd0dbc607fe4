/*
 * Shows a menu of Ventaja categories. Each button handler passes a fixed category key to
 * intentaDetalle, which opens VentajasListActivity with that key as the "ventajatipoid" extra.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvoria.fsie.R;

public class VentajasMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventajas_menu);

    }

    /**
     * The key is passed as given; VentajasListActivity uses it to fetch that category's items.
     */
    public void intentaDetalle(String categoria) {
        Intent i = new Intent(VentajasMenuActivity.this, VentajasListActivity.class);
        i.putExtra("ventajatipoid", categoria);
        startActivity(i);
    }

    public void agenciasyreservas(View v) {
        intentaDetalle("category_1");
    }

    public void hotelesyestancias(View v) {
        intentaDetalle("category_2");
    }

    public void ocioynaturaleza(View v) {
        intentaDetalle("category_3");
    }

    public void saludybienestar(View v) {
        intentaDetalle("category_4");
    }

    public void cursosyformacion(View v) {
        intentaDetalle("category_5");
    }

    public void productosyservicios(View v) {
        intentaDetalle("category_6");
    }

    public void economiayfinanzas(View v) {
        intentaDetalle("category_7");
    }

    public void atras(View v) {
        onBackPressed();
    }

}
