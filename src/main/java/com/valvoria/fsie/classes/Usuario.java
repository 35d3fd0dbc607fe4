/*
 * Turns API JSON into Usuario objects, checks form input and merges two Usuario instances field by
 * field. The two-argument parseobject reads the "@type" of a JSON object, fills the matching
 * fields and calls itself on nested objects, so one UserProfile object can fill profile,
 * syndicate, province and community data in one pass. The one-argument parseobject instead reads a
 * flat object key by key, and parseString runs the typed parser over each entry of a
 * "hydra:member" array. Empty strings and the status 1000 act as "not set" markers, which uneDatos
 * relies on to overlay a second Usuario onto a first one.
 */
package com.valvoria.fsie.classes;

import android.app.Activity;
import android.util.Patterns;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Mutable record with public fields; the parsers and uneDatos write into these fields directly.
 */
public class Usuario {

    // Campos para login y registro
    public String id;
    public String username;
    public String nombre;
    /**
     * Starts false here and again in the constructor; the parsers set it true only when
     * "affiliated" is neither empty nor "ERROR".
     */
    public Boolean afiliado =false;
    public String dni;
    public String provincia;
    public String comunidadnombre;

    public String apellidos;
    public String birthday;
    public String direccion;
    public String email;
    public String cp;
    public String phone;
    public String mobile;
    public String numerodeafiliado;
    public String localizacion;
    public String accountName;
    public String iban;
    public String entity;
    public String office;
    public String dc;
    public String accountNumber;
    /**
     * Holds entity, office, dc and account number joined by single spaces, built by
     * UserBanks.getStrAccountNumber in the UserBank branch of parseobject.
     */
    public String bankString;
    public String nameCenter;
    public String joblocation;
    public Boolean unemployed;
    public String professionalCategory;
    public String syndicate;
    public String profileid;
    public String professionalsId;
    public String bankId;
    /**
     * Filled from the integer "status" key of a UserProfile object.
     */
    public Integer statusAffiliated;


    /**
     * Strings start empty and statusAffiliated starts at 1000. uneDatos skips empty strings and
     * this status when merging.
     */
    public Usuario(){
        id = "";
        username = "";
        afiliado = false;
        dni = "";
        provincia = "";
        comunidadnombre = "";
        nombre ="";
        apellidos ="";
        birthday ="";
        direccion ="";
        email ="";
        cp ="";
        phone ="";
        mobile ="";
        numerodeafiliado ="";
        localizacion ="";
        accountName ="";
        iban ="";
        entity ="";
        office ="";
        dc ="";
        accountNumber ="";
        bankString ="";
        nameCenter ="";
        joblocation ="";
        unemployed = false;
        professionalCategory ="";
        syndicate ="";
        profileid ="";
        professionalsId ="";
        bankId = "";
        statusAffiliated = 1000;
    }

    public static boolean isAnonacimientoValido(String date) {


        return true;
    }

    /**
     * matches() tests the entire string, so text around a valid address fails.
     */
    public static boolean isEmailValid(String email) {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Only the length is checked: "abcd" fails and "abcde" passes.
     */
    public static boolean isPasswordValid(String password) {
        return (password.length() > 4);
    }

    /**
     * Example: "Ana2" fails on the digit and "A" fails on length, while "Al" passes.
     */
    public static boolean isNombreValid(String nombre){
        // Cuento números y añado letra
        if (nombre.matches(".*\\d+.*")){
            return  false;
        }
        else {
            return nombre.length() >= 2;
        }
        // comprueba que el nombre tiene al menos dos caracteres.
    }

    /**
     * Requires at least two characters and no space character; only the plain space is tested, so
     * a tab inside the name still passes.
     */
    public static boolean isNombreUsuarioValid(String nombre){
        if (nombre.length() < 2){
            return false;
        }else if (nombre.contains(" ")){
            return false;
        }else{
            return true;
        }
    }

    /**
     * Length is the only test: any five or more characters pass.
     */
    public static boolean isdireccionValid(String direccion){
        return (direccion.length() >= 5);
    }

    /**
     * The whole string must match the pattern; matches() does not search inside longer text.
     */
    public static boolean isPhoneValid(String telefono){
        // Patriones para confirmar el formato del número de teléfono
        return Patterns.PHONE.matcher(telefono).matches();
    }

    // Devuelve si el dni tiene el formato de un dni español (8 números y letra final)
    public static boolean isDNIValid(String dni) {
        // Creo el objeto Validador y le paso el dni
        ValidadorDni md = new ValidadorDni(dni);
        // Valido el dni
        return md.validar();
    }

    /**
     * Delegates to AlmacenamientoDatos.getPermisosUsuario and returns its result unchanged.
     */
    public static Integer[] getPermisosUsuario(Activity activity){
        return AlmacenamientoDatos.getPermisosUsuario(activity);
    }

    public static Usuario parseobject (Usuario usuarioactual, JSONObject objeto) throws JSONException {

        try {
            switch (objeto.getString("@type")){
                case "User" :
                    usuarioactual.id = objeto.getString("id");
                    usuarioactual.email = objeto.getString("email");
                    usuarioactual.username = objeto.getString("username");
                    // A User object carries its syndicate as a nested object, which is parsed
                    // through the "Syndicate" branch.
                    usuarioactual = parseobject(usuarioactual,objeto.getJSONObject("syndicate"));
                    break;

                case "Syndicate" :
                    // Reads the id as an int and stores its decimal text, so 7 becomes "7"; a
                    // non-numeric id throws inside this nested call, which catches it, so only
                    // syndicate stays unset.
                    usuarioactual.syndicate = Integer.valueOf(objeto.getInt("id")).toString();
                    break;

                case "AutonomousCommunity" :
                    usuarioactual.comunidadnombre = objeto.getString("name");
                    break;

                case "Province" :
                    usuarioactual.provincia = objeto.getString("id");
                    // Stores the province's own id first, then its nested autonomousCommunity
                    // fills comunidadnombre through the AutonomousCommunity branch.
                    usuarioactual =parseobject(usuarioactual,objeto.getJSONObject("autonomousCommunity"));
                    break;

                case "UserProfile" :
                    usuarioactual.profileid = objeto.getString("id");
                    usuarioactual.dni = objeto.getString("nif");
                    usuarioactual.nombre = objeto.getString("name");
                    usuarioactual.apellidos = objeto.getString("surname");
                    usuarioactual.direccion = objeto.getString("address");
                    usuarioactual.cp = objeto.getString("zip");
                    usuarioactual.phone = objeto.getString("phone");
                    usuarioactual.mobile = objeto.getString("mobile");
                    usuarioactual.numerodeafiliado = objeto.getString("codigoaf");
                    usuarioactual.birthday = objeto.getString("birthday");
                    usuarioactual.localizacion = objeto.getString("location");
                    // getInt throws at this level if status is missing or not numeric, which also
                    // skips the affiliation, user and province reads below.
                    usuarioactual.statusAffiliated = objeto.getInt("status");
                    boolean afiliado = !objeto.getString("affiliated").equals("ERROR");
                    // The non-short-circuit & evaluates both booleans; the result is true only
                    // when "affiliated" is neither empty nor "ERROR", so "YES" gives true while ""
                    // and "ERROR" give false.
                    if (!objeto.getString("affiliated").equals("")& afiliado){
                        usuarioactual.afiliado = true;
                    }else{
                        usuarioactual.afiliado = false;
                    }
                    // A missing "user" key throws at this level and skips the province below;
                    // failures inside the nested user object are caught by the nested call and do
                    // not stop the province.
                    usuarioactual = parseobject(usuarioactual,objeto.getJSONObject("user"));
                    usuarioactual = parseobject(usuarioactual,objeto.getJSONObject("province"));
                    break;

                case "UserProfessional" :
                    usuarioactual.professionalsId = objeto.getString("id");
                    usuarioactual.nameCenter = objeto.getString("nameCenter");
                    usuarioactual.joblocation = objeto.getString("location");
                    usuarioactual.professionalCategory = objeto.getString("professionalCategory");
                    usuarioactual.unemployed = objeto.getBoolean("unemployed");
                    break;

                case "UserBank" :
                    usuarioactual.accountName = objeto.getString("accountName");
                    usuarioactual.iban = objeto.getString("iban");
                    usuarioactual.entity = objeto.getString("entity");
                    usuarioactual.office = objeto.getString("office");
                    usuarioactual.dc = objeto.getString("dc");
                    usuarioactual.accountNumber = objeto.getString("accountNumber");
                    usuarioactual.bankId = objeto.getString("id");
                    // A temporary UserBanks is used only to format the four parts; entity 1234,
                    // office 5678, dc 90 and account 1234567890 give bankString "1234 5678 90
                    // 1234567890".
                    UserBanks usuariobank = new UserBanks();
                    usuariobank.accountNumber = usuarioactual.accountNumber;
                    usuariobank.office = usuarioactual.office;
                    usuariobank.dc = usuarioactual.dc;
                    usuariobank.entity = usuarioactual.entity;
                    usuarioactual.bankString = usuariobank.getStrAccountNumber();
                    break;
            }

        }catch (Exception e){}

        // Returns the same instance it was given, also after a caught exception.
        return usuarioactual;

    }
    // Rellenar un objeto Usuario desde un JSON object
    public static Usuario parseobject (JSONObject objeto) throws JSONException {
        // Falla si el objeto no contiene "user"
        objeto.getJSONObject("user");
        // Reaching this line requires a "user" key; from here on every key is optional, and a
        // missing one leaves the constructor's empty default.
        Usuario usuario = new Usuario();

        // Cada campo se lee por separado para que un fallo no impida leer el resto
        try {
            // Only the province id is kept; this parser reads no autonomous community name.
            usuario.provincia = objeto.getJSONObject("province").getString("id");
        } catch (Exception e){}
        try {
            usuario.id = objeto.getString("id");
        } catch (Exception e){}
        try {
            usuario.dni =objeto.getString("nif");
        } catch (Exception e){}
        try {
            usuario.nombre = objeto.getString("name");
        } catch (Exception e){}
        try {
            usuario.apellidos = objeto.getString("surname");
        } catch (Exception e){}
        try {
            usuario.direccion = objeto.getString("address");
        } catch (Exception e){}
        try {
            usuario.cp = objeto.getString("zip");
        } catch (Exception e){}
        try {
            usuario.phone = objeto.getString("phone");
        } catch (Exception e){}
        try {
            usuario.mobile = objeto.getString("mobile");
        } catch (Exception e){}
        try {
            usuario.numerodeafiliado = objeto.getString("codigoaf");
        } catch (Exception e){}
        try {
            usuario.birthday = objeto.getString("birthday");
        } catch (Exception e){}
        try {
            usuario.localizacion = objeto.getString("location");
        } catch (Exception e){}
        try {
            usuario.accountName = objeto.getString("accountName");
        } catch (Exception e){}
        try {
            usuario.iban = objeto.getString("iban");
        } catch (Exception e){}
        try {
            usuario.entity = objeto.getString("entity");
        } catch (Exception e){}
        try {
            usuario.office = objeto.getString("office");
        } catch (Exception e){}
        try {
            usuario.dc = objeto.getString("dc");
        } catch (Exception e){}
        try {
            usuario.accountNumber = objeto.getString("accountNumber");
        } catch (Exception e){}
        try {
            usuario.nameCenter = objeto.getString("nameCenter");
        } catch (Exception e){}
        try {
            // This is the same "location" key as localizacion above, so both fields receive the
            // same value.
            usuario.joblocation = objeto.getString("location");
        } catch (Exception e){}
        try {
            usuario.unemployed = objeto.getBoolean("unemployed");
        } catch (Exception e){}
        try {
            usuario.professionalCategory = objeto.getString("professionalCategory");
        } catch (Exception e){}

        try {
            // Same rule as the UserProfile branch, but here a missing key is caught and forces
            // false explicitly.
            boolean afiliado = !objeto.getString("affiliated").equals("ERROR");
            if (!objeto.getString("affiliated").equals("")& afiliado){
                usuario.afiliado = true;
            }else{
                usuario.afiliado = false;
            }
        } catch (Exception e){
            usuario.afiliado = false;
        }

        return usuario;
    }

    public static ArrayList<Usuario> parseString (String string) throws JSONException {

        ArrayList<Usuario> listusuarios = new ArrayList<Usuario>();
        JSONObject arrayJson = new JSONObject(string);
        JSONArray arrayRegistros = arrayJson.getJSONArray("hydra:member");
        for (int r = 0; r < arrayRegistros.length(); r++) {
            try {
                JSONObject registro = arrayRegistros.getJSONObject(r);
                listusuarios.add(parseobject(new Usuario(),registro));
            } catch (Exception e) {
            }
        }

        return listusuarios;
    }

    /**
     * Copies into usuarioprincipal every string field of usuariosegundo that is not empty, then
     * returns usuarioprincipal after modifying it in place. afiliado and unemployed are copied
     * whenever they are non-null.
     */
    public static Usuario uneDatos (Usuario usuarioprincipal, Usuario usuariosegundo){

        // Emptiness is tested with "".equals(...), so a null field in usuariosegundo counts as set
        // and is copied over the value in usuarioprincipal.
        if (!"".equals(usuariosegundo.id)){
            usuarioprincipal.id = usuariosegundo.id;
        }
        if (!"".equals(usuariosegundo.syndicate)){
            usuarioprincipal.syndicate = usuariosegundo.syndicate ;
        }
        if (!"".equals(usuariosegundo.nombre)){
            usuarioprincipal.nombre = usuariosegundo.nombre;
        }
        // Boolean fields have no empty marker, so any non-null value wins; since the constructor
        // sets both to false, a default false from usuariosegundo overwrites a true in
        // usuarioprincipal.
        if (usuariosegundo.afiliado != null){
            usuarioprincipal.afiliado = usuariosegundo.afiliado;
        }

        if (!"".equals(usuariosegundo.dni)){
            usuarioprincipal.dni = usuariosegundo.dni;
        }
        if (!"".equals(usuariosegundo.provincia)){
            usuarioprincipal.provincia = usuariosegundo.provincia ;
        }

        if (!"".equals(usuariosegundo.apellidos)){
            usuarioprincipal.apellidos = usuariosegundo.apellidos ;
        }
        if (!"".equals(usuariosegundo.direccion)){
            usuarioprincipal.direccion = usuariosegundo.direccion ;
        }
        if (!"".equals(usuariosegundo.email)){
            usuarioprincipal.email = usuariosegundo.email ;
        }
        if (!"".equals(usuariosegundo.cp)){
            usuarioprincipal.cp = usuariosegundo.cp ;
        }
        if (!"".equals(usuariosegundo.localizacion)){
            usuarioprincipal.localizacion = usuariosegundo.localizacion ;
        }
        if (!"".equals(usuariosegundo.phone)){
            usuarioprincipal.phone = usuariosegundo.phone ;
        }
        if (!"".equals(usuariosegundo.mobile)){
            usuarioprincipal.mobile = usuariosegundo.mobile ;
        }
        if (!"".equals(usuariosegundo.numerodeafiliado)){
            usuarioprincipal.numerodeafiliado = usuariosegundo.numerodeafiliado ;
        }
        if (!"".equals(usuariosegundo.accountName)){
            usuarioprincipal.accountName = usuariosegundo.accountName ;
        }
        if (!"".equals(usuariosegundo.iban)){
            usuarioprincipal.iban = usuariosegundo.iban ;
        }
        if (!"".equals(usuariosegundo.entity)){
            usuarioprincipal.entity = usuariosegundo.entity ;
        }
        if (!"".equals(usuariosegundo.office)){
            usuarioprincipal.office = usuariosegundo.office ;
        }
        if (!"".equals(usuariosegundo.dc)){
            usuarioprincipal.dc = usuariosegundo.dc ;
        }
        if (!"".equals(usuariosegundo.accountNumber)){
            usuarioprincipal.accountNumber = usuariosegundo.accountNumber ;
        }
        if (!"".equals(usuariosegundo.bankString)){
            usuarioprincipal.bankString = usuariosegundo.bankString ;
        }
        if (!"".equals(usuariosegundo.nameCenter)){
            usuarioprincipal.nameCenter = usuariosegundo.nameCenter ;
        }
        if (!"".equals(usuariosegundo.joblocation)){
            usuarioprincipal.joblocation = usuariosegundo.joblocation;
        }
        if (usuariosegundo.unemployed != null){
            usuarioprincipal.unemployed = usuariosegundo.unemployed ;
        }
        if (!"".equals(usuariosegundo.professionalCategory)){
            usuarioprincipal.professionalCategory = usuariosegundo.professionalCategory ;
        }
        if (!"".equals(usuariosegundo.profileid)){
            usuarioprincipal.profileid = usuariosegundo.profileid ;
        }
        if (!"".equals(usuariosegundo.professionalsId)){
            usuarioprincipal.professionalsId = usuariosegundo.professionalsId ;
        }
        if (!"".equals(usuariosegundo.bankId)){
            usuarioprincipal.bankId = usuariosegundo.bankId ;
        }
        // 1000 is the constructor's default, so only a status read from JSON is copied: 3
        // overwrites, 1000 does not. The Integer is unboxed for this comparison, so a null here
        // would throw.
        if (usuariosegundo.statusAffiliated != 1000){
            usuarioprincipal.statusAffiliated = usuariosegundo.statusAffiliated ;
        }

        // Sólo copia la fecha y no la hora. A JSON null ("null") is skipped like an empty value.
        if (!"".equals(usuariosegundo.birthday) && !"null".equals(usuariosegundo.birthday)){
            String temp = usuariosegundo.birthday;

            // A dash-separated date, optionally followed by a T and a time, is turned around: for
            // example, 1990-05-17T00:00:00 becomes 17/05/1990. A value without three dash-separated
            // parts, such as one already formatted as 17/05/1990, is copied as it stands.
            String[] fechas = temp.split("T")[0].split("-");
            // The check counts parts, not digits, so "a-b-c" would also be reversed, to "c/b/a".
            if (fechas.length == 3) {
                String[] fechasFinal = {fechas[2],fechas[1],fechas[0]};

                temp = fechasFinal[0]+ "/"+fechasFinal[1]+"/"+fechasFinal[2];
            }
            usuarioprincipal.birthday = temp ;

        }

        // The principal instance itself is returned, so callers may ignore the return value or
        // chain on it.
        return usuarioprincipal;
    }
}
