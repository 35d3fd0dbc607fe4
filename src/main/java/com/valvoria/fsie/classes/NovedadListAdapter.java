/*
 * Binds a list of Novedad items to list rows. getView reuses a recycled row or inflates the layout
 * given to the constructor, fills the title, the reformatted date and the HTML-rendered text, and
 * then tags both the row and its arrow image with the item.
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

// Adaptador personalizado para el listview de novedades
public class NovedadListAdapter extends ArrayAdapter<Novedad> {

    Context context;
    /**
     * Same list object that was handed to the ArrayAdapter superclass, so both refer to one list.
     */
    ArrayList<Novedad> opciones;
    Activity activity;
    int resource;

    public NovedadListAdapter(Context context, int resource,ArrayList<Novedad> resultado, Activity activity){
        super(context, resource, resultado);
        this.opciones = resultado;
        this.context = context;
        this.resource = resource;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Novedad opcion = getItem(position);
        // A row is inflated only when the list view offers no recycled one; a recycled row keeps
        // its old content until each view below is set again.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(resource,parent,false);
        }

        TextView tnombre = convertView.findViewById(R.id.l_nombre);
        TextView tfecha = convertView.findViewById(R.id.l_fecha);
        TextView ttexto = convertView.findViewById(R.id.l_texto);
        ImageView imagen = convertView.findViewById(R.id.flecha);

        tnombre.setText(opcion.nombre);
        // If Utils.fechaCambiada throws, the date view is emptied, so a recycled row shows no
        // other item's date.
        try {
            tfecha.setText(Utils.fechaCambiada(opcion.fecha));
        }catch (Exception e){
            tfecha.setText("");
        }
        // API 24 and later take the explicit legacy flag; older versions use the one-argument
        // form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            ttexto.setText(Html.fromHtml(opcion.texto, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ttexto.setText(Html.fromHtml(opcion.texto));
        }
        // Both tags hold the item, so code holding either the row or the arrow can get the Novedad
        // back with getTag().
        convertView.setTag(opcion);
        imagen.setTag(opcion);
        return convertView;
    }
}
