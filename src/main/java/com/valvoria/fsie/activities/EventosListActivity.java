/*
 * Lists events that are still published, with a search box that narrows them as the user types.
 * result() parses the reply into eventos, keeps in vigentes those whose publication end has not
 * passed, and copies them into amostrar for display. buscar searches vigentes on each keystroke
 * and rebinds the list. Tapping a row opens the event detail with that event's id.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.EventListAdapter;
import com.valvoria.fsie.classes.Evento;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EventosListActivity extends Activity implements Serviceuser {

    /**
     * The list actually shown: a copy of vigentes after the reply, then each search's output.
     */
    ArrayList<Evento> amostrar;
    ArrayList<Evento> eventos;
    /**
     * Events that passed the date filter. It begins empty, so typing before the reply searches an
     * empty list.
     */
    ArrayList<Evento> vigentes = new ArrayList<>();
    ListView lista;
    EditText busqueda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eventos_list);


        eventos = new ArrayList<>();
        lista = findViewById(R.id.lista);



        busqueda = findViewById(R.id.busquedatexto);
        busqueda.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Called on every text change, so each keystroke re-runs the search and rebuilds
                // the adapter.
                buscar(null);
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        Servicioapp servicio = new Servicioapp(this, this, 1, true);
        servicio.getEventos();

    }

    public void generarlista(){
        // A fresh adapter and click listener are set each time the list is rebuilt.
        EventListAdapter adapter = new EventListAdapter(this, R.layout.event_listrow, amostrar, this);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                adetalle(view);
            }
        });
    }

    public void atras(View v){
        super.onBackPressed();
    }

    public void buscar(View view){
        // Searches only the events left by the date filter.
        amostrar = Evento.search(busqueda.getText().toString(), vigentes);
        generarlista();
    }

    public void adetalle(View view){
        // The row's tag must hold its Evento; that event's id is passed as the "eventid" extra.
        Evento e = (Evento)view.getTag();

        Intent intent = new Intent(this, EventosDetalleActivity.class);
        intent.putExtra("eventid", e.id);
        startActivity(intent);
    }

    @Override
    public void result(String body, int codigo) {
        try{
            eventos = Evento.parseString(body);

            ArrayList<Evento> aux = new ArrayList<>();
            for (Evento e : eventos) {

                // No end date, or the literal text "null", means the event is always kept.
                if (!e.fechaFinPublicacion.isEmpty() && !e.fechaFinPublicacion.equals("null")) {
                    String dataInString = e.fechaFinPublicacion;
                    // A new formatter is made for each event, using the device's default locale
                    // and time zone.
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    // Parsed as midnight starting the end day, so the event is hidden throughout
                    // that day. A malformed date gives null and hides nothing, as an empty one.
                    Date x = sdf.parse(dataInString, new ParsePosition(0));
                    if (x == null || !(new Date()).after(x)){
                        aux.add(e);
                    }
                }
                else {
                    aux.add(e);
                }
            }
            vigentes = aux;
            amostrar = new ArrayList<>(aux);
        }
        catch (Exception ex){

        }

        // When parseString throws, eventos keeps the empty list from onCreate, so nothing is bound
        // and no message is shown.
        if (eventos != null && eventos.size() > 0){
            generarlista();
        }
    }

    @Override
    public void error(String body, int codigo, Integer errorcodigo) {
        Utils.showDialogAndBack("Error", getString(R.string.errorgeneral), this);
    }
}
