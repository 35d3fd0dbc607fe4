package com.valvoria.fsie.classes;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * An advantage for members, built from api/advantages JSON. Its texto holds the summary or the
 * full body, depending on which parser built it.
 */
public class Ventaja {
    public String id;
    public String nombre;
    public String fecha;
    public String texto;
    public String media;

    public Ventaja(String id, String nombre, String fecha, String texto, String media){
        this.id = id;
        this.nombre = nombre;
        this.fecha = fecha;
        this.texto = texto;
        this.media = media;
    }

    // Devuelve un objeto ventaja con el summary como texto
    public static Ventaja parseobject(JSONObject objeto) throws JSONException {
        return new Ventaja(
                objeto.getString("id"),
                objeto.getString("title"),
                objeto.getString("updatedAt"),
                objeto.getString("summary"),
                objeto.getString("media")
        );
    }

    // Devuelve un objeto ventaja que incluye el cuerpo en vez del summary
    public static Ventaja parseobjectwithbody(JSONObject objeto) throws JSONException {
        return new Ventaja(
                objeto.getString("id"),
                objeto.getString("title"),
                objeto.getString("updatedAt"),
                objeto.getString("body"),
                objeto.getString("media")
        );
    }

    // Parsear un String y devolver un array del objeto Ventaja
    public static ArrayList<Ventaja> parseString(String string) throws JSONException {
        ArrayList<Ventaja> listaventajas = new ArrayList<Ventaja>();
        // The records sit under hydra:member. A record that fails to parse is left out.
        JSONArray arrayRegistros = new JSONObject(string).getJSONArray("hydra:member");
        for (int r = 0; r < arrayRegistros.length(); r++) {
            try {
                listaventajas.add(parseobject(arrayRegistros.getJSONObject(r)));
            } catch (Exception e) {
            }
        }
        return listaventajas;
    }

    // Buscar dentro de un array un string y devolver otro
    public static ArrayList<Ventaja> search(String textoabuscar, ArrayList<Ventaja> listado){
        // Like Novedad.search, the fields and the search text are lowercased.
        textoabuscar = textoabuscar.toLowerCase();
        ArrayList<Ventaja> filtrado = new ArrayList<Ventaja>();

        // Busca en el título y en el texto
        ListIterator<Ventaja> listIteratornombre = listado.listIterator();
        while (listIteratornombre.hasNext()) {
            Ventaja ventajatemp = listIteratornombre.next();
            if (ventajatemp.nombre.toLowerCase().contains(textoabuscar)
                    || ventajatemp.texto.toLowerCase().contains(textoabuscar)){
                filtrado.add(ventajatemp);
            }
        }
        return filtrado;
    }
}
