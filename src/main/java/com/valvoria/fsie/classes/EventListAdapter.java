/*
 * Builds each row of a list of Evento items. getView reuses the recycled row when the list passes
 * one, or inflates the layout resource given to the constructor. It then fills the name, date and
 * text views from the Evento at that position, rendering the text as HTML. The Evento is set as
 * the tag of both the row and the arrow image, so a listener on either can get the item back.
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

public class EventListAdapter  extends ArrayAdapter<Evento> {
    Context context;
    int resource;
    Activity activity;
    ArrayList<Evento> opciones;

    public EventListAdapter(Context context, int resource, ArrayList<Evento> objects, Activity activity) {
        super(context, resource, objects);
        this.opciones = objects;
        this.context = context;
        this.resource = resource;
        this.activity = activity;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Evento evento = getItem(position);
        if (convertView == null) {
            // Passing parent with false gives the row its layout params from the list without
            // attaching it, since the list attaches rows itself.
            convertView = LayoutInflater.from(getContext()).inflate(this.resource, parent, false);
        }
        TextView nombre = convertView.findViewById(R.id.l_nombre);
        TextView fecha = convertView.findViewById(R.id.l_fecha);
        TextView texto = convertView.findViewById(R.id.l_texto);
        ImageView flecha = convertView.findViewById(R.id.flecha);

        nombre.setText(evento.nombre);
        // A date that fechaCambiada cannot convert leaves the date view empty, and the rest of
        // the row still fills.
        try {
            fecha.setText(Utils.fechaCambiada(evento.fecha));
        } catch (Exception e){
            fecha.setText("");
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The fromHtml overload with a flags argument exists only from API 24 (N), so older
            // releases go through the one-argument form in the else branch.
            texto.setText(Html.fromHtml(evento.texto, Html.FROM_HTML_MODE_LEGACY));
        } else {
            texto.setText(Html.fromHtml(evento.texto));
        }
        convertView.setTag(evento);
        flecha.setTag(evento);
        return convertView;
    }
}
