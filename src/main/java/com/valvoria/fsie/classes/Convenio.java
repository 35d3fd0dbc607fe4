package com.valvoria.fsie.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Agreement item. The first constructor leaves archivos null; the second leaves body, summary and
 * fechaFinPublicacion null.
 */
public class Convenio {
    public String id;
    public String nombre;
    public ArrayList<Documento> archivos;
    public String fechaFinPublicacion;
    public String body;
    public String summary;

    public Convenio(String id, String nombre, String body, String summary, String fechaFinPublicacion){
        this.id = id;
        this.nombre = nombre;
        this.fechaFinPublicacion = fechaFinPublicacion;
        this.body = body;
        this.summary = summary;
    }

    public Convenio(String id, String nombre, ArrayList<Documento> archivos){
        this.id = id;
        this.nombre = nombre;
        this.archivos = archivos;
    }

    /**
     * parseobject
     * parsea un objeto tipo JSON usando los nombres usados en la definición del objeto
     * y lo devuelve como objeto de la clase Convenio
     * @param a el objeto
     * @return el objeto como objeto Convenio
     * @throws JSONException
     */
    public static Convenio parseobject(JSONObject a) throws JSONException {
        // All five keys are required, and any missing one throws, so parseString skips the item.
        // Android's getString turns non-string values, such as a numeric id, into text.
        return new Convenio(a.getString("id"), a.getString("title"),  a.getString("body"), a.getString("summary"),  a.getString("publishEndDate"));
    }

    /**
     * convertir un String JSON en un conjunto de objetos tipo Convenio
     * @param s el valor del String JSON
     * @return el conjunto de objetos Convenio
     * @throws JSONException
     */
    public static ArrayList<Convenio> parseString(String s) throws JSONException {
        ArrayList<Convenio> ret = new ArrayList<Convenio>();
        JSONObject o = new JSONObject(s);
        // Items come from "hydra:member". Invalid elements are dropped and the others are kept.
        JSONArray miembros = o.getJSONArray("hydra:member");
        for(int i=0; i<miembros.length(); i++) {
            try {
                ret.add(parseobject(miembros.getJSONObject(i)));
            }
            catch(Exception e){}
        }
        return ret;
    }


}
