package com.valvoria.fsie.classes;

import java.util.ArrayList;
import java.util.ListIterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Calendar entry. toString returns nombre, so list widgets show the title.
 */
public class Calendario {
    public String id;
    public String nombre;
    public String fechaFinPublicacion;
    public String body;
    public String summary;
    public String machinename;
    public String url;

    public Calendario(String nombre, String url, String machinename){
        this.nombre = nombre;
        this.url = url;
        this.machinename = machinename;
    }

    public Calendario(String nombre, String url, String machinename, String id, String body, String summary, String fechaFinPublicacion){
        this.nombre = nombre;
        this.url = url;
        this.machinename = machinename;
        this.id = id;
        this.body = body;
        this.summary = summary;
        this.fechaFinPublicacion = fechaFinPublicacion;
    }


    // devolver el texto que interesa
    @Override
    public String toString() { return this.nombre; }

    /**
     * parseobject
     * parsea un objeto tipo JSON usando los nombres usados en la definición del objeto
     * y lo devuelve como objeto de la clase Calendario
     * @param a el objeto
     * @return el objeto como objeto Calendario
     * @throws JSONException
     */
    public static Calendario parseobject(JSONObject a) throws JSONException {
        // Throws JSONException if "media" or any key read here is missing, and parseString then
        // drops the item. The URL is URLBASEDOCSSINVISOR followed by media's contentUrl.
        // machinename is set to "".
        JSONObject archivo = a.getJSONObject("media");
        return new Calendario(a.getString("title"),Documento.URLBASEDOCSSINVISOR + archivo.getString("contentUrl"), "" , a.getString("id"), "","",a.getString("publishEndDate"));
    }

    /**
     * convertir un String JSON en un conjunto de objetos tipo Calendario
     * @param s el valor del String JSON
     * @return el conjunto de objetos Calendario
     * @throws JSONException
     */
    public static ArrayList<Calendario> parseString(String s) throws JSONException {
        // Invalid JSON or a missing "hydra:member" array throws. A bad element is skipped, so the
        // list can be shorter than the array or empty.
        ArrayList<Calendario> ret = new ArrayList<Calendario>();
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
     * getCalendarioURLwithmachine
     * @param e lista de calendarios
     * @param s nombre del calendario que se desea
     * @return la url o "" si no se ha encontrado
     */
    public static String getCalendarioURLwithmachine(ArrayList<Calendario> e, String s){
        // The == check lets a null s match a null machinename; otherwise equals compares. The
        // first match in list order wins.
        ListIterator<Calendario> li = e.listIterator();
        while(li.hasNext()){
            Calendario k = li.next();
            if (k.machinename == s || (k.machinename != null && k.machinename.equals(s))) return k.url;
        }
        return "";
    }

}
