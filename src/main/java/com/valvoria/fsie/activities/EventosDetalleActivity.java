/*
 * Shows one event loaded by the id in the "eventid" extra and offers actions on it. onCreate sends
 * the request, and result() parses the reply. completarEvento() fills the name, date and HTML
 * text. When the event carries media, it parses that into adjunto and shows the magnifier. The
 * calendario, adjunto and share handlers act on the loaded evento, so they expect result() to have
 * succeeded.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Documento;
import com.valvoria.fsie.classes.Evento;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import org.json.JSONException;
import org.json.JSONObject;

public class EventosDetalleActivity extends Activity implements Serviceuser {

    String eventid = "";
    Evento evento;
    Documento adjunto;
    TextView nombre;
    TextView fecha;
    TextView texto;
    ImageView lupa;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventos_detalle);

        nombre = findViewById(R.id.nombred);
        fecha = findViewById(R.id.fechad);
        texto = findViewById(R.id.textod);
        lupa = findViewById(R.id.lupa);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            eventid = bundle.getString("eventid");
        }
        else{
            // Without extras, back navigation is requested, but the request below is still sent
            // with the empty id.
            super.onBackPressed();
        }

        Servicioapp servicio = new Servicioapp(this, this, 1, true);
        servicio.getEvent(eventid);
    }

    public void completarEvento(){
        nombre.setText(evento.nombre);
        try {
            fecha.setText(Utils.fechaCambiada(evento.fecha));
        }
        catch (Exception e) {}

        // Android N and later take the legacy HTML flag; older versions only have the one-argument
        // fromHtml.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            texto.setText(Html.fromHtml(evento.texto, Html.FROM_HTML_MODE_LEGACY));
        } else {
            texto.setText(Html.fromHtml(evento.texto));
        }

        // The literal text "null" marks an event with no attachment.
        if (!evento.media.equals("null")){
            try {
                adjunto = Documento.parseobject(evento.media);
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

    /**
     * Opens the calendar app's insert screen, prefilled with the event's start time, its name and
     * a fixed description, and marked busy.
     */
    public void calendario(View view){
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, Utils.getTimeInMillis(evento.fecha))
                    .putExtra(CalendarContract.Events.TITLE, evento.nombre)
                    .putExtra(CalendarContract.Events.DESCRIPTION, "Formación FSIE")
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY);
            // Any failure, such as an unparsable date or no app handling the insert intent, is
            // swallowed silently.
            startActivity(intent);
        }
        catch (Exception e){

        }
    }

    public void adjunto(View view){
        // Opens the PDF viewer on the attachment URL, under the same "calendarurl" key the other
        // screens use.
        Intent intent = new Intent(this, VisorPdf.class);
        intent.putExtra("calendarurl", adjunto.url);
        startActivity(intent);
    }

    public void share(View view){
        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        // Shares the name and raw date joined as name(date), with no space before the parenthesis.
        sendIntent.putExtra(Intent.EXTRA_TEXT, evento.nombre + "(" + evento.fecha + ")");
        sendIntent.setType("text/html");
        startActivity(Intent.createChooser(sendIntent, Utils.getString(this, R.string.compartir)));
    }

    @Override
    public void result(String body, int codigo) {
        try{
            evento = Evento.parseobjectwithbody(new JSONObject(body));
            completarEvento();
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
