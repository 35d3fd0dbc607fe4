/*
 * Holds an entry's name, contact details, coordinates and weight, all kept as strings. parseobject
 * builds one from a JSON object, and parseString collects them from a "hydra:member" listing,
 * dropping entries whose weight is "0".
 */
package com.valvoria.fsie.classes;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sindicato {
    public String id;
    public String nombre;
    public String telefono;
    public String email;
    public String direccion;
    public String latitud;
    public String longitud;
    public String weight;

    /**
     * Leaves the phone, email, address, coordinates and weight null.
     */
    public Sindicato(String id, String nombre){
        this.id = id;
        this.nombre = nombre;
    }

    public Sindicato(String id, String nombre, String telefono, String email,String direccion,
                     String latitud, String longitud, String weight){
        this.id = id;
        this.nombre = nombre;
        this.telefono = telefono;
        this.email = email;
        this.direccion = direccion;
        this.latitud = latitud;
        this.longitud = longitud;
        this.weight = weight;
    }

    // Devuelve un Sindicato desde un JSON object
    public static Sindicato parseobject (JSONObject objeto) throws JSONException {
        // Every key is required; a missing one throws, and parseString then skips that entry.
        return new Sindicato(
                objeto.getString("id"),
                objeto.getString("name"),
                objeto.getString("phone"),
                objeto.getString("email"),
                objeto.getString("address"),
                objeto.getString("latitude"),
                objeto.getString("longitude"),
                objeto.getString("weight")
        );
    }

    // Devuelve un array desde un json object
    public static ArrayList<Sindicato> parseString (String string) throws JSONException {

        ArrayList<Sindicato> listsindicatos = new ArrayList<Sindicato>();
        JSONObject arrayJson = new JSONObject(string);
        // A text that is not a JSON object, or one without "hydra:member", throws to the caller
        // instead of giving an empty list.
        JSONArray arrayRegistros = arrayJson.getJSONArray("hydra:member");
        for (int r = 0; r < arrayRegistros.length(); r++) {
            try {
                JSONObject registro = arrayRegistros.getJSONObject(r);
                Sindicato sindicato =parseobject(registro);
                // This compares text, so only exactly "0" is dropped; "0.0" or "00" would be kept.
                if (!sindicato.weight.equals("0")){
                    listsindicatos.add(sindicato);
                }
            } catch (Exception e) {
            }
        }
        return listsindicatos;
    }

    /**
     * Returns the name alone, so any view that displays toString shows just the name.
     */
    @Override
    public String toString(){
        return nombre;
    }
}
