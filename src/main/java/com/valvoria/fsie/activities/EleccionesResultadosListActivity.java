/*
 * Lists election results that are still published and filters them live by the search box.
 * result() parses the reply into resultados and keeps in vigentes those whose publication end has
 * not passed. It copies vigentes into amostrar, the list actually bound. Every keystroke calls
 * buscar, which searches vigentes and rebinds the list. Tapping a row opens the detail screen with
 * that result's id.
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
import com.valvoria.fsie.classes.ResultadoElecciones;
import com.valvoria.fsie.classes.ResultadosListAdapter;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EleccionesResultadosListActivity extends Activity implements Serviceuser {

    /**
     * What the ListView currently shows: a copy of vigentes after result(), then each search's
     * output.
     */
    ArrayList<ResultadoElecciones> amostrar;
    ArrayList<ResultadoElecciones> resultados;
    /**
     * Results left after the date filter. It starts empty, so a search typed before the reply runs
     * over an empty list.
     */
    ArrayList<ResultadoElecciones> vigentes = new ArrayList<>();
    ListView lista;
    EditText busqueda;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_elecciones_resultados_list);


        resultados = new ArrayList<>();
        lista = findViewById(R.id.lista);


        busqueda = findViewById(R.id.busquedatexto);
        busqueda.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Fires on every character change, so each keystroke rebuilds the adapter.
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
        servicio.getResultadoElecciones();

    }

    public void generarlista(){
        // A new adapter is built on each call, so the list always reflects the current amostrar.
        ResultadosListAdapter adapter = new ResultadosListAdapter(this, R.layout.resultadoelecciones_listrow, amostrar, this);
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
        // Searches only the results kept by the date filter in result().
        amostrar = ResultadoElecciones.search(busqueda.getText().toString(), vigentes);
        generarlista();
    }

    public void adetalle(View view){
        // Relies on the row view's tag holding its ResultadoElecciones; that item's id becomes the
        // detail screen's "resultadoid" extra.
        ResultadoElecciones e = (ResultadoElecciones)view.getTag();

        Intent intent = new Intent(this, EleccionesResultadosDetalleActivity.class);
        intent.putExtra("resultadoid", e.id);
        startActivity(intent);
    }

    @Override
    public void result(String body, int codigo) {
        try{
            resultados = ResultadoElecciones.parseString(body);

            ArrayList<ResultadoElecciones> aux = new ArrayList<>();
            for (ResultadoElecciones e : resultados) {
                // An empty end date, or the literal text "null", means the result has no end and
                // is always kept.
                if (!e.fechaFinPublicacion.isEmpty() && !e.fechaFinPublicacion.equals("null")) {
                    String dataInString = e.fechaFinPublicacion;
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
                    // Parsed as midnight at the start of the end day, so the result disappears as
                    // soon as that day begins. A malformed date throws and is handled by the catch
                    // below.
                    Date x = sdf.parse(dataInString);
                    if (!(new Date()).after(x)){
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
            // A failed parse of the reply or of any end date closes the whole screen without a
            // message.
            super.onBackPressed();
            return;
        }

        // With an empty reply nothing is bound, and the list stays empty.
        if (resultados != null && resultados.size() > 0){
            generarlista();
        }
    }

    @Override
    public void error(String body, int codigo, Integer errorcodigo) {
        Utils.showDialogAndBack("Error", getString(R.string.errorgeneral), this);
    }
}
