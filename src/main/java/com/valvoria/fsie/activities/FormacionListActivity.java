/*
 * Lists training items requested through Servicioapp, keeps only those whose publication end day
 * has not begun, and filters them by the text in the search box. onCreate starts the request, and
 * result() parses the reply, fills vigentes and draws the list. Each keystroke then calls
 * buscar(), which searches vigentes and redraws through generarlista(). Tapping a row opens
 * FormacionDetalleActivity with that item's id. The list is only drawn after result() has run.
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
import com.valvoria.fsie.classes.Formacion;
import com.valvoria.fsie.classes.FormacionListAdapter;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class FormacionListActivity extends Activity implements Serviceuser {

    ListView lista;
    EditText busqueda;
    /**
     * Everything parsed from the last reply, before the date filter. result() checks it to decide
     * whether to draw.
     */
    ArrayList<Formacion> formaciones;
    /**
     * The list the adapter shows: a copy of vigentes after result(), then whatever the latest
     * search returned.
     */
    ArrayList<Formacion> amostrar;
    /**
     * Items still within their publication period. Starts empty, so a search before the reply
     * arrives has nothing to search.
     */
    ArrayList<Formacion> vigentes = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formacion_list);

        formaciones = new ArrayList<>();
        lista = findViewById(R.id.lista);
        busqueda = findViewById(R.id.busquedatexto);
        busqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every edit reruns the search from scratch over vigentes. The View argument is
                // unused, so null is passed.
                buscar(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        Servicioapp servicioapp = new Servicioapp(this, this, 1, true);
        servicioapp.getFormaciones();
    }

    /**
     * Builds a new adapter over the current amostrar on every call, rather than updating the old
     * one, so each search redraws the whole list.
     */
    public void generarlista() {
        FormacionListAdapter adaptador = new FormacionListAdapter(this, R.layout.formacion_listrow, amostrar, this);
        lista.setAdapter(adaptador);
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                // Uses the row view, not the position, because adetalle() reads the item from the
                // view's tag.
                adetalle(view);
            }
        };
        lista.setOnItemClickListener(onItemClickListener);
    }

    public void atras(View view) {
        onBackPressed();
    }

    public void buscar(View view) {
        String nombreabuscar = busqueda.getText().toString();
        // The search runs over the date-filtered list only.
        amostrar = Formacion.search(nombreabuscar, vigentes);
        generarlista();
    }

    public void adetalle(View view) {
        // The row's tag must hold a Formacion, or this cast fails.
        Formacion c = (Formacion) view.getTag();
        Intent intent = new Intent(this, FormacionDetalleActivity.class);
        intent.putExtra("formacionid", c.id);
        startActivity(intent);
    }

    @Override
    public void result(String value, int requestType) {
        try {
            // If parsing throws, the catch below leaves formaciones, vigentes and amostrar as they
            // were. Before the first reply, formaciones is the empty list from onCreate, so
            // nothing is drawn.
            formaciones = Formacion.parseString(value);
            ArrayList<Formacion> itemsVisibles = new ArrayList<>();
            for (Formacion item : formaciones) {
                // An empty end date, or the literal text "null", means no end, and the item is
                // always kept.
                if (item.fechaFinPublicacion.isEmpty()||"null".equals(item.fechaFinPublicacion)) {
                    itemsVisibles.add(item);
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    // The ParsePosition form of parse returns null on bad input instead of
                    // throwing, and ignores any text after the date.
                    Date fecha = sdf.parse(item.fechaFinPublicacion, new ParsePosition(0));
                    Date now = new Date();
                    // "dd-MM-yyyy" parses to midnight at the start of that day in the default time
                    // zone. The item is therefore hidden from the first moment of its end day. An
                    // end date that can't be read (null here) hides nothing, as an empty one.
                    if (fecha == null || !now.after(fecha)) itemsVisibles.add(item);
                }
            }
            vigentes = itemsVisibles;
            amostrar = new ArrayList<>(itemsVisibles);
        } catch (Exception e) { }
        // Drawing depends on the unfiltered count. If three items arrive and all have ended, an
        // empty list is still drawn. If none arrive, the list is never set.
        if (formaciones != null && formaciones.size() > 0) {
            generarlista();
        }
    }

    @Override
    public void error(String message, int requestType, Integer errorCode) {
        // Reports every failed request with the general error text, whatever the message or
        // request type.
        Utils.showDialogAndBack("Error", getString(R.string.errorgeneral), this);
    }
}
