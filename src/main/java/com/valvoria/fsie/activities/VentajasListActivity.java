/*
 * Lists the Ventaja items of one type and filters them as the user types. onCreate reads the
 * "ventajatipoid" extra and fetches the items, and result keeps the full list in resultados with a
 * copy in amostrar. Each text change calls buscar, which rebuilds amostrar with Ventaja.search
 * over resultados and sets a new adapter. Tapping a row reads the Ventaja stored in the row view's
 * tag and opens VentajasDetalleActivity with its id.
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
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.classes.Ventaja;
import com.valvoria.fsie.classes.VentajasListAdapter;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import java.util.ArrayList;

public class VentajasListActivity extends Activity implements Serviceuser {

    EditText busqueda;
    ListView lista;

    String ventajatipoid;

    /**
     * Full reply list, used as the search source; amostrar holds what is currently displayed.
     */
    ArrayList<Ventaja> resultados;
    ArrayList<Ventaja> amostrar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ventajas_list);
        // Starts empty, so typing before the reply arrives searches an empty list.
        resultados = new ArrayList<>();
        lista = findViewById(R.id.lista);
        busqueda = findViewById(R.id.busquedatexto);
        busqueda.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Filters on every keystroke instead of waiting for a search button.
                buscar(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        Bundle parametros = getIntent().getExtras();
        if (parametros != null) {
            ventajatipoid = parametros.getString("ventajatipoid");
        } else {
            super.onBackPressed();
        }

        new Servicioapp(VentajasListActivity.this, VentajasListActivity.this, 1, true).getVentajasByTipo(ventajatipoid);
    }

    public void generarlista() {
        // Builds a new adapter on each call rather than updating the old one, so every filter
        // change replaces the whole displayed list.
        VentajasListAdapter adapter = new VentajasListAdapter(VentajasListActivity.this, R.layout.ventajas_listrow, amostrar, VentajasListActivity.this);
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                adetalle(view);
            }
        });
    }

    public void atras(View v) {
        onBackPressed();
    }

    public void buscar(View v) {
        amostrar = Ventaja.search(busqueda.getText().toString(), resultados);
        generarlista();
    }

    public void adetalle(View v) {
        // The cast depends on VentajasListAdapter storing each row's Ventaja as the tag of the row
        // view passed from onItemClick.
        Ventaja s= (Ventaja)v.getTag();
        Intent i = new Intent(VentajasListActivity.this,VentajasDetalleActivity.class);
        i.putExtra("ventajaid", s.id);
        startActivity(i);
    }
    @Override
    public void result(String result, int operacion) {
        try {
            resultados = Ventaja.parseString(result);

            // A separate copy, so resultados stays the unfiltered source for later searches.
            amostrar = new ArrayList<>(resultados);
        } catch (Exception e) {
            onBackPressed();
        }
        // An empty reply sets no adapter, and the list stays blank.
        if (resultados != null && resultados.size() > 0) {
            generarlista();
        }
    }

    @Override
    public void error(String result, int operacion, Integer status) {
        Utils.showDialogAndBack("Error", getString(R.string.errorgeneral), VentajasListActivity.this);
    }
}
