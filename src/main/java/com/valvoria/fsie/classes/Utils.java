package com.valvoria.fsie.classes;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Toast;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Static helpers shared by the screens: API dates, HTML for the WebViews, toasts and dialogs.
 */
public class Utils {

    // Convierte una fecha de la API ("2019-05-17T10:00:00+02:00") en "17/05/2019"
    public static String fechaCambiada(String fecha) throws ParseException {
        // Only the leading yyyy-MM-dd is read, so the date stays as the API wrote it whatever the
        // device's time zone. Anything that does not start with a valid date throws.
        SimpleDateFormat entrada = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        entrada.setLenient(false);
        Date date = entrada.parse(fecha);
        SimpleDateFormat salida = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        salida.setTimeZone(entrada.getTimeZone());
        return salida.format(date);
    }

    // Devuelve en milisegundos el instante de una fecha de la API, con su zona horaria
    public static long getTimeInMillis(String fecha) throws ParseException {
        SimpleDateFormat entrada = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssXXX", Locale.US);
        entrada.setLenient(false);
        return entrada.parse(fecha).getTime();
    }

    // Devuelve una fecha como "yyyy-MM-dd", el formato de fecha de nacimiento de la API
    public static String deDateAFechaformateada(Date fecha) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(fecha);
    }

    // Envuelve un texto HTML en una página UTF-8 para los WebView
    public static String getHtml(String cuerpo) {
        return "<html><head><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">"
                + "</head><body>" + cuerpo + "</body></html>";
    }

    public static String getString(Context context, int id) {
        return context.getString(id);
    }

    public static void showToast(String texto, Context context) {
        Toast.makeText(context, texto, Toast.LENGTH_LONG).show();
    }

    // Muestra un diálogo con un botón que solo lo cierra
    public static void showDialog(String titulo, String texto, Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setMessage(texto)
                .setPositiveButton("Aceptar", null)
                .show();
    }

    // Muestra un diálogo cuyo botón vuelve a la pantalla anterior
    public static void showDialogAndBack(String titulo, String texto, final Activity activity) {
        new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setMessage(texto)
                .setPositiveButton("Aceptar", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.onBackPressed();
                    }
                })
                .show();
    }

    /**
     * Muestra un diálogo de sí o no. "Sí" ejecuta listener si se da y, si no, abre la actividad
     * clase; "No" solo cierra el diálogo.
     */
    public static void showDialogAndGoToActivity(String titulo, String texto, final Activity activity,
                                                 final Class<?> clase, final DialogInterface.OnClickListener listener) {
        new AlertDialog.Builder(activity)
                .setTitle(titulo)
                .setMessage(texto)
                .setPositiveButton("Sí", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (listener != null) {
                            listener.onClick(dialog, which);
                        } else {
                            activity.startActivity(new Intent(activity, clase));
                        }
                    }
                })
                .setNegativeButton("No", null)
                .show();
    }
}
