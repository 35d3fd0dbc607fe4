/*
 * Runs the first step of sign-up, collecting a user name, an email, a password typed twice and a
 * syndicate choice. onCreate asks Servicioapp for the syndicate list under operation code 1, and
 * result fills the spinner with a placeholder entry first. siguiente checks the fields in a fixed
 * order and, once all pass, sends them under operation code 2. The reply to that call carries the
 * new account id, which result passes on to Registro2Activity. Failures come back through error,
 * which picks a message by HTTP status.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Sindicato;
import com.valvoria.fsie.classes.Usuario;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import java.util.ArrayList;

import org.json.JSONObject;

public class Registro1Activity extends Activity implements Serviceuser{

    EditText nombreusuario;
    EditText email;
    EditText contra1;
    EditText contra2;

    /**
     * Parsed syndicate list from operation 1, without the placeholder; it stays null until that
     * reply arrives.
     */
    ArrayList<Sindicato> sindicatos;

    Spinner sindicato;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registro1);
        nombreusuario = findViewById(R.id.nombreusuario);
        email = findViewById(R.id.email);
        contra1 = findViewById(R.id.contra1);
        contra2 = findViewById(R.id.contra2);
        sindicato = findViewById(R.id.spinnersindicato_register);

        // Code 1 tags the request so that result treats the reply as the syndicate list.
        new Servicioapp(Registro1Activity.this,Registro1Activity.this,1, true).getSindicatos();
    }

    /**
     * The checks form an else-if chain, so a tap reports only the first problem found; an invalid
     * email together with mismatched passwords shows only the email message.
     */
    public void siguiente(View v){
        String user = nombreusuario.getText().toString();
        String mimail = email.getText().toString();

        String pass1 = contra1.getText().toString();
        String pass2 = contra2.getText().toString();

        if(!Usuario.isEmailValid(mimail)){
            Utils.showToast(Utils.getString(Registro1Activity.this, R.string.emailinvalido),Registro1Activity.this);
        }else if(!Usuario.isNombreUsuarioValid(user)){
            Utils.showToast(Utils.getString(Registro1Activity.this, R.string.usuarioinvalido),Registro1Activity.this);
        }else if(!Usuario.isPasswordValid(pass1)){
            Utils.showToast(Utils.getString(Registro1Activity.this, R.string.contrasenainvalida),Registro1Activity.this);
        }else if(!pass1.equals(pass2)){
            Utils.showToast(Utils.getString(Registro1Activity.this, R.string.contrasenasnocoinciden),Registro1Activity.this);
        }else if (sindicato.getSelectedItemPosition() <=0){
            // -1 means the list has not arrived, so there is nothing to choose yet.
            Utils.showToast(Utils.getString(Registro1Activity.this, R.string.debeseleccionarelsindicato),Registro1Activity.this);
        }else {
            // Position 0 is the placeholder with an empty id, so this path names a real syndicate
            // only once the check above has passed.
            String sindicatocodeurl = "api/syndicates/"+((Sindicato)sindicato.getSelectedItem()).id;
            // Code 2 sends the reply to the branch of result that opens Registro2Activity.
            new Servicioapp(Registro1Activity.this,Registro1Activity.this,2, false).register1(mimail,user,pass1,sindicatocodeurl);
        }
    }

    public void atras(View v){
        onBackPressed();
    }


    @Override
    public void result( String result,int operacion) {

        // Dispatches on the code given to each Servicioapp; any code other than 1 or 2 is ignored.
        switch (operacion) {
            case 2: {
                try {
                    Intent i = new Intent(Registro1Activity.this, Registro2Activity.class);
                    // The reply must be a JSON object with a string "id"; bad JSON or a missing
                    // key throws into the catch below.
                    JSONObject obj = new JSONObject(result);
                    i.putExtra("id", obj.getString("id"));
                    startActivity(i);

                } catch (Exception e) {
                    // Status -1 matches neither 400 nor 500, so error shows the general error text
                    // passed here.
                    error(Utils.getString(Registro1Activity.this, R.string.errorgeneral), operacion, -1);
                }
                break;
            }
            case 1: {
                try {
                    sindicatos = Sindicato.parseString(result);
                    completarSpinnerSindicatos();
                }catch (Exception e){
                    Utils.showToast(Utils.getString(Registro1Activity.this, R.string.errorgeneral),Registro1Activity.this);
                }


                break;
            }
        }
    }

    @Override
    public void error(String result, int operacion, Integer status) {
        // Both 400 and 500 are reported as an existing user; any other status shows the text it
        // was given.
        switch (status) {
            case 500:
            case 400: Toast.makeText(Registro1Activity.this, getResources().getString(R.string.yaexisteusuario), Toast.LENGTH_SHORT).show();
                break;
            default:
                Toast.makeText(Registro1Activity.this, result, Toast.LENGTH_SHORT).show();
                break;
        }
    }


    /**
     * Builds a new list so the placeholder sits at position 0 and entry k of sindicatos at
     * position k+1. The spinner shows each entry through its toString.
     */
    public void completarSpinnerSindicatos() {
        ArrayList<Sindicato> listres = new ArrayList<>();
        listres.add(new Sindicato("","-Seleccione sindicato"));
        listres.addAll(sindicatos);
        ArrayAdapter<Sindicato> adapter = new ArrayAdapter<> (Registro1Activity.this, android.R.layout.simple_spinner_item,listres);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sindicato.setAdapter(adapter);
    }

}
