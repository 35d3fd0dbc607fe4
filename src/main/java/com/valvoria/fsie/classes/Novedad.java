package com.valvoria.fsie.classes;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A news item built from API JSON. Its texto holds the summary or the full body, depending on
 * which parser built it.
 */
public class Novedad {
    public String nombre;
    public String fecha;
    public String fechaFinPublicacion;
    public String texto;

    public String id;
    public String media;

    public Novedad(String id, String nombre, String fecha, String fechaFinPublicacion, String texto, String media){
        this.nombre = nombre;
        this.fecha = fecha;
        this.fechaFinPublicacion = fechaFinPublicacion;
        this.texto = texto;
        this.id = id;
        this.media = media;

    }

    // Devuelve un objeto novedad
    public static Novedad parseobject (JSONObject objeto) throws JSONException {
        // Every key is read with getString, so a single missing key throws JSONException and
        // rejects the whole item. fecha is filled from updatedAt.
        return new Novedad(
                objeto.getString("id"),
                objeto.getString("title"),
                objeto.getString("updatedAt"),
                objeto.getString("publishEndDate"),
                objeto.getString("summary"),
                objeto.getString("media")
        );
    }

    // Devuelve un objeto noticia que incluye el cuerpo de la noticia en vez del summary
    public static Novedad parseobjectwithbody(JSONObject objeto) throws JSONException {
        // Takes the same keys as parseobject, except that texto is read from body instead of
        // summary.
        return new Novedad(
                objeto.getString("id"),
                objeto.getString("title"),
                objeto.getString("updatedAt"),
                objeto.getString("publishEndDate"),
                objeto.getString("body"),
                objeto.getString("media")
        );
    }

    // Parsear un String y devolver un array del objeto Novedad
    public static ArrayList<Novedad> parseString (String string) throws JSONException {
        ArrayList<Novedad> listanovedades = new ArrayList<Novedad>();
        // The response must be an object whose records sit under hydra:member, or this throws. A
        // record that fails to parse is dropped silently, so the result can be shorter than the
        // array.
        JSONObject arrayJson = new JSONObject(string);
        JSONArray arrayRegistros = arrayJson.getJSONArray("hydra:member");
        for (int r = 0; r < arrayRegistros.length(); r++) {
            try {
                JSONObject registro = arrayRegistros.getJSONObject(r);
                listanovedades.add(parseobject(registro));

            } catch (Exception e) {
            }
        }
        return listanovedades;
    }

    // Buscar dentro de un array un string y devolver otro
    public static ArrayList<Novedad> search (String textoabuscar, ArrayList<Novedad> listado){
        // The fields and the search text are lowercased, so the match ignores case. An empty
        // search text keeps every item.
        textoabuscar = textoabuscar.toLowerCase();
        ArrayList<Novedad> filtrado = new ArrayList<Novedad>();

        // Busca en el título y en el texto
        ListIterator<Novedad> listIteratornombre = listado.listIterator();
        while (listIteratornombre.hasNext()) {
            Novedad novedadtemp = listIteratornombre.next();
            String temp = novedadtemp.nombre.toLowerCase();
            if (temp.contains(textoabuscar) || novedadtemp.texto.toLowerCase().contains(textoabuscar)){
                filtrado.add(novedadtemp);
            }
        }
        return filtrado;
    }

}
