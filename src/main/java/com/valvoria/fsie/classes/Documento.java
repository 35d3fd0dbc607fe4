package com.valvoria.fsie.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Documento {
    public String id;
    public String nombre;
    public String url;
    public String extension;
    public String fechaFinPublicacion;
    public String body;
    public String summary;

    public Documento(String nombre, String url, String extension, String id, String body, String summary, String fechaFinPublicacion){
        this.nombre = nombre;
        this.url = url;
        this.extension = extension;
        this.id = id;
        this.body = body;
        this.summary = summary;
        this.fechaFinPublicacion = fechaFinPublicacion;
    }

    public Documento(String nombre, String url, String extension){
        this.nombre = nombre;
        this.url = url;
        this.extension  = extension;
    }

    // devolver el texto que interesa
    @Override
    public String toString() { return this.nombre; }

    /**
     * URLBASEDOCS wraps the upload path in the Google Docs viewer. URLBASEDOCSSINVISOR is the
     * direct path. Both fields are public and non-final, so any code can reassign them.
     */
    static public String URLBASEDOCS = "https://docs.google.com/viewer?url=https://app.uploads-host.example/uploads/";
    static public String URLBASEDOCSSINVISOR = "https://app.uploads-host.example/uploads/";
    /**
     * parseobject
     * parsea un objeto tipo JSON usando los nombres usados en la definicion del objeto
     * y lo devuelve como objeto de la clase Documento
     * @param a el objeto
     * @return el objeto como objeto Documento
     * @throws JSONException
     */
    public static Documento parseobject(JSONObject a) throws JSONException {
        JSONObject archivo = a.getJSONObject("media");
        // Requires title, id, publishEndDate and media.contentUrl. The URL is the direct base
        // followed by contentUrl.
        return new Documento(a.getString("title"),URLBASEDOCSSINVISOR + archivo.getString("contentUrl"), "" , a.getString("id"), "","",a.getString("publishEndDate"));
    }

    /**
     * parseobject
     * parsea un String JSON usando los nombres usados en la definicion del objeto
     * y lo devuelve como objeto de la clase Documento
     * @param a el String JSON
     * @return el objeto como objeto Documento
     * @throws JSONException
     */
    public static Documento parseobject(String a) throws JSONException {
        // Here the JSON string is the media object itself, so contentUrl and id are read at its
        // top level. The name is always "adjunto".
        JSONObject archivo = new JSONObject(a);
        return new Documento("adjunto",URLBASEDOCSSINVISOR + archivo.getString("contentUrl"), "" , archivo.getString("id"), "","",archivo.getString("publishEndDate"));
    }

    /**
     * convertir un String JSON en un conjunto de objetos tipo Documento
     * @param s el valor del String JSON
     * @return el conjunto de objetos Documento
     * @throws JSONException
     */
    public static ArrayList<Documento> parseString(String s) throws JSONException {
        ArrayList<Documento> ret = new ArrayList<Documento>();
        JSONObject o = new JSONObject(s);
        // A bad element is skipped rather than failing the whole list.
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
