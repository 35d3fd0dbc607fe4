/*
 * Menu of regulation categories. Each button handler passes a fixed category id and a localized
 * title to intentadetalle(), which opens NormativaDetalleActivity.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvoria.fsie.R;

public class NormativaMenuActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_normativa);
    }

    /**
     * The extra keys must match the ones NormativaDetalleActivity reads: "normativaid" for the id
     * it requests and "nombrenormativa" for its heading.
     */
    public void intentadetalle(String id, String nombre){
        Intent intent = new Intent(this, NormativaDetalleActivity.class);
        intent.putExtra("normativaid", id);
        intent.putExtra("nombrenormativa",nombre);
        startActivity(intent);
    }

    public void atras(View view) { onBackPressed(); }

    /**
     * Every handler below follows this pattern. Only the category id and the title string change.
     */
    public void euducacionprivada(View view) {
        intentadetalle("normative_category_2",getResources().getString(R.string.educacionprivada));
    }

    public void niveleseducativos(View view) {
        intentadetalle("normative_category_3",getResources().getString(R.string.niveleseducativos));
    }

    public void requisitoscentro(View view) {
        intentadetalle("normative_category_5",getResources().getString(R.string.requisistoscentro));
    }

    public void conciertoseducativos(View view) {
        intentadetalle("normative_category_6",getResources().getString(R.string.conciertoseducativo));
    }

    public void legislacioneducativa(View view) {
        intentadetalle("normative_category_1",getResources().getString(R.string.legislacioneducativa));
    }

    public void leyeslaborales(View view) {
        intentadetalle("normative_category_7",getResources().getString(R.string.leyeslaborales));
    }

    public void titulacionesprofesorado(View view) {
        intentadetalle("normative_category_8",getResources().getString(R.string.titulacionesprofesorado));
    }

    public void acuerdosautonomicos(View view) {
        intentadetalle("normative_category_4",getResources().getString(R.string.acuerdoseconomicos));
    }

}
