/*
 * Offers one button per agreement sector plus one for regional accords. Each handler opens
 * ConveniosDetalleActivity with a fixed id, a title from string resources and a flag that picks
 * which request that screen makes. The handlers take a View they don't use, which is the form of a
 * layout click handler.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvoria.fsie.R;

public class ConveniosMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_convenios_menu);
    }

    /**
     * The extra keys must match those read in ConveniosDetalleActivity.onCreate; when isAcuerdos
     * is true, that screen requests regulations by id instead of agreements.
     */
    public void intentadetalle(String tipoconvenio, String nombre, Boolean isAcuerdos){
        Intent intent = new Intent(this, ConveniosDetalleActivity.class);
        intent.putExtra("convenioid", tipoconvenio);
        intent.putExtra("nombreconvenio", nombre);
        intent.putExtra("isAcuerdos", isAcuerdos);
        startActivity(intent);
    }

    public void atras(View view) {
        onBackPressed();
    }

    public void educacionconcertada(View view) {
        // Each id string reaches Servicioapp.getconveniosbyid unchanged through the convenioid
        // extra.
        intentadetalle("agreement_type_1", getResources().getString(R.string.educacionconcertada), false);
    }

    public void educacionprivada(View view) {
        intentadetalle("agreement_type_2", getResources().getString(R.string.educacionprivada), false);
    }

    public void educacioninfantil(View view) {
        intentadetalle("agreement_type_3", getResources().getString(R.string.educacioninfantil), false);
    }

    public void autoescuela(View view) {
        intentadetalle("agreement_type_4", getResources().getString(R.string.autoescuela), false);
    }

    public void escuelasdeturismo(View view) {
        intentadetalle("agreement_type_5", getResources().getString(R.string.escuelasdeturismo), false);
    }

    public void atenciondiscapacidad(View view) {
        intentadetalle("agreement_type_6", getResources().getString(R.string.atenciondiscapacidad), false);
    }

    public void universidadprivada(View view) {
        intentadetalle("agreement_type_7", getResources().getString(R.string.universidadprivada), false);
    }

    public void colegiosmayores(View view) {
        intentadetalle("agreement_type_8", getResources().getString(R.string.colegiosmayores), false);
    }

    public void educacionnoreglada(View view) {
        intentadetalle("agreement_type_9", getResources().getString(R.string.educacionnoreglada), false);
    }

    public void peluqueriayestetica(View view) {
        intentadetalle("agreement_type_10", getResources().getString(R.string.peluqueriayestetica), false);
    }

    public void centrouniversitarioeinvestigacion(View view) {
        intentadetalle("agreement_type_11", getResources().getString(R.string.centrouniversitarioeinvestigacion), false);
    }

    /**
     * Only this entry sets the flag to true, so its id goes to the regulations request rather than
     * the agreements one.
     */
    public void acuerdosautonomicos(View view) {
        intentadetalle("normative_category_4", getResources().getString(R.string.acuerdoseconomicos), true);
    }

}
