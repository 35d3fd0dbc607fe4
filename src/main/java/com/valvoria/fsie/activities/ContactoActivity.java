/*
 * Lets a member send a query to a chosen FSIE branch and reach that branch by map, phone or email.
 * Requests are chained by code: onCreate loads the branches (1), then result builds the spinner
 * and loads the user (3), whose name, email, phone and branch prefill the form. enviar posts the
 * query (2). The spinner holds a placeholder at position 0 ahead of the branch list, so every
 * handler maps a spinner position p to sindicatos.get(p - 1) and ignores position 0.
 */
package com.valvoria.fsie.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Sindicato;
import com.valvoria.fsie.classes.Usuario;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import java.util.ArrayList;

public class ContactoActivity extends Activity implements Serviceuser {

    Spinner spinnersindicatos;
    EditText nombre;
    EditText email;
    EditText telefono;
    EditText consulta;
    /**
     * Branch list as returned by the server, without the placeholder; filled by result code 1 and
     * read by every handler through position - 1.
     */
    ArrayList<Sindicato> sindicatos;
    Usuario usuario;
    TextView telefonosindicato;
    TextView emailsindicato;
    TextView direccionsindicato;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacto);
        spinnersindicatos = findViewById(R.id.spinnersindicato);
        telefonosindicato = findViewById(R.id.telefonosindicato);
        emailsindicato = findViewById(R.id.emailsindicato);
        direccionsindicato = findViewById(R.id.direccionsindicato);

        nombre = findViewById(R.id.contactonombre);
        email = findViewById(R.id.email);
        telefono = findViewById(R.id.telefono);
        consulta = findViewById(R.id.consulta);

        Servicioapp servicioapp = new Servicioapp(this, this, 1, true);
        servicioapp.getSindicatos();
    }

    public void completarCamposConUsuario() {
        nombre.setText(usuario.nombre + " " + usuario.apellidos);
        email.setText(usuario.email);
        telefono.setText(usuario.phone);
        if (usuario.syndicate != ""){
            // La posición 0 del spinner es la opción "-Seleccione sede FSIE"
            int contador=1;
            for (Sindicato sindicato : sindicatos){
                // Entries with a null id still advance the counter, which keeps it aligned with
                // spinner positions; a match on the third branch gives setSelection(3).
                if (sindicato.id!=null){
                    if (sindicato.id.equals(usuario.syndicate)){
                        // Changing the selection fires the listener set in completarSpinner, which
                        // fills the branch contact labels.
                        spinnersindicatos.setSelection(contador);
                        break;
                    }
                }
                contador++;
            }
        }
    }

    public void enviar(View view) {
        String tnombre, ttelefono, temail, tcomentario;
        Sindicato sindicatoseleccionado;
        tnombre = nombre.getText().toString();
        ttelefono = telefono.getText().toString();
        temail = email.getText().toString();
        tcomentario = consulta.getText().toString();
        //identificar qué sindicato ha seleccionado
        int position = spinnersindicatos.getSelectedItemPosition();
        // The branch is checked first; the four fields are only checked once a branch is chosen.
        if (position > 0) {
            sindicatoseleccionado = sindicatos.get(position - 1);
            // Each of the four fields needs at least 5 characters; a 4-digit phone such as 1234 is
            // rejected with the missing-fields toast.
            if (tnombre.length() >= 5 && temail.length() >= 5 && ttelefono.length() >= 5 && tcomentario.length() >= 5) {
                Servicioapp servicioapp = new Servicioapp(this, this, 2, true);
                // The branch is sent by its id, and the reply arrives in result with code 2.
                servicioapp.sendComment(tnombre, ttelefono, temail, tcomentario, sindicatoseleccionado.id);
            } else {
                Utils.showToast(Utils.getString(this, R.string.faltancampos), this);
            }
        } else {
            Utils.showToast("Seleccione el sindicato", this);
        }
    }

    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void result(String response, int code) {
        switch (code) {
            case 1:
                try {
                    sindicatos = Sindicato.parseString(response);
                    completarSpinner();
                    // The user is fetched only after the spinner is built, so
                    // completarCamposConUsuario can find the user's branch in the list and select
                    // it in a filled spinner.
                    Servicioapp servicio = new Servicioapp(this, this, 3, true);
                    servicio.getUser();
                } catch (Exception e) {
                    Utils.showDialogAndBack("Error", Utils.getString(this, R.string.errorgeneral), this);
                }
                break;
            case 2:
                Utils.showDialogAndBack("OK", "Consulta enviada correctamente", this);
                break;
            case 3:
                // If the user can't be read, the form stays empty and can still be filled in by
                // hand.
                try {
                    ArrayList<Usuario> usuarios = Usuario.parseString(response);
                    usuario = usuarios.get(0);
                    completarCamposConUsuario();
                } catch (Exception e) {

                }
                break;
        }
    }

    private void completarSpinner() {

        spinnersindicatos.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the placeholder and clears the contact labels; any other position
                // shows that branch's email, address and phone.
                if (position > 0) {
                    Sindicato sindicato = sindicatos.get(position - 1);
                    completarsindicato(sindicato.email, sindicato.direccion, sindicato.telefono);
                } else {
                    completarsindicato("", "", "");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        ArrayList<Sindicato> sindicatosaux = new ArrayList<>();
        // The placeholder has only a label and empty fields; ArrayAdapter shows each item by its
        // toString.
        sindicatosaux.add(new Sindicato("", "-Seleccione sede FSIE", "", "", "", "", "", ""));
        sindicatosaux.addAll(sindicatos);
        ArrayAdapter<Sindicato> adapter = new ArrayAdapter<Sindicato>(this, android.R.layout.simple_spinner_item, sindicatosaux);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnersindicatos.setAdapter(adapter);

    }

    private void completarsindicato(String email, String direccion, String telefono) {
        emailsindicato.setText(email);
        direccionsindicato.setText(direccion);
        telefonosindicato.setText(telefono);
    }

    @Override
    public void error(String response, int code, Integer statuscode) {
        // Here the server's own response text is shown as the message, unlike the generic error
        // text used on the other screens.
        Utils.showDialogAndBack("Error", response, this);
    }

    public void direccionsindicato(View view) {
        int position = spinnersindicatos.getSelectedItemPosition();
        if (position > 0) {
            Sindicato sindicato = sindicatos.get(position - 1);
            // The geo:0,0 form lets the map app search the query, here the branch coordinates
            // labelled (FSIE).
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + sindicato.latitud + "," + sindicato.longitud + " (FSIE)"));
            startActivity(i);
        }
    }

    public void telefonosindicato(View view) {
        int position = spinnersindicatos.getSelectedItemPosition();
        if (position > 0) {
            Sindicato sindicato = sindicatos.get(position - 1);
            Intent intent = new Intent(Intent.ACTION_CALL);
            intent.setData(Uri.parse("tel:" + sindicato.telefono));
            // Without the call permission, this tap only asks for it (request code 1) and places
            // no call; a tap after the permission is granted starts the call.
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CALL_PHONE}, 1);
            } else {
                startActivity(intent);
            }
        }
    }

    public void emailsindicato(View view) {
        int position = spinnersindicatos.getSelectedItemPosition();
        if (position > 0) {
            Sindicato sindicato = sindicatos.get(position - 1);
            // Builds a mailto to the branch address with a fixed subject and offers it through an
            // app chooser.
            Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", sindicato.email, null));
            intent.putExtra(Intent.EXTRA_SUBJECT, "FSIE APP");
            startActivity(Intent.createChooser(intent, "Email:"));
        }
    }
}
