package com.valvoria.fsie.classes;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event item. In texto it holds the summary or the body, depending on the parser used.
 */
public class Evento {

    public String id;
    public String nombre;
    public String fecha;
    public String texto;
    public String media;
    public String fin;
    public String fechaFinPublicacion;

    public Evento(String id, String nombre, String fecha,String fin,String fechaFinPublicacion, String texto, String media){
        this.nombre = nombre;
        this.fecha = fecha;
        this.fin = fin;
        this.fechaFinPublicacion = fechaFinPublicacion;
        this.texto = texto;
        this.media = media;
        this.id = id;
    }

    /**
     * parseobject
     * parsea un objeto tipo JSON usando los nombres usados en la definición del objeto
     * y lo devuelve como objeto de la clase Evento
     * @param a el objeto
     * @return el objeto como objeto Evento
     * @throws JSONException
     */
    public static Evento parseobject(JSONObject a) throws JSONException {
        // summary goes into texto for list items, while parseobjectwithbody puts body there. Every
        // key, including media, must be present or the call throws.
        return new Evento(a.getString("id"), a.getString("title"),  a.getString("initDate"),  a.getString("endDate"), a.getString("publishEndDate"), a.getString("summary"), a.getString("media"));
    }
    public static Evento parseobjectwithbody(JSONObject a) throws JSONException {
        return new Evento(a.getString("id"), a.getString("title"),  a.getString("initDate"),  a.getString("endDate"), a.getString("publishEndDate"), a.getString("body"), a.getString("media"));
    }

    /**
     * convertir un String JSON en un conjunto de objetos tipo Evento
     * @param s el valor del String JSON
     * @return el conjunto de objetos Evento
     * @throws JSONException
     */
    public static ArrayList<Evento> parseString(String s) throws JSONException {
        ArrayList<Evento> ret = new ArrayList<Evento>();
        JSONObject o = new JSONObject(s);
        JSONArray miembros = o.getJSONArray("hydra:member");
        for(int i=0; i<miembros.length(); i++) {
            try {
                ret.add(parseobject(miembros.getJSONObject(i)));
            }
            catch(Exception e){}
        }
        return ret;
    }

    /**
     * a is lowercased and compared against lowercased nombre and texto, so "Taller" and "taller"
     * match alike. A null nombre or texto throws.
     */
    public static ArrayList<Evento> search(String a, ArrayList<Evento> e){
        a = a.toLowerCase();
        ArrayList<Evento> filtrado = new ArrayList<Evento>();
        ListIterator<Evento> li = e.listIterator();
        Evento n;
        while(li.hasNext()){
            n = li.next();
            if( (n.nombre.toLowerCase().contains(a)) ||
                    (n.texto.toLowerCase().contains(a))){
                filtrado.add(n);
            }
        }
        return filtrado;
    }

}
