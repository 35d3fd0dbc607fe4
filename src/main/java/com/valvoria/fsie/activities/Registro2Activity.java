/*
 * Runs the second step of sign-up for the id handed over by Registro1Activity. It collects a name
 * and surnames, a DNI, a community and province, a phone, a birth date and a privacy-policy
 * switch. onCreate requests the communities under operation code 1; result stores them and calls
 * generaprovinciaycomunidad, whose selection listener swaps the province spinner's contents.
 * desplegardatepicker writes the chosen date into myCalendar and the visible field, and siguiente
 * sends myCalendar's date under operation code 2. Success opens AccesoActivity; any error shows a
 * dialog that leads there too.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Comunidadoprovincia;
import com.valvoria.fsie.classes.Usuario;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import java.util.ArrayList;
import java.util.Calendar;

public class Registro2Activity extends Activity implements Serviceuser {

    EditText nombre;
    EditText apellidos;
    EditText DNI;
    EditText mobile1;
    EditText fNacimiento;

    Spinner provincia;
    Spinner comunidad;

    Switch politica;
    /**
     * Starts at the current time and keeps the last picked birth date; it also seeds the picker,
     * so reopening it shows that date.
     */
    Calendar myCalendar = Calendar.getInstance();

    /**
     * Account id from the "id" extra; it is passed as the first argument of register2.
     */
    String id;


    /**
     * Parsed communities without the placeholder, so spinner position i maps to index i-1 here.
     */
    ArrayList<Comunidadoprovincia> comunidades;
    Comunidadoprovincia comunidadseleccionada;
    Comunidadoprovincia provinciaseleccionada;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro2);
        nombre = findViewById(R.id.nombre);
        apellidos = findViewById(R.id.apellidos);
        DNI = findViewById(R.id.dni);
        mobile1 = findViewById(R.id.mobile1);
        politica = findViewById(R.id.switchpolitica);
        provincia = findViewById(R.id.spinnerprovincia);
        comunidad = findViewById(R.id.spinnercomunidad);
        fNacimiento = findViewById(R.id.fechanacimiento);

        new Servicioapp(Registro2Activity.this, Registro2Activity.this, 1, true).getComunidades();

        Bundle parametros = getIntent().getExtras();
        if (parametros != null) {
            id = parametros.getString("id");

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Must run only after comunidades is set, because both the listener and the list below read
     * it; result calls it right after parsing.
     */
    private void generaprovinciaycomunidad() {
        comunidad.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is the placeholder. Choosing position 3 selects comunidades.get(2)
                // and shows its provinces, which have no placeholder, so a province is selected as
                // soon as a community is.
                if (i > 0) {
                    Comunidadoprovincia com = comunidades.get(i - 1);
                    comunidadseleccionada = com;
                    ArrayAdapter<Comunidadoprovincia> prov = new ArrayAdapter<>(Registro2Activity.this, android.R.layout.simple_spinner_item, com.provincias);
                    prov.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    provincia.setAdapter(prov);
                } else {
                    // An empty adapter clears the provinces of an earlier community when the
                    // placeholder is chosen again.
                    ArrayAdapter<Comunidadoprovincia> prov = new ArrayAdapter<>(Registro2Activity.this, android.R.layout.simple_spinner_item, new ArrayList<Comunidadoprovincia>());
                    prov.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                    provincia.setAdapter(prov);
                    comunidadseleccionada = null;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        ArrayList<Comunidadoprovincia> listres = new ArrayList<>();
        listres.add(new Comunidadoprovincia("", "-Seleccione comunidad"));
        listres.addAll(comunidades);
        ArrayAdapter<Comunidadoprovincia> comu = new ArrayAdapter<>(Registro2Activity.this, android.R.layout.simple_spinner_item, listres);
        comu.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        comunidad.setAdapter(comu);
    }

    public void atras(View v) {
        onBackPressed();
    }

    /**
     * The checks run in else-if order and only the first failure shows a toast. The province is
     * not checked by itself; it is read from the province spinner once a community is chosen.
     */
    public void siguiente(View v) {
        String midni = DNI.getText().toString();
        String mimobile1 = mobile1.getText().toString();
        String comunidadprov = "";
        String sprov = "";
        String nom = nombre.getText().toString();
        String apell = apellidos.getText().toString();
        String fnac = fNacimiento.getText().toString();


        Boolean pol = politica.isChecked();

        if (!pol) {
            Utils.showToast(Utils.getString(Registro2Activity.this, R.string.debeaceptarpoliticadeprivacidad), Registro2Activity.this);
        } else if (!Usuario.isNombreValid(nom)) {
            Utils.showToast(Utils.getString(Registro2Activity.this, R.string.nombreinvalido), Registro2Activity.this);
        } else if (!Usuario.isNombreValid(apell)) {
            Utils.showToast(Utils.getString(Registro2Activity.this, R.string.apellidosinvalidos), Registro2Activity.this);
        } else if (!Usuario.isDNIValid(midni)) {
            Utils.showToast(Utils.getString(Registro2Activity.this, R.string.dniInvalido), Registro2Activity.this);
        } else if (comunidad.getSelectedItemPosition() <= 0) {
            // -1 means the community list has not arrived, so no province can be read.
            Utils.showToast(Utils.getString(Registro2Activity.this, R.string.debeseleccionarlacomunidad), Registro2Activity.this);
        } else if (!Usuario.isPhoneValid(mimobile1)) {
            Utils.showToast(Utils.getString(Registro2Activity.this, R.string.faltamobile), Registro2Activity.this);
        } else if (fnac.isEmpty() || fnac == "") {
            Utils.showToast(Utils.getString(Registro2Activity.this, R.string.faltaFNac), Registro2Activity.this);
        } else {
            // With a community chosen, the province spinner holds that community's provinces, and
            // this reads the id of the one selected.
            comunidadprov = ((Comunidadoprovincia) provincia.getSelectedItem()).id;

            // Formats the date stored in myCalendar, so it reflects the last picker choice.
            sprov = Utils.deDateAFechaformateada(myCalendar.getTime());

            new Servicioapp(Registro2Activity.this, Registro2Activity.this, 2, true).register2(
                    id, nom, apell, midni, comunidadprov, mimobile1, sprov
            );
        }


    }

    @Override
    public void result(String result, int operacion) {
        // Dispatches on the operation code given to each Servicioapp.
        switch (operacion) {
            case 1: {
                try {
                    comunidades = Comunidadoprovincia.parseString(result);
                    generaprovinciaycomunidad();
                } catch (Exception e) {
                    Utils.showToast(Utils.getString(Registro2Activity.this, R.string.errorgeneral), Registro2Activity.this);
                }

                break;
            }
            case 2: {
                // The body of the registration reply is not read; success just opens the login
                // screen and shows a confirmation.
                Intent i = new Intent(Registro2Activity.this, AccesoActivity.class);

                startActivity(i);

                Utils.showToast(Utils.getString(Registro2Activity.this, R.string.registrofinalizadologin), Registro2Activity.this);
                break;
            }
        }
    }


    /**
     * Opens a date picker that starts at myCalendar's current date.
     */
    public void desplegardatepicker(View v) {


        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // monthOfYear is zero-based: 5 March 1990 arrives as month 2 and is shown as
                // 5/3/1990, while myCalendar keeps 2, as Calendar.MONTH expects.
                fNacimiento.setText(dayOfMonth + "/" +
                        (monthOfYear + 1) + "/" + year);
            }


        };

        DatePickerDialog pickerDialog = new DatePickerDialog(Registro2Activity.this, date, myCalendar.get(Calendar.YEAR), myCalendar.get(Calendar.MONTH), myCalendar.get(Calendar.DAY_OF_MONTH));

        pickerDialog.show();
    }

    @Override
    public void error(String result, int operacion, Integer status) {
        // Every error, whatever its operation or status, shows the same general message and then
        // moves to AccesoActivity.
        Utils.showDialogAndGoToActivity("Error", Utils.getString(Registro2Activity.this, R.string.errorgeneral), Registro2Activity.this, AccesoActivity.class, null);
    }


    /**
     * Opens the privacy policy page in an outside viewer through ACTION_VIEW.
     */
    public void politica(View v) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.union-portal.example/index.php/politica-de-privacidad"));
        startActivity(browserIntent);
    }
}
