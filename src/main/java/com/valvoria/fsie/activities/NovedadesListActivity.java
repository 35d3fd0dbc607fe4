/*
 * Lists news items requested through Servicioapp, keeps those whose publication end day has not
 * begun, and filters them by the search text. onCreate starts the request, and result() parses the
 * reply, sets vigentes and draws the list. Every keystroke calls buscar(), which searches vigentes
 * and redraws. Tapping a row opens NovedadesDetalleActivity with that item's id.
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
import com.valvoria.fsie.classes.Novedad;
import com.valvoria.fsie.classes.NovedadListAdapter;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class NovedadesListActivity extends Activity implements Serviceuser {

    ListView lista;
    EditText busqueda;
    /**
     * The unfiltered result of the last successful parse. It decides whether the list is drawn at
     * all.
     */
    ArrayList<Novedad> novedades;
    /**
     * What the adapter shows: a copy of vigentes after result(), then each search result.
     */
    ArrayList<Novedad> amostrar;
    /**
     * Starts empty, so typing before the reply arrives searches nothing.
     */
    ArrayList<Novedad> vigentes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_novedades_list);
        novedades=new ArrayList<>();
        lista=findViewById(R.id.lista);
        busqueda=findViewById(R.id.busquedatexto);
        busqueda.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The View argument is unused, so null is passed. Each change searches the full
                // visible list again.
                buscar(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Servicioapp servicioapp= new Servicioapp(this, this, 1,true);
        servicioapp.getNovedades();
    }

    /**
     * A new adapter over amostrar is built on every call, replacing the whole list.
     */
    public void generarlista(){
        NovedadListAdapter adaptador = new NovedadListAdapter(this, R.layout.novedad_listrow, amostrar,this);
        lista.setAdapter(adaptador);
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // adetalle() needs the row view, because the Novedad is stored in its tag.
                adetalle(view);
            }
        };
        lista.setOnItemClickListener(onItemClickListener);
    }

    public void atras(View view) {
        onBackPressed();
    }

    public void buscar(View view) {
        String nombreabuscar=busqueda.getText().toString();
        // Searches only the items that result() left visible.
        amostrar= Novedad.search(nombreabuscar,vigentes);
        generarlista();
    }

    public void adetalle(View view){
        // Fails if a row's tag is not a Novedad.
        Novedad novedad=(Novedad) view.getTag();
        Intent intent = new Intent(this, NovedadesDetalleActivity.class);
        intent.putExtra("novedadid", novedad.id);
        startActivity(intent);
    }

    @Override
    public void result(String value, int requestType) {
        try {
            // If this throws, the empty catch leaves every list unchanged and nothing new is
            // drawn.
            novedades=Novedad.parseString(value);
            ArrayList<Novedad> itemsVisibles = new ArrayList<>();
            for (Novedad item : novedades) {
                // An empty end date, or the text "null", keeps the item with no time limit.
                if (item.fechaFinPublicacion.isEmpty()||"null".equals(item.fechaFinPublicacion)) {
                    itemsVisibles.add(item);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    // With a ParsePosition, bad text gives null instead of an exception, and
                    // trailing text is ignored.
                    Date fecha = sdf.parse(item.fechaFinPublicacion, new ParsePosition(0));
                    Date now = new Date();
                    // The parsed end date is midnight at the start of that day. The item is hidden
                    // once that moment has passed, so it is not shown on its end day. An end date
                    // that can't be read (null here) hides nothing, as an empty one.
                    if (fecha == null || !now.after(fecha)) itemsVisibles.add(item);
                }
            }
            vigentes = itemsVisibles;
            // The adapter gets its own copy, so it does not share the list object with vigentes.
            amostrar = new ArrayList<>(itemsVisibles);
        } catch (Exception  ignored) { }
        // The check uses the count before filtering. If every item has ended, an empty list is
        // still drawn. If the reply is empty, nothing is drawn.
        if (novedades != null && novedades.size() > 0) {
            generarlista();
        }
    }

    @Override
    public void error(String message, int requestType, Integer errorCode) {
        // The general error text is shown for any failure, and the received message is not used.
        Utils.showDialogAndBack("Error", getString(R.string.errorgeneral), this);
    }
}
