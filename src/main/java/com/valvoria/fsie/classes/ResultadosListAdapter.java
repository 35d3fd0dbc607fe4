/*
 * Binds ResultadoElecciones items to list rows. It reuses or inflates the constructor's layout,
 * shows the title, the date formatted by Utils.fechaCambiada and the text rendered from HTML, and
 * stores the item as the tag of the row and of its arrow image.
 */
package com.valvoria.fsie.classes;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.valvoria.fsie.R;

import java.util.ArrayList;

// Adaptador personalizado para el listview de resultados de elecciones
public class ResultadosListAdapter extends ArrayAdapter<ResultadoElecciones> {

    Context context;
    /**
     * Refers to the same list that the ArrayAdapter superclass was constructed with.
     */
    ArrayList<ResultadoElecciones> opciones;
    Activity activity;
    int resource;

    public ResultadosListAdapter(Context context, int resource,ArrayList<ResultadoElecciones> resultado, Activity activity){
        super(context, resource, resultado);
        this.opciones = resultado;
        this.context = context;
        this.resource = resource;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        ResultadoElecciones opcion = getItem(position);
        // Inflation happens only when no recycled row is passed in; each view is then set again so
        // no earlier item's content remains.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(resource,parent,false);
        }

        TextView tnombre = convertView.findViewById(R.id.l_nombre);
        TextView tfecha = convertView.findViewById(R.id.l_fecha);
        TextView ttexto = convertView.findViewById(R.id.l_texto);
        ImageView imagen = convertView.findViewById(R.id.flecha);

        tnombre.setText(opcion.nombre);
        // If Utils.fechaCambiada throws, the date view is emptied rather than left with its
        // previous text.
        try {
            tfecha.setText(Utils.fechaCambiada(opcion.fecha));
        }catch (Exception e){
            tfecha.setText("");
        }
        // Html.fromHtml with a mode flag exists from API 24; earlier versions take the
        // single-argument call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ttexto.setText(Html.fromHtml(opcion.texto, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ttexto.setText(Html.fromHtml(opcion.texto));
        }
        // With the item as tag, a listener attached to either the row or the arrow image can read
        // back which result it belongs to.
        convertView.setTag(opcion);
        imagen.setTag(opcion);
        return convertView;
    }
}
