/*
 * Public-field holder of personal profile data with no constructor, so every field, the Integer
 * status included, starts null until other code sets it.
 */
package com.valvoria.fsie.classes;

public class UserProfile {
    public String id ;
    public String userid ;
    public String nif;
    public Integer status;
    public String provinciapersonal;
    public String poblacion;
    public String convenio;
    public String domicilio;
    public String cp;
    public String nombre;
    public String apellidos;
    public String telefono1;
    public String telefono2;
    public String fechadenacimiento;
    public String sindicato;
}
