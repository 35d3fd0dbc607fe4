/*
 * Shows one election result fetched by the id passed in the "resultadoid" extra. onCreate sends
 * the request, and result() parses the JSON reply. completar() then fills the name, the
 * reformatted date and an HTML body in a WebView, and share sends the raw text to another app.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.ResultadoElecciones;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import org.json.JSONObject;

public class EleccionesResultadosDetalleActivity extends Activity implements Serviceuser {

    String resultadoEleccionesid = "";
    ResultadoElecciones resultadoElecciones;
    TextView nombre;
    TextView fecha;
    WebView contenido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elecciones_resultados_detalle);

        nombre = findViewById(R.id.nombred);
        fecha = findViewById(R.id.fechad);
        contenido = findViewById(R.id.contenido);
        // The transparent background lets the layout behind show through the page.
        contenido.setBackgroundColor(Color.TRANSPARENT);
        contenido.setLayerType(View.LAYER_TYPE_SOFTWARE, null);


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            resultadoEleccionesid = bundle.getString("resultadoid");
        }
        else{
            // Without extras, back navigation is requested but onCreate carries on, so the request
            // below still goes out with the empty id.
            super.onBackPressed();
        }

        Servicioapp servicio = new Servicioapp(this, this, 1, true);
        servicio.getResultadoEleccionesbyid(resultadoEleccionesid);
    }

    public void completar(){
        this.nombre.setText(resultadoElecciones.nombre);
        try {
            // If the date cannot be reformatted, the field is left blank and the rest of the
            // screen still fills.
            this.fecha.setText(Utils.fechaCambiada(resultadoElecciones.fecha));
        }
        catch (Exception e) {}

        // With a null base URL, relative links in the HTML have nothing to resolve against.
        contenido.loadDataWithBaseURL(null, Utils.getHtml(resultadoElecciones.texto), "text/html", "utf-8" , null);
    }

    public void atras(View v){
        super.onBackPressed();
    }

    public void calendario(View view){

    }

    public void share(View view){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, resultadoElecciones.texto);
        sendIntent.setType("text/html");
        startActivity(Intent.createChooser(sendIntent, Utils.getString(this, R.string.compartir)));
    }


    @Override
    public void result(String body, int codigo) {
        try{
            // Any failure in parsing or in filling the views lands in the catch, which shows a
            // generic error and leaves the screen.
            resultadoElecciones = ResultadoElecciones.parseobjectwithbody(new JSONObject(body));
            completar();
        }
        catch (Exception ex){
            Utils.showDialogAndBack("Error", Utils.getString(this, R.string.errorgeneral), this);
        }
    }

    @Override
    public void error(String body, int codigo, Integer errorcodigo) {
        Utils.showDialogAndBack("Error", body, this);
    }
}
