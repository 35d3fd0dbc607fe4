/*
 * Shows one news item fetched by id: its title, its HTML body in a WebView, and an optional PDF
 * attachment behind the magnifier icon. onCreate reads the id and requests the item. result()
 * parses it and completar() fills the views, and share() sends the title and date as text.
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
import com.valvoria.fsie.classes.Novedad;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import org.json.JSONException;
import org.json.JSONObject;

public class NovedadesDetalleActivity extends Activity implements Serviceuser {

    WebView contenido;
    /**
     * Starts as "", so a launch without extras still sends a request with an empty id.
     */
    String novedadid="";
    TextView nombre,fecha;
    ImageView lupa;
    Documento adjunto;
    Novedad novedad;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novedades_detalle);
        nombre=findViewById(R.id.nombred);
        contenido=findViewById(R.id.contenido);
        contenido.setBackgroundColor(Color.TRANSPARENT);
        contenido.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        lupa=findViewById(R.id.lupa);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The id arrives either from NovedadesListActivity or from a notification link handled
            // by MainActivity.pushSorter.
            novedadid=extras.getString("novedadid");
        } else {
            super.onBackPressed();
        }
        Servicioapp servicioapp= new Servicioapp(this, this, 1,true);
        servicioapp.getNovedadbyID(novedadid);
    }

    public void completar(){
        nombre.setText(novedad.nombre);
        // The body text goes through Utils.getHtml and is loaded with no base URL.
        contenido.loadDataWithBaseURL(null, Utils.getHtml(novedad.texto), "text/html; hcharset=utf-8", "utf-8",null);
        // The text "null" in media means no attachment. If parseobject fails, adjunto stays null
        // and the icon keeps its layout default.
        if(!novedad.media.equals("null")){
            try {
                adjunto=Documento.parseobject(novedad.media);
                lupa.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            lupa.setVisibility(View.INVISIBLE);
        }
    }

    public void calendario(View view) { }

    /**
     * Reached from the magnifier, which completar() makes visible only after adjunto was parsed.
     */
    public void adjunto(View view) {
        Intent intent = new Intent(this, VisorPdf.class);
        intent.putExtra("calendarurl", adjunto.url);
        startActivity(intent);
    }

    public void atras(View view) {
        onBackPressed();
    }

    public void share(View view) {
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.setType("text/html");
        // The title and date are joined without a space, as in "Title(date)".
        sendIntent.putExtra(Intent.EXTRA_TEXT, novedad.nombre+"("+novedad.fecha+")");
        startActivity(Intent.createChooser(sendIntent, Utils.getString(this, R.string.compartir)));
    }

    @Override
    public void result(String value, int requestType) {
        try {
            // Any failure, whether parsing the JSON or filling the views, ends in the general
            // error dialog.
            novedad = Novedad.parseobjectwithbody(new JSONObject(value));
            completar();
        } catch (Exception e) {
            Utils.showDialogAndBack("Error", Utils.getString(this, R.string.errorgeneral), this);
        }
    }

    @Override
    public void error(String message, int requestType, Integer errorCode) {
        // Unlike the other screens, this shows the message it received.
        Utils.showDialogAndBack("Error", message, this);
    }
}
