/*
 * Builds each row of a list of Formacion items, in the same way as the Evento list adapter.
 * getView reuses or inflates the row from the constructor's layout resource, then fills the name,
 * the text rendered as HTML, and one date line that joins the start date (fecha) and end date
 * (fin). Each view lookup runs on every call, recycled row or not. The Formacion is set as the tag
 * of both the row and the arrow image for click handlers.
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

public class FormacionListAdapter  extends ArrayAdapter<Formacion> {
    Context context;
    int resource;
    Activity activity;
    ArrayList<Formacion> opciones;

    public FormacionListAdapter(Context context, int resource, ArrayList<Formacion> objects, Activity activity) {
        super(context, resource, objects);
        this.opciones = objects;
        this.context = context;
        this.resource = resource;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Formacion formacion = getItem(position);
        if (convertView == null) {
            // With parent and false, the row gets the list's layout params but is not attached,
            // because the list attaches rows itself.
            convertView = LayoutInflater.from(getContext()).inflate(this.resource, parent, false);
        }
        TextView nombre = convertView.findViewById(R.id.l_nombre);
        TextView fecha = convertView.findViewById(R.id.l_fecha);
        TextView texto = convertView.findViewById(R.id.l_texto);
        ImageView flecha = convertView.findViewById(R.id.flecha);

        nombre.setText(formacion.nombre);
        try {
            // If either date fails to convert, the whole "Inicio/Fin" line is left empty, not
            // only the failing half.
            fecha.setText("Inicio: " + Utils.fechaCambiada(formacion.fecha) + ", Fin: " + Utils.fechaCambiada(formacion.fin));
        } catch (Exception e){
            fecha.setText("");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // FROM_HTML_MODE_LEGACY needs API 24 (N) or higher; below that only the one-argument
            // fromHtml is available.
            texto.setText(Html.fromHtml(formacion.texto, Html.FROM_HTML_MODE_LEGACY));
        } else {
            texto.setText(Html.fromHtml(formacion.texto));
        }
        convertView.setTag(formacion);
        // Tagging the arrow lets a listener set on the arrow alone read the item without looking
        // up its parent row.
        flecha.setTag(formacion);
        return convertView;
    }
}
