package com.valvoria.fsie.classes;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Training course. modalidad, precio and sindicato stay null unless built through
 * parseobjectwithbody.
 */
public class Formacion {
    public String id;
    public String nombre;
    public String fecha;
    public String texto;
    public String link;
    public String sindicato;
    public String modalidad;
    public String precio;
    public String fin;
    public String fechaFinPublicacion;
    public String media;

    /**
     * fechaFinPublicacion comes before fin in this argument list, the reverse of Evento's
     * constructor.
     */
    public Formacion(String id, String nombre, String fecha,String fechaFinPublicacion,String fin, String texto, String link, String media){
        this.nombre = nombre;
        this.fecha = fecha;
        this.fechaFinPublicacion = fechaFinPublicacion;
        this.texto = texto;
        this.id = id;
        this.fin = fin;
        this.link = link;
        this.media = media;
    }

    public Formacion(String id, String nombre, String fecha, String fechaFinPublicacion, String fin ,String texto, String link, String modalidad, String precio, String sindicato, String media){
        this.nombre = nombre;
        this.fecha = fecha;
        this.texto = texto;
        this.fechaFinPublicacion = fechaFinPublicacion;
        this.id = id;
        this.fin = fin;
        this.link = link;
        this.modalidad = modalidad;
        this.sindicato = sindicato;
        this.precio = precio;
        this.media = media;
    }

    /**
     * parseobject
     * parsea un objeto tipo JSON usando los nombres usados en la definición del objeto
     * y lo devuelve como objeto de la clase Formacion
     * @param a el objeto
     * @return el objeto como objeto Formacion
     * @throws JSONException
     */
    public static Formacion parseobject(JSONObject a) throws JSONException {
        // startDate becomes fecha, endDate becomes fin and summary becomes texto. Every key must
        // exist or the item is dropped by parseString.
        return new Formacion(a.getString("id"), a.getString("title"),  a.getString("startDate"),  a.getString("publishEndDate"), a.getString("endDate"), a.getString("summary"), a.getString("link"), a.getString("media"));
    }

    /**
     * parseobjectwithbody
     * parsea un objeto tipo JSON usando los nombres usados en la definicion del objeto
     * y lo devuelve como objeto de la clase Formacion
     * @param a el objeto
     * @return el objeto como objeto Formacion
     * @throws JSONException
     */
    public static Formacion parseobjectwithbody(JSONObject a) throws JSONException {
        // coursePlace is stored as modalidad and organizer as sindicato. Those keys and price are
        // also required, so a response missing any of them throws.
        return new Formacion(a.getString("id"), a.getString("title"),  a.getString("startDate"),  a.getString("publishEndDate"), a.getString("endDate"), a.getString("body"), a.getString("link"), a.getString("coursePlace"), a.getString("price"), a.getString("organizer"), a.getString("media"));
    }

    /**
     * convertir un String JSON en un conjunto de objetos tipo Formacion
     * @param s el valor del String JSON
     * @return el conjunto de objetos Formacion
     * @throws JSONException
     */
    public static ArrayList<Formacion> parseString(String s) throws JSONException {
        ArrayList<Formacion> ret = new ArrayList<Formacion>();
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
     * a is lowercased, as in Evento.search. A null nombre or texto throws.
     */
    public static ArrayList<Formacion> search(String a, ArrayList<Formacion> e){
        a = a.toLowerCase();
        ArrayList<Formacion> filtrado = new ArrayList<Formacion>();
        ListIterator<Formacion> li = e.listIterator();
        Formacion n;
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
