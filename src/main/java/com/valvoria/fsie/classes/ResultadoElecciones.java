/*
 * Models one entry with an id, title, date, end-of-publication date and text, read from an API
 * listing, and filters lists of such entries by text. parseString walks the "hydra:member" array
 * and builds each entry with parseobject, which takes the summary as the text. parseobjectwithbody
 * builds an entry with the full body instead. search then returns the entries whose title or text
 * contains a given string.
 */
package com.valvoria.fsie.classes;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResultadoElecciones {
    public String nombre;
    public String fecha;
    public String fechaFinPublicacion;
    public String texto;

    public String id;

    /**
     * The parameter order differs from the field order: id comes first here.
     */
    public ResultadoElecciones(String id, String nombre, String fecha, String fechaFinPublicacion, String texto){
        this.nombre = nombre;
        this.fecha = fecha;
        this.fechaFinPublicacion = fechaFinPublicacion;
        this.texto = texto;
        this.id = id;

    }

    // Devuelve un objeto de tipo resultado
    public static ResultadoElecciones parseobject (JSONObject objeto) throws JSONException {
        // getString throws when any of the five keys is absent, so the caller gets a JSONException
        // rather than a partly filled object.
        return new ResultadoElecciones(
                objeto.getString("id"),
                objeto.getString("title"),
                objeto.getString("updatedAt"),
                objeto.getString("publishEndDate"),
                objeto.getString("summary")
        );
    }

    // Devuelve un array desde un json object
    public static ArrayList<ResultadoElecciones> parseString (String string) throws JSONException {

        ArrayList<ResultadoElecciones> listresultados = new ArrayList<ResultadoElecciones>();
        JSONObject arrayJson = new JSONObject(string);
        // Throws JSONException if the text is not a JSON object or has no "hydra:member" array;
        // only these failures reach the caller.
        JSONArray arrayRegistros = arrayJson.getJSONArray("hydra:member");
        for (int r = 0; r < arrayRegistros.length(); r++) {
            // Errors are swallowed per entry, so an entry missing a key is left out and the rest
            // keep their order; an empty array gives an empty list.
            try {
                JSONObject registro = arrayRegistros.getJSONObject(r);
                listresultados.add(parseobject(registro));

            } catch (Exception e) {
            }
        }

        return listresultados;
    }

    /**
     * Same as parseobject, except that "body" replaces "summary" as the text.
     */
    public static ResultadoElecciones parseobjectwithbody (JSONObject objeto) throws JSONException {

        return new ResultadoElecciones(
                objeto.getString("id"),
                objeto.getString("title"),
                objeto.getString("updatedAt"),
                objeto.getString("publishEndDate"),
                objeto.getString("body")
        );
    }

    /**
     * Returns a new list in the original order and leaves listado untouched; for example, "Mesa"
     * becomes "mesa" and matches the title "Resultados MESA 3" once that title is lowercased.
     */
    public static ArrayList<ResultadoElecciones> search (String textoabuscar, ArrayList<ResultadoElecciones> listado){
        // The title, text and search text are lowercased, so the match ignores case. An empty
        // string returns every item.
        textoabuscar = textoabuscar.toLowerCase();
        ArrayList<ResultadoElecciones> filtrado = new ArrayList<ResultadoElecciones>();

        // Busca en el título y en el texto
        ListIterator<ResultadoElecciones> listIteratornombre = listado.listIterator();
        while (listIteratornombre.hasNext()) {
            ResultadoElecciones resultadotemp = listIteratornombre.next();
            String temp = resultadotemp.nombre.toLowerCase();
            if (temp.contains(textoabuscar) || resultadotemp.texto.toLowerCase().contains(textoabuscar)){
                filtrado.add(resultadotemp);
            }
        }
        return filtrado;
    }
}
