package com.valvoria.fsie.classes;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

import com.auth0.android.jwt.JWT;

import java.util.ArrayList;
import java.util.Date;

/**
 * Static helpers over one SharedPreferences file, FSIESHARED, opened in private mode. Every
 * key below lives in that one file, so setLoggedout clears all of them together.
 */
public class AlmacenamientoDatos {

    public static final String NOMBRE = "usuarionombre";
    public static final String APELLIDOS = "usuarioapellidos";

    public static final String AVATAR = "avatar";
    public static final String RANGO = "rango";
    private static final String TOKEN = "token";

    public static final String ISLOGGED = "islogged";
    private static final String ANONACIMIENTO = "anonacimiento";
    private static final String RECIBIRCORREOS = "recibircorreos";
    private static final String RECIBIRNOTIFICACIONES = "recibirnotifiaciones";
    private static final String DIRECCION = "direccionpostal";
    private static final String PHONE = "phone";
    private static final String ID = "idusuario";
    private static final String EMAIL = "email";

    public static final String BUSQ_INSTITUCIONES = "busq_instituciones";
    public static final String BUSQ_RECURSOS = "busc_recursos";
    public static final String BUSQ_PROFESIONALES = "busq_profesionales";
    public static final String BUSQ_RADIO = "busq_radio";

    private static final String CONVOID = "convoid";

    private static final String FSIESHARED = "com.valvoria.fsie.shared";

    /**
     * Almacena un objeto String en el shared del móvil con una valor k
     *
     * @param k valor de la clave
     * @param v objeto String a almacenar
     * @param activity
     */
    public static void almacenaString(String k, String v, Activity activity){
        // commit() writes synchronously, so a read right after this call sees the new value.
        SharedPreferences settings = activity.getSharedPreferences(FSIESHARED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(k, v);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Recupera un String almacenado en el SharedPreferences del móvil indicado por el valor de clave
     * @param k El valor de la clave almacenada
     * @param activity
     * @return El objeto String; si no existe devuelve un String vacio
     */
    public static String recuperaString(String k, Activity activity){
        // A missing key yields "" rather than null, so callers can call equals on the result, as
        // getPermisosUsuario does.
        SharedPreferences settings = activity.getSharedPreferences(FSIESHARED, Context.MODE_PRIVATE);
        return settings.getString(k, "");
    }

    /**
     * Recupera un String almacenado en el SharedPreferences del móvil indicado por el valor de clave
     * @param k El valor de la clave almacenada
     * @param service
     * @return El objeto String; si no existe devuelve un String vacio
     */
    public static String recuperaString(String k, Service service){
        SharedPreferences settings = service.getSharedPreferences(FSIESHARED, Context.MODE_PRIVATE);
        return settings.getString(k, "");
    }

    /**
     * Recupera un Integer almacenado en el SharedPreferences del móvil indicado por el valor de clave
     * @param k El valor de la clave almacenada
     * @param activity
     * @return El objeto Integer; si no existe un entero devuelve -1
     */
    public static Integer recuperaInteger(String k, Activity activity){
        // -1 marks a missing key. isLogged treats it as logged out, dameRadioBusqueda maps it to
        // 5, and the 1/0 flag readers treat it as true. getInt throws ClassCastException if the
        // key holds a non-int value.
        SharedPreferences settings = activity.getSharedPreferences(FSIESHARED, Context.MODE_PRIVATE);
        return settings.getInt(k, -1);
    }

    /**
     * Recupera un Integer almacenado en el SharedPreferences del móvil indicado por el valor de clave
     * @param k El valor de la clave almacenada
     * @param service
     * @return El objeto Integer; si no existe un entero devuelve -1
     */
    public static Integer recuperaInteger(String k, Service service){
        SharedPreferences settings = service.getSharedPreferences(FSIESHARED, Context.MODE_PRIVATE);
        return settings.getInt(k, -1);
    }

    /**
     * Almacena un objeto Integer en el SharedPrefences del móvil usando como valor de la clave una variable
     * @param k El valor de la clave
     * @param v El objeto a almacenar
     * @param activity
     */
    public static void almacenaInteger(String k, Integer v, Activity activity){
        // putInt unboxes v, so a null Integer throws NullPointerException.
        SharedPreferences settings = activity.getSharedPreferences(FSIESHARED, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(k, v);
        // Commit the edits!
        editor.commit();
    }

    /**
     * Builds permission codes: 1 always; 3 when logged in, plus 4 for rango "PA" or 5 for "PR"; 2
     * when logged out. A logged-in "PR" user gets [1, 3, 5] and an anonymous one gets [1, 2].
     */
    public static Integer[] getPermisosUsuario(Activity a){
        ArrayList<Integer> b = new ArrayList<>();
        b.add(1); // todos tienen permiso 1
        if( AlmacenamientoDatos.isLogged(a)){
            b.add(3);
            // mirar el tipo de usuario
            if( AlmacenamientoDatos.dameRango(a).equals("PA")){
                b.add(4);
            }
            if( AlmacenamientoDatos.dameRango(a).equals("PR")){
                b.add(5);
            }
        } else {
            b.add(2);
        }
        return b.toArray(new Integer[b.size()]);
    }

    public static String dameNombre(Activity a){
        return recuperaString(NOMBRE, a);
    }

    public static String dameApellidos(Activity a){
        return recuperaString(APELLIDOS, a);
    }

    public static String dameRango(Activity a){
        return recuperaString(RANGO, a);
    }

    /**
     * Only a stored 1 counts as logged in. Both 0 after logout and -1 when never set give false.
     */
    public static Boolean isLogged(Activity a){
        Integer t = recuperaInteger(ISLOGGED, a);
        if (t==1) return true; else return false;
    }

    public static Boolean isLogged(Service a){
        Integer t = recuperaInteger(ISLOGGED, a);
        if (t==1) return true; else return false;
    }


    /**
     * The flag and the token are saved before the JWT constructor decodes the token. If decoding
     * fails, both values are already stored.
     */
    public static void setLogged(Activity a, String token){
        almacenaInteger(ISLOGGED, 1, a);
        almacenaString(TOKEN, token, a);
        // 'exp'
        JWT dataToken = new JWT(token);
        Date expiresAt = dataToken.getExpiresAt();
    }

    public static String getToken(Activity a){
        return recuperaString(TOKEN, a);
    }

    public static String getToken(Service a){
        return recuperaString(TOKEN, a);
    }

    /**
     * The id comes from the token's subject claim, not from the ID key written by saveID. Returns
     * null when logged out.
     */
    public static String getUserId(Activity a){
        if (isLogged(a)){
            String a_token = AlmacenamientoDatos.getToken(a);
            JWT dataToken = new JWT(a_token);
            return dataToken.getSubject();
        } else return null;
    }

    public static String getUserId(Service a){
        if (isLogged(a)){
            String a_token = AlmacenamientoDatos.getToken(a);
            JWT dataToken = new JWT(a_token);
            return dataToken.getSubject();
        } else return null;
    }


    /**
     * clear() removes every key in the file, including profile data and search options. The flag
     * is then written as 0, so it reads as an explicit logged-out state.
     */
    public static void setLoggedout(Activity a){
        SharedPreferences settings = a.getSharedPreferences(FSIESHARED, Context.MODE_PRIVATE);
        settings.edit().clear().commit();
        almacenaInteger(ISLOGGED, 0, a);
    }

    /**
     * Unlike setLoggedout, this keeps the token, profile and search options; only the flag
     * changes.
     */
    public static void logout(Activity a){
        almacenaInteger(ISLOGGED, 0, a);
    }

    /**
     * Flags are stored as 1 or 0. A null instituciones or recursos throws when unboxed.
     */
    public static void setOpcionesDeBusqueda(Boolean instituciones, Boolean recursos, boolean profesionales, int radio, Activity a){
        almacenaInteger(BUSQ_INSTITUCIONES, instituciones ? 1 : 0, a);
        almacenaInteger(BUSQ_RECURSOS, recursos ? 1 : 0, a);
        almacenaInteger(BUSQ_PROFESIONALES, profesionales ? 1 : 0, a);
        almacenaInteger(BUSQ_RADIO, radio, a);
    }

    /**
     * Any value other than 0 reads as true, including -1 for a never-set key, so each search type
     * defaults to enabled.
     */
    public static boolean buscaProfesionales(Activity a){
        return recuperaInteger(BUSQ_PROFESIONALES, a) == 0 ? false : true;
    }

    public static boolean buscaRecursos(Activity a){
        return recuperaInteger(BUSQ_RECURSOS, a) == 0 ? false : true;
    }

    public static boolean buscaInstituciones(Activity a){
        return recuperaInteger(BUSQ_INSTITUCIONES, a) == 0 ? false : true;
    }

    /**
     * A negative stored radius, including the -1 default, falls back to 5. A stored 0 is returned
     * as is.
     */
    public static int dameRadioBusqueda(Activity a){
        int q = recuperaInteger(BUSQ_RADIO, a);
        if( q < 0) return 5; else return q;
    }

    public static Integer dameAnonacimiento(Activity a){
        return recuperaInteger(ANONACIMIENTO, a);
    }

    public static Boolean dameRecibirCorreos(Activity a){
        return recuperaInteger(RECIBIRCORREOS, a) == 0 ? false : true;
    }

    public static Boolean dameRecibirNotificaciones(Activity a){
        return recuperaInteger(RECIBIRNOTIFICACIONES, a) == 0 ? false : true;
    }

    public static String dameDireccion(Activity a){
        return recuperaString(DIRECCION, a);
    }

    public static Integer dameId(Activity a) {
        return recuperaInteger(ID, a);
    }

    public static Integer dameId(Service a) {
        return recuperaInteger(ID, a);
    }

    /**
     * This reads through a Service and almacenaconvoid writes through an Activity. Both open the
     * same FSIESHARED file.
     */
    public static String dameconvoid(Service a) {
        return recuperaString(CONVOID, a);
    }

    public static void almacenaconvoid(Activity a, String convoid) {
        almacenaString(CONVOID, convoid, a);
    }


    public static String dameEmail(Activity a){
        return recuperaString(EMAIL, a);
    }

    public static void saveRango(String s, Activity a){
        almacenaString(RANGO, s, a);
    }

    public static void saveNombre(String s, Activity a){
        almacenaString(NOMBRE, s, a);
    }

    public static void saveApellidos(String s, Activity a){
        almacenaString(APELLIDOS, s, a);
    }

    public static void saveEmail(String s, Activity a){
        almacenaString(EMAIL, s, a);
    }

    public static void saveDireccion(String s, Activity a){
        almacenaString(DIRECCION, s, a);
    }

    public static void saveNotificaciones(Boolean s, Activity a){
        almacenaInteger(RECIBIRNOTIFICACIONES, s ? 1 : 0, a);
    }

    public static void saveRecibirCorreos(Boolean s, Activity a){
        almacenaInteger(RECIBIRCORREOS, s ? 1 : 0, a);
    }

    public static void saveID(Integer s, Activity a){
        almacenaInteger(ID, s, a);
    }

    public static String damePhone(Activity activity) {
        return recuperaString(PHONE, activity);
    }

    public static void savePhone(String s, Activity a){
        almacenaString(PHONE, s, a);
    }

    public static String dameAvatar(AppCompatActivity activity){
        return "https://as01.epimg.net/img/comunes/fotos/fichas/deportistas/m/mar/large/24361.png";
    }

}
