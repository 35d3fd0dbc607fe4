/*
 * Main menu after login. Each public method taking a View opens one section's activity. atras() is
 * the exception: it asks for confirmation before logging out and returning to AccesoActivity.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.AlmacenamientoDatos;
import com.valvoria.fsie.classes.Utils;

public class MenuActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
    }

    public void formacion(View view) {
        Intent intent = new Intent(this, FormacionListActivity.class);
        startActivity(intent);
    }

    public void novedades(View view) {
        Intent intent = new Intent(this, NovedadesListActivity.class);
        startActivity(intent);
    }

    public void carnet(View view) {
        Intent intent = new Intent(this, CarnetActivity.class);
        startActivity(intent);
    }

    public void convenios(View view) {
        Intent intent = new Intent(this, ConveniosMenuActivity.class);
        startActivity(intent);
    }

    public void normativaylegislacion(View view) {
        Intent intent = new Intent(this, NormativaMenuActivity.class);
        startActivity(intent);
    }

    public void calendario(View view) {
        Intent intent = new Intent(this, CalendarioMenuActivity.class);
        startActivity(intent);
    }

    public void elecciones(View view) {
        Intent intent = new Intent(this, EleccionesMenuActivity.class);
        startActivity(intent);
    }

    public void fsie(View view) {
        Intent intent = new Intent(this, FsieActivity.class);
        startActivity(intent);
    }

    public void contacto(View view) {
        Intent intent = new Intent(this, ContactoActivity.class);
        startActivity(intent);
    }

    /**
     * Back here means logging out, guarded by a confirmation dialog built from the cierredesesion
     * and deseacerrarsesion strings.
     */
    public void atras(View view) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            // Runs when the dialog calls it back. The which argument is ignored, so any button
            // that triggers it logs out.
            public void onClick(DialogInterface dialog, int which) {
                // The stored login is cleared before the login screen starts.
                AlmacenamientoDatos.setLoggedout(MenuActivity.this);
                Intent intent = new Intent(MenuActivity.this, AccesoActivity.class);
                startActivity(intent);
            }
        };
        Utils.showDialogAndGoToActivity(getResources().getString(R.string.cierredesesion),getResources().getString(R.string.deseacerrarsesion),this, AccesoActivity.class, dialogClickListener);
    }

    public void eventos(View view) {
        Intent intent = new Intent(this, EventosListActivity.class);
        startActivity(intent);
    }
}
