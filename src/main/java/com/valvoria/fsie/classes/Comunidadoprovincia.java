package com.valvoria.fsie.classes;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One type serves both levels: a community holds its provinces in provincias, and a province has
 * an empty list, never null.
 */
public class Comunidadoprovincia {

    public String id;
    public String nombre;
    public ArrayList<Comunidadoprovincia> provincias;

    public Comunidadoprovincia(String id, String nombre){
        this.id = id;
        this.nombre = nombre;
        this.provincias = new ArrayList<Comunidadoprovincia>();
    }

    public void addProvincia(Comunidadoprovincia e){
        provincias.add(e);
    }

    /**
     * Sorts in place, ignoring case, and returns the same list. A null nombre throws
     * NullPointerException.
     */
    public static ArrayList<Comunidadoprovincia> sortByName(ArrayList<Comunidadoprovincia> e) {
        Collections.sort(e, new Comparator<Comunidadoprovincia>() {
            public int compare(Comunidadoprovincia s1, Comunidadoprovincia s2) {
                return s1.nombre.compareToIgnoreCase(s2.nombre);
            }
        });
        return e;
    }

    @Override
    public String toString() { return this.nombre; }

    /**
     * Throws IndexOutOfBoundsException for i outside 0..size-1.
     */
    public Comunidadoprovincia getProvinciabyIndex(int i){
        return this.provincias.get(i);
    }

    /**
     * parseobject
     * parsea un objeto tipo JSON usando los nombres usados en la definición del objeto
     * y lo devuelve como objeto de la clase Comunidadoprovincia
     * @param a el objeto
     * @return el objeto como objeto Comunidadoprovincia
     * @throws JSONException
     */
    public static Comunidadoprovincia parseobject(JSONObject a) throws JSONException {
        // id and name are required. Children in "provinces" are parsed by the same method, so
        // deeper levels work too. A missing "provinces" key leaves the list empty. A bad child is
        // skipped without dropping its parent.
        Comunidadoprovincia rets = new Comunidadoprovincia(a.getString("id"), a.getString("name"));
        // si tiene provincias
        try {
            JSONArray provincias = a.getJSONArray("provinces");
            for(int i=0; i<provincias.length(); i++) {
                try {
                    rets.addProvincia(parseobject(provincias.getJSONObject(i)));
                } catch(Exception e){};
            }
        } catch (Exception e){}
        return rets;
    }

    /**
     * convertir un String JSON en un conjunto de objetos tipo Comunidadoprovincia
     * @param s el valor del String JSON
     * @return el conjunto de objetos Comunidadoprovincia
     * @throws JSONException
     */
    public static ArrayList<Comunidadoprovincia> parseString(String s) throws JSONException {
        ArrayList<Comunidadoprovincia> ret = new ArrayList<Comunidadoprovincia>();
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

}
