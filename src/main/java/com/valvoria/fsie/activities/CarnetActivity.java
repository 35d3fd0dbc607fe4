/*
 * Shows the signed-in member's card. onCreate requests the user through Servicioapp, and the reply
 * arrives in result. result reads the first user from the reply, may offer the affiliation screen,
 * and then fills the four fields through completarUsuario. A failed request or an unreadable reply
 * ends in an error dialog that leaves the screen. The usuario field is set only inside result, so
 * completarUsuario must not run before a reply has arrived.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Usuario;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import java.util.ArrayList;

public class CarnetActivity extends Activity implements Serviceuser {

    EditText nombreapellidos;
    EditText dni;
    EditText comunidad;
    EditText numerodeafiliado;
    Usuario usuario;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_carnet);

        nombreapellidos = findViewById(R.id.nombre);
        dni = findViewById(R.id.dni);
        comunidad = findViewById(R.id.comunidad);
        numerodeafiliado = findViewById(R.id.nafiliado);
        // The 1 is the request code that comes back in result; this screen makes only this one
        // request.
        Servicioapp servicio = new Servicioapp(this, this, 1, true, "Cargando...");
        servicio.getUser();
    }

    public void ventajas(View view) {
        Intent intent = new Intent(this, VentajasMenuActivity.class);
        startActivity(intent);
    }

    public void completarUsuario() {
        nombreapellidos.setText(usuario.nombre + " " + usuario.apellidos);
        dni.setText(usuario.dni);
        comunidad.setText(usuario.comunidadnombre);
        // An empty affiliate number is replaced by the not-affiliated text, so the field never
        // shows blank.
        if (!usuario.numerodeafiliado.equals("")) {
            numerodeafiliado.setText(usuario.numerodeafiliado);
        }else{
            numerodeafiliado.setText(getString(R.string.noafiliado));
        }
    }

    public void atras(View view) {
        onBackPressed();
    }

    @Override
    public void result(String response, int code) {
        try {
            ArrayList<Usuario> usuarios = Usuario.parseString(response);
            usuario = usuarios.get(0);
            // Usuarios no afiliados: se ofrece ir a la pantalla de afiliación
            if (!usuario.afiliado && !(usuario.statusAffiliated==1)) {
                Utils.showDialogAndGoToActivity(Utils.getString(this, R.string.afiliado), Utils.getString(this, R.string.deseaafiliarse), this, AfiliateActivity.class, null);
            }
            // The card is filled even when the dialog is offered, so the data is already in place
            // behind it.
            completarUsuario();
        } catch (Exception e) {
            // An empty or unreadable reply can't fill the card, so it fails as error() does.
            Utils.showDialogAndBack("Error", getString(R.string.errorgeneral), this);
        }
    }

    @Override
    public void error(String response, int code, Integer statuscode) {
        Utils.showDialogAndBack("Error", getString(R.string.errorgeneral), this);
    }
}
