/*
 * Offers three calendar buttons, each opening CalendarioDetalleActivity with a PDF address. The
 * addresses start as fixed defaults; onCreate asks the server for the calendars under three
 * machine names, and result replaces each default with the first entry still within its
 * publication period, chosen by request id. A button tapped before its answer arrives opens the
 * default.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Calendario;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CalendarioMenuActivity extends Activity implements Serviceuser {
    /**
     * Defaults used until result cases 1, 2 and 3 replace them.
     */
    String calendarioeducacionurl = "http://www.sindicato.example/documentos/ficheros/CALENDARIO_anual_GRANDE2017.pdf";
    String calendariolaboral18url = "http://www.calendarioslaborales.com/calendario-laboral-zaragoza-2018-PDF.pdf";
    String calendariolaboral19url = "http://www.calendarioslaborales.com/calendario-laboral-zaragoza-2019-PDF.pdf";

    ArrayList<Calendario> calendarios;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendario_menu);

        // Request ids 1, 2 and 3 come back as caso in result and pick which address is replaced.
        new Servicioapp(this,this,1,false).getCalendarsbymachinename("calendar_1");
        new Servicioapp(this,this,2,false).getCalendarsbymachinename("calendar_2");
        new Servicioapp(this,this,3,true,"Cargando...").getCalendarsbymachinename("calendar_3");
    }

    public void atras(View v){
        onBackPressed();
    }

    public void intentadetalle(String url){
        Intent intent = new Intent(CalendarioMenuActivity.this,CalendarioDetalleActivity.class);
        intent.putExtra("calendarurl", url);
        startActivity(intent);
    }

    public void calendarioeducacion(View v){
        intentadetalle(calendarioeducacionurl);
    }

    public void calendariolaboral18(View v){
        intentadetalle(calendariolaboral18url);
    }

    public void calendariolaboral19(View v){
        intentadetalle(calendariolaboral19url);
    }

    @Override
    public void result(String re, int caso) {
        try{
            ArrayList<Calendario> calendariotodos = Calendario.parseString(re);

            ArrayList<Calendario> calendariosxfechafin = new ArrayList<>();

            // Keep only calendars whose publication end date has not passed yet.
            for (Calendario c: calendariotodos){
                if((!c.fechaFinPublicacion.isEmpty())&&(c.fechaFinPublicacion!="null")) {
                    // The end date is parsed as midnight at the start of that day, so an entry
                    // ending "10-06-2019" is kept until that midnight and dropped from then on,
                    // the end day included.
                    Date mifecha = new SimpleDateFormat("dd-MM-yyyy").parse(c.fechaFinPublicacion);

                    Date hoy = new Date();

                    if (!hoy.after(mifecha)) {

                        calendariosxfechafin.add(c);
                    }
                }else{
                    calendariosxfechafin.add(c);
                }
            }

            calendarios=new ArrayList<>(calendariosxfechafin);

            // The first entry left after filtering replaces the address; if none is left, the
            // default stays.
            switch (caso){
                case 1:


                    if(calendarios.size()>0){
                        calendarioeducacionurl=calendarios.get(0).url;
                    }

                break;

                case 2:

                    if(calendarios.size()>0){
                        calendariolaboral18url=calendarios.get(0).url;
                    }

                break;

                case 3:

                    if(calendarios.size()>0){
                        calendariolaboral19url=calendarios.get(0).url;
                    }

                break;
            }

        }catch (Exception e){
            // A date or parse failure in any of the three answers shows this dialog.
            Utils.showDialogAndBack("Error",Utils.getString(this,R.string.errorgeneral),this);
        }
    }

    @Override
    public void error(String re, int caso, Integer code) {
        Utils.showDialogAndBack("Error",re,this);
    }
}
