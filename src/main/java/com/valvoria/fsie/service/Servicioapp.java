/*
 * Concrete ServiceBase whose request methods build an API path, and for writes a JSON body, then
 * start the one request through a ServiceBase Process*Request method. The constructor stores the
 * Serviceuser callback, the context, a caller-chosen serviceid and whether to show a progress
 * dialog. When the request ends, Result or Error dismisses the dialog and reports to the callback,
 * tagged with serviceid. Most calls send an Authorization header from createHeaders; login,
 * register1, register2, getComunidades and getProvincias send none. A new instance is needed for
 * each call, because ServiceBase runs each instance's task only once.
 */
package com.valvoria.fsie.service;

import android.app.Activity;
import android.app.ProgressDialog;
import android.app.Service;
import android.content.Context;
import android.net.Uri;

import com.valvoria.fsie.classes.AlmacenamientoDatos;
import com.valvoria.fsie.classes.UserBanks;
import com.valvoria.fsie.classes.UserProfessional;
import com.valvoria.fsie.classes.UserProfile;
import com.valvoria.fsie.classes.Usuario;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Servicioapp extends ServiceBase {

    /**
     * Receives every outcome; when it is null, results and errors are dropped after the dialog
     * closes.
     */
    Serviceuser callback;
    /**
     * Caller-chosen id passed back with each callback, so one Serviceuser can tell its requests
     * apart.
     */
    int serviceid;
    /**
     * Created by crealoading only when needdialog is true and null otherwise, which Result and
     * Error check before dismissing it.
     */
    ProgressDialog dialog;
    boolean needdialog;
    /**
     * Message shown in the progress dialog while the request runs.
     */
    String textDialog;

    /**
     * show is unboxed into needdialog, so a null show throws a NullPointerException. The dialog
     * message defaults to Conectando....
     */
    public Servicioapp(Serviceuser callback, Context context, int serviceid, Boolean show) {
        this.callback = callback;
        this.context = context;
        this.serviceid = serviceid;
        this.needdialog = show;
        textDialog = "Conectando...";

    }

    /**
     * Same as the other constructor, but the caller supplies the dialog message.
     */
    public Servicioapp(Serviceuser callback, Context context, int serviceid, Boolean show, String dialogtext) {
        this.callback = callback;
        this.context = context;
        this.serviceid = serviceid;
        this.needdialog = show;
        textDialog = dialogtext;
    }

    /**
     * Called after a 200 or 201. A non-empty body goes to callback.result. An empty body is
     * reported through callback.error with statuscode, which is still null on this path, because
     * ServiceBase sets it only for other status codes.
     */
    @Override
    protected void Result(String result) {

        if (this.dialog != null)
            this.dialog.dismiss();
        if (callback != null) {
            if (result.length() > 0)
                callback.result(result, serviceid);
            else
                callback.error("Datos vacíos desde el servidor", serviceid,this.statuscode);
        }

    }

    /**
     * Called by ServiceBase after a failed response or an exception, after a failed connectivity
     * check, or directly when a JSON body cannot be built. In the last two cases no dialog exists
     * yet. A null statuscode, left by an I/O or protocol exception, is passed on as -1. Any other
     * code is passed on unchanged, so a 404 arrives as 404.
     */
    @Override
    protected void Error(String result, Integer statuscode) {
        if (this.dialog != null)
            this.dialog.dismiss();
        if ((callback != null) && (statuscode==null)) {
            try{
                callback.error(result, serviceid,-1);
            }catch (Exception e)
                {
                    callback.error(result, serviceid,-1);
                }
            }
        else if (callback != null) {
            if (statuscode==403)
                callback.error(result, serviceid,statuscode);
            else
                callback.error(result, serviceid,statuscode);
        }

    }

    /**
     * Runs from onPreExecute on the UI thread. ProgressDialog.show needs a context that can show a
     * window, and the dialog is indeterminate.
     */
    @Override
    protected void crealoading() {
        if (this.needdialog)
            this.dialog = ProgressDialog.show(this.context, "", textDialog, true);
    }

    /**
     * Sets Authorization to Bearer followed by the token AlmacenamientoDatos.getToken returns for
     * the context. Any context that is not an Activity is cast to Service, so another context type
     * throws ClassCastException.
     */
    public HashMap<String, String> createHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        if (this.context instanceof Activity)
            headers.put("Authorization", "Bearer " + AlmacenamientoDatos.getToken((Activity) this.context));
        else
            headers.put("Authorization", "Bearer " + AlmacenamientoDatos.getToken((Service) this.context));
        return headers;
    }

    /**
     * Lists news with pagination=0 and the bearer token.
     */
    public void getNovedades() {
        String url = "api/news" + "?" + "pagination=0";
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * filtro is URL-encoded into the title parameter, so a b is sent as title=a%20b.
     */
    public void getNovedades(String filtro) {
        String url = "api/news" + "?" + "title=" + Uri.encode(filtro);
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * id is appended without encoding, so it must already be a valid path segment; the other by-id
     * methods work the same way.
     */
    public void getNovedadbyID(String id) {
        String url = "api/news/" + id;
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * Retorna los votos de RESULTADOS ELECCIONES
     */
    public void getResultadoElecciones() {
        String url = "api/votes" + "?" + "voteCategory.machineName=vote_1";
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * Adds an encoded title filter to the same vote_1 query as the method above.
     */
    public void getResultadoElecciones(String filtro) {
        String url = "api/votes" + "?" + "voteCategory.machineName=vote_1&title=" + Uri.encode(filtro);
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * Fetches one vote by id under api/votes with the bearer token.
     */
    public void getResultadoEleccionesbyid(String id) {
        String url = "api/votes/" + id;
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * Lists events with pagination=0 and the bearer token.
     */
    public void getEventos() {
        String url = "api/events" + "?" + "pagination=0";
        ProcessGetRequest(url, createHeaders());
    }

    public void getEventos(String filtro) {
        String url = "api/events" + "?" + "title=" + Uri.encode(filtro);
        ProcessGetRequest(url, createHeaders());
    }

    public void getEvent(String id) {
        String url = "api/events/" + id;
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * Posts the credentials as JSON without an Authorization header. A JSONException is reported
     * through Error with -1 before any task or dialog starts, and the catch blocks of the other
     * builders below do the same.
     */
    public void login(String username, String password) {
        String url = "auth/login_check";
        JSONObject jsonpar = new JSONObject();

        try {
            jsonpar.put("username", username);
            jsonpar.put("password", password);

            this.ProcessJsonPostRequest(url, jsonpar, null);
        } catch (JSONException e) {
            Error("Error en los parámetros", -1);
        }

    }


    public void getFormaciones() {
        String url = "api/courses" + "?" + "pagination=0";
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * Course search with the bearer token, encoded the same way as the news search.
     */
    public void getFormaciones(String filtro) {
        // filtro is URL-encoded, so spaces, "&" and accents reach the server as typed.
        String url = "api/courses" + "?" + "title=" + Uri.encode(filtro);
        ProcessGetRequest(url, createHeaders());
    }

    public void getFormacionbyid(String id) {
        String url = "api/courses/" + id;
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * Lists syndicates with pagination=false and the bearer token.
     */
    public void getSindicatos() {
        String url = "api/syndicates?pagination=false";
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * Creates the account with a POST and no Authorization header. Unlike sendComment and
     * afiliateUser, syndicate is sent as given rather than as an /api/syndicates/ path.
     */
    public void register1(String email, String username, String password, String sindicato) {
        String url = "api/users";
        JSONObject jsonpar = new JSONObject();

        try {
            jsonpar.put("username", username);
            jsonpar.put("email", email);
            jsonpar.put("plainPassword", password);
            jsonpar.put("syndicate", sindicato);

            this.ProcessJsonPostRequest(url, jsonpar, null);
        } catch (JSONException e) {
            Error("Error en los parámetros", -1);
        }

    }

    /**
     * Posts a profile that refers to the user and province by path, so userid 12 becomes
     * /api/users/12, with address, location and zip blank and isUnionDelegate false. It sends no
     * Authorization header.
     */
    public void register2(String userid, String nombre, String apellidos, String nif, String provinciapersonal, String telefono, String fechanacimiento) {
        String url = "api/user_profiles";

        JSONObject jsonpar = new JSONObject();

        try {

            jsonpar.put("address", "");
            jsonpar.put("isUnionDelegate", false);
            jsonpar.put("location", "");
            jsonpar.put("mobile", telefono);
            jsonpar.put("zip", "");
            jsonpar.put("user", "/api/users/" + userid);
            jsonpar.put("name", nombre);
            jsonpar.put("surname", apellidos);
            jsonpar.put("province", "/api/provinces/" + provinciapersonal);
            jsonpar.put("nif", nif);
            jsonpar.put("birthday", fechanacimiento);

            this.ProcessJsonPostRequest(url, jsonpar, null);
        } catch (JSONException e) {
            Error("Error en los parámetros", -1);
        }

    }

    /**
     * DOCUMENTOS DE ELECCIONES SINDICALES
     */
    public void getEleccionesDocumentos() {
        String url = "api/votes" + "?" + "pagination=0&voteCategory.machineName=vote_2";
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * GRAFICAS DE ELECCIONES SINDICALES
     */
    public void getEleccionesGraficas() {
        String url = "api/votes" + "?" + "pagination=0&voteCategory.machineName=vote_3";
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * Communities and provinces are requested without headers, so no token is needed for these
     * lists.
     */
    public void getComunidades() {
        String url = "api/autonomous_communities" + "?" + "pagination=false";
        ProcessGetRequest(url, null);
    }

    public void getProvincias() {
        String url = "api/provinces" + "?" + "pagination=false";
        ProcessGetRequest(url, null);
    }

    //afiliarse a un sindicato
    public void afiliateUser(Usuario user) {
        // Sends a PUT to the user's own resource with only the syndicate reference, so syndicate 3
        // becomes /api/syndicates/3.
        String url = "api/users/" + user.id;
        JSONObject jsonpar = new JSONObject();
        try {
            jsonpar.put("syndicate", "/api/syndicates/" + user.syndicate);
            this.ProcessJsonPutRequest(url, jsonpar, createHeaders());
        } catch (JSONException e) {
            Error("Error en los parámetros", -1);
        }

    }

    /**
     * insert chooses a POST to the collection or a PUT to the collection path plus id, so id 7
     * gives api/user_profiles/7. province is sent only on insert.
     */
    public void afiliateprofilesupdate(boolean insert, UserProfile userprofile) {
        String url = "api/user_profiles";
        JSONObject jsonpar = new JSONObject();
        try {
            if (insert) {
                jsonpar.put("province", "/api/provinces/" + userprofile.provinciapersonal);
            }
            jsonpar.put("syndicate", "/api/syndicates/" + userprofile.sindicato);
            jsonpar.put("address", userprofile.domicilio);
            jsonpar.put("isUnionDelegate", false);
            jsonpar.put("location", userprofile.poblacion);
            jsonpar.put("phone", userprofile.telefono1);
            jsonpar.put("mobile", userprofile.telefono2);
            jsonpar.put("zip", userprofile.cp);
            jsonpar.put("user", "/api/users/" + userprofile.userid);
            jsonpar.put("name", userprofile.nombre);
            jsonpar.put("surname", userprofile.apellidos);
            jsonpar.put("nif", userprofile.nif);
            jsonpar.put("birthday", userprofile.fechadenacimiento);

            // status is added only when it equals 1; any other value leaves the field out of the
            // body.
            if (userprofile.status == 1) {
                jsonpar.put("status", userprofile.status);
            }

            if (insert) {
                this.ProcessJsonPostRequest(url, jsonpar, createHeaders());
            } else {
                this.ProcessJsonPutRequest(url + "/" + userprofile.id, jsonpar, createHeaders());
            }
        } catch (JSONException e) {
            Error("Error en los parámetros", -1);
        }

    }

    /**
     * Same request as the UserProfile overload, built from separate strings, with userprofileid as
     * the PUT target and no status field.
     */
    public void afiliateprofilesupdate(boolean insert, String userid, String sindicato, String noti, String provpersonal, String provlaboral, String delegado, String nombre, String apellidos, String domicilio, String cp, String poblacion, String telefono1, String telefono2, String categoria, String fechadenacimiento, String nif, String unemployed, String cuenta, String titular, String dc, String iban, String entidad, String oficina, String nombrecentro, String categoriaprof, String delegadoprl, boolean insertsindicato, String userprofileid) {
        String url = "api/user_profiles";
        JSONObject jsonpar = new JSONObject();
        try {
            if (insert) {
                jsonpar.put("province", "/api/provinces/" + provpersonal);
            }
            jsonpar.put("syndicate", "/api/syndicates/" + sindicato);
            jsonpar.put("address", domicilio);
            jsonpar.put("isUnionDelegate", false);
            jsonpar.put("location", poblacion);
            jsonpar.put("phone", telefono1);
            jsonpar.put("mobile", telefono2);
            jsonpar.put("zip", cp);
            jsonpar.put("user", "/api/users/" + userid);
            jsonpar.put("name", nombre);
            jsonpar.put("surname", apellidos);
            jsonpar.put("nif", nif);
            jsonpar.put("birthday", fechadenacimiento);


            if (insert) {
                this.ProcessJsonPostRequest(url, jsonpar, createHeaders());
            } else {
                this.ProcessJsonPutRequest(url + "/" + userprofileid, jsonpar, createHeaders());
            }
        } catch (JSONException e) {
            Error("Error en los parámetros", -1);
        }

    }

    /**
     * Same insert-or-update pattern for the professional record; an update targets
     * professional.id.
     */
    public void afiliateuserprofesionalupdate(boolean insert, UserProfessional professional) {
        String url = "api/user_professionals";
        JSONObject jsonpar = new JSONObject();
        try {
            jsonpar.put("nameCenter", professional.nameCenter);
            jsonpar.put("location", professional.location);
            jsonpar.put("unemployed", professional.unemployed);
            jsonpar.put("professionalCategory", professional.professionalCategory);
            jsonpar.put("user", "/api/users/" + professional.userid);

            if (insert) {
                this.ProcessJsonPostRequest(url, jsonpar, createHeaders());
            } else {
                this.ProcessJsonPutRequest(url + "/" + professional.id, jsonpar, createHeaders());
            }
        } catch (JSONException e) {
            Error("Error en los parámetros", -1);
        }
    }

    /**
     * Same insert-or-update pattern for the bank details; an update targets userbank.id.
     */
    public void afiliateuserbankupdate(boolean insert, UserBanks userbank) {
        String url = "api/user_banks";
        JSONObject jsonpar = new JSONObject();
        try {
            jsonpar.put("accountNumber", userbank.accountNumber);
            jsonpar.put("accountName", userbank.accountName);
            jsonpar.put("dc", userbank.dc);
            jsonpar.put("iban", userbank.iban);
            jsonpar.put("entity", userbank.entity);
            jsonpar.put("office", userbank.office);
            jsonpar.put("user", "/api/users/" + userbank.userid);


            if (insert) {
                this.ProcessJsonPostRequest(url, jsonpar, createHeaders());
            } else {
                this.ProcessJsonPutRequest(url + "/" + userbank.id, jsonpar, createHeaders());
            }
        } catch (JSONException e) {
            Error("Error en los parámetros", -1);
        }
    }

    /**
     * Reads the profile collection with the bearer token; getUser sends the same request.
     */
    public void getuser_profile() {
        String url = "api/user_profiles";
        ProcessGetRequest(url, createHeaders());
    }

    public void getuser_bank() {
        String url = "api/user_banks";
        ProcessGetRequest(url, createHeaders());
    }

    public void getuser_profesionals() {
        String url = "api/user_professionals";
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * Se obtiene un listado de convenios colectivos pudiendo obtener
     * aquellos que empiecen con un sector de actividad en concreto
     *
     * @param prefix sector de actividad
     */
    public void getconveniosbyid(String prefix) {
        // prefix is appended without encoding, so it must contain only characters that are valid
        // in a query.
        String url = "api/agreements" + "?" + "pagination=0&agreementType.machineName=" + prefix;
        ProcessGetRequest(url, createHeaders());
    }

    public void getUser() {
        String url = "api/user_profiles";
        ProcessGetRequest(url, createHeaders());
    }

    public void getVentajasByTipo(String tipo) {
        // tipo is appended without encoding, as prefix is in getconveniosbyid.
        String url = "api/advantages" + "?" + "pagination=0&category.machineName=" + tipo;
        ProcessGetRequest(url, createHeaders());
    }

    public void getVentajasByTipo(String tipo, String filtro) {
        // tipo goes in raw, while filtro is URL-encoded into the title parameter.
        String url = "api/advantages" + "?" + "pagination=0&category.machineName=" + tipo+'&'+"title="+Uri.encode(filtro);
        ProcessGetRequest(url, createHeaders());
    }

    public void getVentajaByID(String id) {
        String url = "api/advantages/" + id;
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * Se obtiene las normativas para un tipo
     * concreto.
     *
     * @param prefix tipo de normativa
     */
    public void getnormativasbyid(String prefix) {
        // prefix selects the normative category and is appended without encoding.
        String url = "api/normatives" + "?" + "pagination=0&normativeCategory.machineName=" + prefix;
        ProcessGetRequest(url, createHeaders());
    }

    public void getCalendars() {
        String url = "api/calendars";
        ProcessGetRequest(url, createHeaders());
    }

    public void getCalendarsbymachinename(String machinename) {
        // Requests the given calendar category with perPage=1; machinename is not encoded.
        String url = "api/calendars" + "?" + "calendarCategory.machineName=" + machinename + "&perPage=1";
        ProcessGetRequest(url, createHeaders());
    }

    /**
     * Posts a contact message with the bearer token and refers to the syndicate by path.
     */
    public void sendComment(String nombre, String telefono, String email, String body, String sindicato) {
        String url = "api/comments";
        JSONObject jsonpar = new JSONObject();
        try {
            jsonpar.put("name", nombre);
            jsonpar.put("phone", telefono);
            jsonpar.put("email", email);
            jsonpar.put("body", body);
            jsonpar.put("syndicate", "/api/syndicates/"+sindicato);
            this.ProcessJsonPostRequest(url, jsonpar, createHeaders());
        } catch (JSONException e) {
            Error("Error en los parámetros", -1);
        }
    }

    public void sendToken(String token, String phone){}
    /**
     * Updates the user at api/users/id with a PUT whose body holds username, email, registrationId
     * and device.
     */
    public void sendToken(String usuario, String email, String id, String device, String registration_id) {
        String url = "api/users"+"/"+id;
        JSONObject jsonpar = new JSONObject();
        try {
            jsonpar.put("username", usuario);
            jsonpar.put("email", email);
            jsonpar.put("registrationId", registration_id);
            jsonpar.put("device", "android");
            this.ProcessJsonPutRequest(url, jsonpar, createHeaders());
        } catch (JSONException e) {
            Error("Error en los parámetros", -1);
        }
    }
}
