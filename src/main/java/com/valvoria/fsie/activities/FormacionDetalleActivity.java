/*
 * Shows one training course fetched by the id in the "formacionid" extra: name, price, modality,
 * union, start and end dates, and an HTML description in a WebView. result() parses the reply, and
 * completar() fills the views. When the course has media, completar() parses it into adjunto and
 * shows the magnifier. The handlers then work from the loaded formacion: adding it to the calendar
 * with its start and end, opening the attachment, sharing, and opening the sign-up link, so they
 * expect result() to have succeeded.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Documento;
import com.valvoria.fsie.classes.Formacion;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import org.json.JSONException;
import org.json.JSONObject;

public class FormacionDetalleActivity extends Activity implements Serviceuser {

    String formacionid = "";
    Formacion formacion;
    Documento adjunto;
    TextView nombre;
    TextView fecha;
    TextView texto;
    TextView modalidad;
    TextView precio;
    TextView sindicato;
    ImageView lupa;
    WebView contenido;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formacion_detalle);

        nombre = findViewById(R.id.nombred);
        fecha = findViewById(R.id.fechad);
        texto = findViewById(R.id.textod);
        modalidad = findViewById(R.id.modalidadd);
        precio = findViewById(R.id.preciod);
        sindicato = findViewById(R.id.sindicatod);
        lupa = findViewById(R.id.lupa);
        contenido = findViewById(R.id.contenido);
        contenido.setBackgroundColor(Color.TRANSPARENT);
        contenido.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            formacionid = bundle.getString("formacionid");
        }
        else{
            // Without extras, back navigation is requested, yet the request below still goes out
            // with the empty id.
            super.onBackPressed();
        }

        Servicioapp servicio = new Servicioapp(this, this, 1, true);
        servicio.getFormacionbyid(formacionid);
    }

    public void completar(){
        this.nombre.setText(formacion.nombre);
        this.precio.setText(formacion.precio);
        this.modalidad.setText(formacion.modalidad);
        this.sindicato.setText(formacion.sindicato);

        try {
            // Both dates are formatted inside one try, so if either fails the whole date line
            // stays blank.
            this.fecha.setText("Inicio: " + Utils.fechaCambiada(formacion.fecha) + ", Fin: "+Utils.fechaCambiada(formacion.fin));
        }
        catch (Exception e) {

        }

        // Loaded as UTF-8 HTML; with a null base URL, relative links in it have nothing to resolve
        // against.
        contenido.loadDataWithBaseURL(null, Utils.getHtml(formacion.texto), "text/html", "utf-8" , null);


        // The literal text "null" means no attachment. A malformed one leaves adjunto null and the
        // magnifier as the layout set it.
        if (!formacion.media.equals("null")){
            try {
                adjunto = Documento.parseobject(formacion.media);
                lupa.setVisibility(View.VISIBLE);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        else{
            lupa.setVisibility(View.INVISIBLE);
        }
    }

    public void atras(View v){
        super.onBackPressed();
    }

    public void adjunto(View view){
        Intent intent = new Intent(this, VisorPdf.class);
        intent.putExtra("calendarurl", adjunto.url);
        startActivity(intent);
    }

    /**
     * Prefills the calendar insert screen with the course's start and end. Any failure, including
     * a bad date or no app for the intent, is ignored.
     */
    public void calendario(View view){
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Utils.getTimeInMillis(formacion.fecha))
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, Utils.getTimeInMillis(formacion.fin))
                    .putExtra(CalendarContract.Events.TITLE, formacion.nombre)
                    .putExtra(CalendarContract.Events.DESCRIPTION, "Formación FSIE")
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            startActivity(intent);
        }
        catch (Exception e){

        }
    }

    public void share(View view){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares the name and raw start date as name(date); the end date is not included.
        sendIntent.putExtra(Intent.EXTRA_TEXT, formacion.nombre + "(" + formacion.fecha + ")");
        sendIntent.setType("text/html");
        startActivity(Intent.createChooser(sendIntent, Utils.getString(this, R.string.compartir)));
    }

    @Override
    public void result(String body, int codigo) {
        try{
            formacion = Formacion.parseobjectwithbody(new JSONObject(body));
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

    public void inscricpion(View view){
        // Opens the course's link with whichever app handles ACTION_VIEW for that URI, typically a
        // browser for web addresses.
        String url = formacion.link;
        Intent i = new Intent(Intent.ACTION_VIEW);
        i.setData(Uri.parse(url));
        startActivity(i);
    }
}
