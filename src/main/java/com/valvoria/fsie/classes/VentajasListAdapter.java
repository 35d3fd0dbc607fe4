/*
 * Fills each row of a ListView from a Ventaja: title, date shortened by Utils.fechaCambiada, and
 * texto rendered from HTML. Recycled rows come back through convertView with old content, so
 * getView sets every field on every call. Both the row and its arrow image are tagged with the
 * item, so a click handler can recover the Ventaja from either view.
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

// Adaptador personalizado para el listview de ventajas
public class VentajasListAdapter extends ArrayAdapter<Ventaja> {

    /**
     * Layout id inflated for new rows; it must contain l_nombre, l_fecha, l_texto and flecha, or
     * findViewById returns null and setText throws.
     */
    int resource;

    public VentajasListAdapter(Context context, int resource, ArrayList<Ventaja> resultado, Activity activity){
        super(context, resource, resultado);
        this.resource = resource;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent){
        Ventaja opcion = getItem(position);
        // The ListView passes a non-null convertView when reusing a scrolled-off row; attachToRoot
        // is false because the ListView adds the row itself.
        if (convertView == null){
            convertView = LayoutInflater.from(getContext()).inflate(resource, parent, false);
        }

        TextView tnombre = convertView.findViewById(R.id.l_nombre);
        TextView tfecha = convertView.findViewById(R.id.l_fecha);
        TextView ttexto = convertView.findViewById(R.id.l_texto);
        ImageView imagen = convertView.findViewById(R.id.flecha);

        tnombre.setText(opcion.nombre);
        try {
            // For example "2019-05-17T10:00:00+02:00" becomes "17/05/2019"; text not starting with
            // a valid yyyy-MM-dd throws.
            tfecha.setText(Utils.fechaCambiada(opcion.fecha));
        }catch (Exception e){
            // The date is blanked rather than skipped, so a reused row cannot keep the previous
            // item's date.
            tfecha.setText("");
        }
        // texto may contain HTML.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // On API 24 and later the flagged form is used; older devices only have the
            // one-argument Html.fromHtml.
            ttexto.setText(Html.fromHtml(opcion.texto, Html.FROM_HTML_MODE_LEGACY));
        } else {
            ttexto.setText(Html.fromHtml(opcion.texto));
        }
        // The row and the arrow carry the item, which VentajasListActivity.adetalle reads back.
        convertView.setTag(opcion);
        imagen.setTag(opcion);
        return convertView;
    }
}
