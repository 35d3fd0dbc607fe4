/*
 * Base AsyncTask that sends one HTTP request to a path under baseUri and hands the outcome to
 * subclass hooks. A Process*Request method checks connectivity, stores the request kind, headers
 * and body in fields, then calls execute with the path. When offline, it calls Error with -1 and
 * starts nothing. onPreExecute calls crealoading, doInBackground builds and sends the request and
 * reads the body, and onPostExecute calls Result after a 200 or 201 and Error otherwise. An
 * AsyncTask instance can be executed only once, so each instance serves a single request.
 */
package com.valvoria.fsie.service;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.protocol.HTTP;
import org.json.JSONObject;

/**
 * The String parameter is the path passed to execute, and the String result is the response body
 * or a short error message.
 */
public abstract class ServiceBase extends AsyncTask<String, Void, String> {

    /**
     * Prefix joined to every path, which is passed without a leading slash; it is public and
     * static, so changing it affects every later request from any instance.
     */
    public static String baseUri = "https://app.fsie.es/";
    /**
     * Set by the subclass constructor before any Process*Request call; verificaConexion needs it
     * to reach the connectivity service.
     */
    Context context;
    /**
     * Chosen by the Process*Request method and read in doInBackground to pick the HTTP method and
     * body.
     */
    private RequestType rt;
    /**
     * Form fields for POST and PUT, built from the caller's map and cleared in onPostExecute after
     * the hooks run.
     */
    private List<NameValuePair> params;
    /**
     * Body for POSTJSON and PUTJSON, sent as its toString form.
     */
    private JSONObject jsonparam;
    /**
     * Created anew in each doInBackground and shut down in its finally block.
     */
    HttpClient httpclient;
    File file;
    /**
     * Stays null after a 200 or 201 and after an exception; it is set only when the server answers
     * with another status code.
     */
    Integer statuscode;
    /**
     * Set true on a non-success status or an exception; onPostExecute uses it to choose between
     * Error and Result.
     */
    Boolean err = false;

    /**
     * Extra request headers; null means none are added.
     */
    private HashMap<String, String> headers;


    /**
     * Runs on a background thread. params[0] is the path given to execute, appended to baseUri, so
     * a path such as api/news/5 is fetched from baseUri followed by that path. Returns the
     * response body text, or a short error message when an exception stops the request.
     */
    @Override
    protected String doInBackground(String... params) {
        String result = "";
        httpclient = new DefaultHttpClient();
        try {
            String url = baseUri + params[0];
            Log.d("depurando", "url: " + url);
            HttpResponse response;


            if (rt == RequestType.GET) {
                HttpGet request = new HttpGet(url);
                request = setHeaders(request, headers);
                response = httpclient.execute(request);
            } else if (rt == RequestType.POST) {
                HttpPost request = new HttpPost(url);
                request = setHeaders(request, headers);
                // this.params was filled by ProcessPostRequest or ProcessPutRequest before execute
                // and is sent as a UTF-8 form body.
                request.setEntity(new UrlEncodedFormEntity(this.params, HTTP.UTF_8));
                response = httpclient.execute(request);
            } else if (rt == RequestType.PUT) {
                HttpPut request = new HttpPut(url);
                request = setHeaders(request, headers);
                request.setEntity(new UrlEncodedFormEntity(this.params, HTTP.UTF_8));
                response = httpclient.execute(request);
            } else if (rt == RequestType.POSTJSON) {
                HttpPost request = new HttpPost(url);
                request = setHeaders(request, headers);
                // Set after the custom headers, so this value replaces any Content-Type supplied
                // in the headers map.
                request.setHeader("Content-Type", "application/json");
                request.setEntity(new StringEntity(this.jsonparam.toString(), HTTP.UTF_8));
                response = httpclient.execute(request);
            } else if (rt == RequestType.PUTJSON) {
                HttpPut request = new HttpPut(url);
                request = setHeaders(request, headers);
                request.setHeader("Content-Type", "application/json");
                request.setEntity(new StringEntity(this.jsonparam.toString(), HTTP.UTF_8));
                response = httpclient.execute(request);
            } else {
                HttpDelete request = new HttpDelete(url);
                request = setHeaders(request, headers);
                response = httpclient.execute(request);
            }

            // Only 200 and 201 count as success; any other code, for example 204, sets err and
            // records statuscode.
            Boolean isCorrectGet = (response.getStatusLine().getStatusCode() == 200);
            Boolean isCorrectPost = (response.getStatusLine().getStatusCode() == 201);
            if (isCorrectGet | isCorrectPost) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                response.getEntity().writeTo(out);
                out.close();
                // ByteArrayOutputStream.toString decodes the bytes with the platform default
                // charset.
                result = out.toString();

            } else {
                // An error response may carry no entity, so the body is read only when one exists,
                // and the result is empty otherwise.
                if (response.getEntity() != null) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    response.getEntity().writeTo(out);
                    out.close();
                    result = out.toString();
                } else {
                    result = "";
                }
                err = true;
                statuscode = response.getStatusLine().getStatusCode();


            }
        } catch (ClientProtocolException e) {
            // ClientProtocolException is a subclass of IOException, so it must be caught first. In
            // both cases statuscode stays null, and the hooks later see that null.
            err = true;
            result = "Error en el servicio E1";
        } catch (IOException e) {
            err = true;
            result = "Error en el servicio E2";
        } finally {
            // The client serves this one request, so its connections are closed here.
            httpclient.getConnectionManager().shutdown();
        }
        return result;
    }

    /**
     * Copies each map entry onto the request with setHeader, which replaces any header of the same
     * name; a null map leaves the request unchanged. The four overloads differ only in the request
     * type they take and return.
     */
    private HttpGet setHeaders(HttpGet request, HashMap<String, String> headers) {
        if (headers != null) {
            for (String key : headers.keySet()) {
                request.setHeader(key, headers.get(key));
            }
        }
        return request;
    }

    private HttpDelete setHeaders(HttpDelete request, HashMap<String, String> headers) {
        if (headers != null) {
            for (String key : headers.keySet()) {
                request.setHeader(key, headers.get(key));
            }
        }
        return request;
    }

    private HttpPost setHeaders(HttpPost request, HashMap<String, String> headers) {
        if (headers != null) {
            for (String key : headers.keySet()) {
                request.setHeader(key, headers.get(key));
            }
        }
        return request;
    }

    private HttpPut setHeaders(HttpPut request, HashMap<String, String> headers) {
        if (headers != null) {
            for (String key : headers.keySet()) {
                request.setHeader(key, headers.get(key));
            }
        }
        return request;
    }

    /**
     * Runs on the UI thread before doInBackground, so crealoading may create UI such as a dialog.
     */
    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        crealoading();
    }

    /**
     * Runs on the UI thread with the value doInBackground returned.
     */
    @Override
    protected void onPostExecute(String result) {
        Log.d("depurando", result);
        try {
            // statuscode is null after a success or an exception, so toString throws there; the
            // catch only logs, and the dispatch below still runs.
            Log.d("depurando", statuscode.toString());
        } catch (Exception e) {
            Log.d("depurando", e.getMessage());
        }
        // Error receives the body or message together with statuscode, which may be null; Result
        // receives the body, which may be empty.
        if (err) {
            Error(result, statuscode);
        } else {
            Result(result);
        }
        this.params = null;
    }

    /**
     * Called from onPreExecute before the request starts; it is not called when the connectivity
     * check fails.
     */
    protected abstract void crealoading();

    /**
     * Receives an error body or message with the HTTP status, null after an exception, or -1 when
     * there is no connection.
     */
    protected abstract void Error(String result, Integer statuscode);

    /**
     * Receives the body of a 200 or 201 response, possibly an empty string.
     */
    protected abstract void Result(String result);

    /**
     * Stores the GET settings and starts the task with url as the path; headers may be null.
     */
    protected void ProcessGetRequest(String url, HashMap<String, String> headers) {
        if (verificaConexion()) {
            rt = RequestType.GET;
            this.headers = headers;
            this.execute(url);
        } else {
            Error("No dispone de conexión a Internet", -1);
        }
    }

    /**
     * Turns the params map into a name-value list for the form body. params must not be null,
     * because its keySet is read. The loop takes params.size() keys from one iterator, so each key
     * is used once, in HashMap order.
     */
    protected void ProcessPostRequest(String url, HashMap<String, String> params, HashMap<String, String> headers) {
        if (verificaConexion()) {

            this.headers = headers;
            rt = RequestType.POST;
            this.params = new ArrayList<NameValuePair>();
            Iterator<String> keys = params.keySet().iterator();
            for (int i = 0; i < params.size(); i++) {
                String key = keys.next();
                this.params.add(new BasicNameValuePair(key, params.get(key)));
            }

            this.execute(url);
        } else {
            Error("No dispone de conexión a Internet", -1);
        }
    }


    /**
     * Sends jsondata as the body with Content-Type application/json.
     */
    protected void ProcessJsonPostRequest(String url, JSONObject jsondata, HashMap<String, String> headers) {
        if (verificaConexion()) {
            this.headers = headers;
            rt = RequestType.POSTJSON;
            this.jsonparam= jsondata;
            this.execute(url);
        } else {
            Error("No dispone de conexión a Internet", -1);
        }
    }

    public void ProcessJsonPutRequest(String url, JSONObject jsondata, HashMap<String, String> headers) {
        if (verificaConexion()) {
            this.headers = headers;
            rt = RequestType.PUTJSON;
            this.jsonparam= jsondata;
            this.execute(url);
        } else {
            Error("No dispone de conexión a Internet", -1);
        }
    }

    /**
     * Builds the form list the same way as ProcessPostRequest, but sends it with PUT.
     */
    public void ProcessPutRequest(String url, HashMap<String, String> params, HashMap<String, String> headers) {
        if (verificaConexion()) {

            this.headers = headers;
            rt = RequestType.PUT;
            this.params = new ArrayList<NameValuePair>();
            Iterator<String> keys = params.keySet().iterator();
            for (int i = 0; i < params.size(); i++) {
                String key = keys.next();
                this.params.add(new BasicNameValuePair(key, params.get(key)));
            }
            this.execute(url);
        } else {
            Error("No dispone de conexión a Internet", -1);
        }
    }

    public void ProcessDeleteRequest(String url, HashMap<String, String> headers) {
        if (verificaConexion()) {
            rt = RequestType.DELETE;
            this.headers = headers;
            this.execute(url);
        } else {
            Error("No dispone de conexión a Internet", -1);
        }
    }

    /**
     * Returns true if either of the first two entries from getAllNetworkInfo is CONNECTED, and
     * false for an empty array. context must be set, or the service lookup throws a
     * NullPointerException.
     */
    public boolean verificaConexion() {
        boolean bConectado = false;
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo[] redes = cm.getAllNetworkInfo();
        // only the first two networks are checked
        for (int i = 0; i < 2 && i < redes.length; i++) {
            if (redes[i].getState() == NetworkInfo.State.CONNECTED) {
                bConectado = true;
            }
        }
        return bConectado;
    }

    /**
     * Builds a query string: a leading ? when first is true, otherwise &, then key=value& for each
     * entry, with only values encoded. For example, {q: "a b"} with first true gives ?q=a%20b&,
     * trailing & included. A null or empty map gives an empty string. it.remove() deletes each
     * entry, so the caller's map is empty afterward.
     */
    public String hasmap2urlparams(HashMap<String, String> params, boolean first) {
        String tmp = "";
        if ((params != null) && (params.size() > 0)) {
            if (first) {
                tmp += "?";
            } else {
                tmp += "&";
            }
            Iterator<Map.Entry<String, String>> it = params.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry<String, String> pairs = it.next();
                // Each pair is also printed to standard output as it is read.
                System.out.println(pairs.getKey() + " = " + pairs.getValue());
                // Each value is URL-encoded, so "&", "=", "#", spaces and accents stay inside it.
                if (it.hasNext()) {
                    tmp += pairs.getKey() + '=' + Uri.encode(pairs.getValue().toString()) + '&';
                } else {
                    tmp += pairs.getKey() + '=' + Uri.encode(pairs.getValue()) + '&';
                }
                it.remove();
            }
        }
        return tmp;
    }

}
