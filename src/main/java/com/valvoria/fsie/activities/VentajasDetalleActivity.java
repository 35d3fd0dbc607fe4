/*
 * Shows a single Ventaja fetched by the id in the "ventajaid" extra. onCreate requests it, result
 * parses the object with its body, and completar fills in the name, the date, the HTML text and
 * the attachment icon. Tapping the icon calls adjunto, which opens VisorPdf on the attachment's
 * url. A parse failure and a service error both show a dialog and then go back.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Documento;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.classes.Ventaja;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import org.json.JSONException;
import org.json.JSONObject;

public class VentajasDetalleActivity extends Activity implements Serviceuser {

    TextView nombre;
    WebView contenido;
    TextView fecha;
    ImageView lupa;
    /**
     * Stays empty when the activity starts without extras.
     */
    String ventajaid = "";
    Ventaja ventaja;

    Documento adjunto;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventajas_detalle);
        nombre = findViewById(R.id.nombred);
        fecha = findViewById(R.id.fechad);
        lupa = findViewById(R.id.lupa);
        contenido = findViewById(R.id.contenido);
        // The transparent background lets the layout behind show through the HTML content.
        contenido.setBackgroundColor(Color.TRANSPARENT);
        contenido.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);

        Bundle parametros = getIntent().getExtras();
        if (parametros != null) {
            ventajaid = parametros.getString("ventajaid");


        } else {
            super.onBackPressed();
        }


        // Operation code 1 is passed, but result reads every reply as this item whatever its code.
        new Servicioapp(VentajasDetalleActivity.this,VentajasDetalleActivity.this,1,true).getVentajaByID(ventajaid);
    }



    public void completar(){
        nombre.setText(ventaja.nombre);
        try {
            // A date that cannot be reformatted is ignored, and the date view keeps its layout
            // text.
            fecha.setText(Utils.fechaCambiada(ventaja.fecha));
        } catch (Exception e) {
        }
        // The body text goes through Utils.getHtml and is loaded as a UTF-8 HTML string with no
        // base URL.
        contenido.loadDataWithBaseURL(null,Utils.getHtml(ventaja.texto),"text/html","utf-8",null);

        // media holds the literal text "null" when there is no attachment. If parsing throws,
        // adjunto stays null and the icon's visibility is left as it was.
        if(!ventaja.media.equals("null")){
            try {
                adjunto = Documento.parseobject(ventaja.media);
                lupa.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }else{
            lupa.setVisibility(View.INVISIBLE);
        }

    }
    public void share(View v){

    }

    public void calendario(View v){

    }

    /**
     * Reads adjunto.url, so it depends on the icon being shown only after a successful parse. The
     * url travels as "calendarurl", the key VisorPdf reads.
     */
    public void adjunto(View v){
        Intent i = new Intent(VentajasDetalleActivity.this,VisorPdf.class);
        i.putExtra("calendarurl",adjunto.url);
        startActivity(i);
    }

    public void atras(View v) {
        onBackPressed();
    }

    @Override
    public void result(String result, int operacion) {
        try {
            JSONObject ob = new JSONObject(result);
            ventaja =Ventaja.parseobjectwithbody(ob);
            completar();

        }catch (Exception e){
            Utils.showDialogAndBack("Error",Utils.getString(VentajasDetalleActivity.this,R.string.errorgeneral),VentajasDetalleActivity.this);
        }
    }

    @Override
    public void error(String result, int operacion, Integer status) {
        Utils.showDialogAndBack("Error",result,VentajasDetalleActivity.this);
    }
}
