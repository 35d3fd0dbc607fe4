/*
 * Plain holder that pairs an id and a name with a list of Documento objects; the constructor keeps
 * the given list itself, not a copy.
 */
package com.valvoria.fsie.classes;

import java.util.ArrayList;

public class Normativa {

    public String id;
    public String nombre;
    public ArrayList<Documento> archivos;

    public Normativa(String id, String nombre, ArrayList<Documento> archivos){
        this.id = id;
        this.nombre = nombre;
        this.archivos = archivos;
    }
}
