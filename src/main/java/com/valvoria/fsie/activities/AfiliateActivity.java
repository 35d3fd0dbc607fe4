/*
 * Collects a member's personal, work and bank details in one form, prefills it from records stored
 * on the server and saves it back. onCreate wires the views, then fires five requests whose
 * answers reach result by request id: 1 and 2 fill the union and province spinners, and 3 to 5
 * merge the profile, work and bank records into the shared usuario and copy them into the fields.
 * afiliate validates the form, copies it into usuario and starts request 9, after which result
 * chains the profile, professional and bank saves before leaving the screen. myCalendar holds the
 * birth date that is actually saved, kept in step with the birthday field by the date picker and
 * by case 3.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.Comunidadoprovincia;
import com.valvoria.fsie.classes.Sindicato;
import com.valvoria.fsie.classes.UserBanks;
import com.valvoria.fsie.classes.UserProfessional;
import com.valvoria.fsie.classes.UserProfile;
import com.valvoria.fsie.classes.Usuario;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;
import com.redmadrobot.inputmask.MaskedTextChangedListener;

import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class AfiliateActivity extends Activity implements Serviceuser {

    Spinner sindicato;
    Spinner provinciapersonal;
    Switch paro;
    EditText apellidos;
    EditText domicilio;
    EditText cp;
    EditText poblacion;
    EditText telefono1;
    EditText telefono2;
    EditText email;
    EditText fechadenacimiento;
    EditText nif;
    EditText nombredelcentro;
    EditText poblacioncentro;
    EditText categoria;
    EditText titular;
    EditText numerodecuenta;
    EditText nombre;

    Switch politica;
    TextView sepa;

    /**
     * Filled by result case 1; case 3 searches it to select the stored union, so its order must
     * match the spinner minus the placeholder.
     */
    ArrayList<Sindicato> sindicatos;
    ArrayList<String> convenios;
    ArrayList<Comunidadoprovincia> provincias;
    Boolean tienebanks=false;
    Boolean tieneprofesionals=false;
    Boolean tieneprofiles=false;

    /**
     * Shared record of the member: cases 3 to 5 replace it with merged copies, afiliate overwrites
     * it from the form, and updateProfile and cases 6 and 7 build the save requests from it.
     */
    Usuario usuario=new Usuario();


    /**
     * Starts at the current moment; afiliate saves the birthday from this calendar, not from the
     * text of fechadenacimiento.
     */
    Calendar myCalendar = Calendar.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_afiliate);

        sindicato = findViewById(R.id.spinnersindicato);

        provinciapersonal= findViewById(R.id.spinnerprovincia2);

        nombre=findViewById(R.id.nombre);
        apellidos=findViewById(R.id.apellidos);
        domicilio=findViewById(R.id.domicilio);
        cp=findViewById(R.id.codigopostal);
        poblacion=findViewById(R.id.poblacion);
        telefono1=findViewById(R.id.telefono1);
        telefono2=findViewById(R.id.telefono2);
        email=findViewById(R.id.email);
        fechadenacimiento=findViewById(R.id.fechanacimiento);
        nif=findViewById(R.id.nif);
        nombredelcentro=findViewById(R.id.nombredelcentro);
        poblacioncentro=findViewById(R.id.poblacioncentro);
        categoria=findViewById(R.id.categoriaprofesional);
        titular=findViewById(R.id.titular);
        numerodecuenta=findViewById(R.id.numerodecuenta);



        // The mask takes 4+4+2+10 = 20 digits in four groups separated by spaces, and the value
        // callback only logs the extracted digits and whether the mask is full.
        final MaskedTextChangedListener listener = new MaskedTextChangedListener(
                "[0000] [0000] [00] [0000000000]",
                numerodecuenta,new MaskedTextChangedListener.ValueListener() {
            @Override
            public void onTextChanged(boolean maskFilled, final String extractedValue) {
                Log.d(MainActivity.class.getSimpleName(), extractedValue);
                Log.d(MainActivity.class.getSimpleName(), String.valueOf(maskFilled));
            };
        });

        // The same listener must watch both text and focus to keep the mask applied; the hint
        // shows the mask's placeholder.
        numerodecuenta.addTextChangedListener(listener);
        numerodecuenta.setOnFocusChangeListener(listener);
        numerodecuenta.setHint(listener.placeholder());



        paro= findViewById(R.id.trabajadorenparo);
        // Hides the three workplace fields while the member is marked unemployed; this also fires
        // when case 4 calls paro.setChecked with stored data.
        paro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    nombredelcentro.setVisibility(View.GONE);
                    poblacioncentro.setVisibility(View.GONE);
                    categoria.setVisibility(View.GONE);
                }else{
                    nombredelcentro.setVisibility(View.VISIBLE);
                    poblacioncentro.setVisibility(View.VISIBLE);
                    categoria.setVisibility(View.VISIBLE);
                }
            }
        });
        politica= findViewById(R.id.switchpolitica);

        sepa= findViewById(R.id.texosepa);

        try {
            // Loads sepa.html from the assets and renders it as HTML into the sepa text view.
            InputStream is = getAssets().open("sepa.html");

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();


            // Convert the buffer into a string.
            String text = new String(buffer);
            sepa.setText(Html.fromHtml(text));



        } catch (IOException e) {
            e.printStackTrace();
        }

        // Alpha 0 makes the background fully transparent, whatever the grey components.
        sepa.setBackgroundColor(Color.argb(0, 155, 155, 155));


        completarSpinnerConvenio();
        // Each request carries its own id, which comes back as caso in result or error; the
        // answers may arrive in any order.
        new Servicioapp(this,this,1,true).getSindicatos();
        new Servicioapp(this,this,2,true).getProvincias();
        new Servicioapp(this,this,3,true).getuser_profile();
        new Servicioapp(this,this,4,true).getuser_profesionals();
        new Servicioapp(this,this,5,true).getuser_bank();

    }

    /**
     * Puts a placeholder with an empty id at position 0, which afiliate reads as no province
     * chosen.
     */
    public void generaprovinciaspersonalesylaborales(){
        ArrayList<Comunidadoprovincia> provs=new ArrayList<>();
        provs.add(new Comunidadoprovincia("","-Seleccione provincia"));
        provs.addAll(provincias);
        completarSpinnerDeProvincia(provinciapersonal,provs);

    }

    public void completarSpinnerConvenio() {
    }


    /**
     * ArrayAdapter shows each item through its toString in both the closed spinner and the
     * drop-down.
     */
    public void completarSpinnerDeProvincia(Spinner elspinner, ArrayList<Comunidadoprovincia> provincias){

        ArrayAdapter<Comunidadoprovincia> dataAdapter=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item, provincias);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        elspinner.setAdapter(dataAdapter);

    }

    /**
     * As with provinces, position 0 is a placeholder with an empty id, so real unions start at
     * position 1.
     */
    public void completarSpinnerSindicatos(){
        ArrayList<Sindicato> sindis=new ArrayList<Sindicato>();
        sindis.add(new Sindicato("","-Seleccione sindicato"));
        sindis.addAll(sindicatos);
        ArrayAdapter<Sindicato> dataAdapter=new ArrayAdapter<>(this,android.R.layout.simple_spinner_item,sindis);
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sindicato.setAdapter(dataAdapter);
    }

    /**
     * Each check stops at the first failure with the same missing-fields toast, except the privacy
     * switch, which has its own message. The union and province are only required when
     * usuario.afiliado is false; while it is null, as before case 3 answers, or true, both checks
     * are skipped.
     */
    public void afiliate(View view){

        if((usuario.afiliado != null) && (usuario.afiliado == false)) {
            if (sindicato.getSelectedItemPosition() == 0) {
                Utils.showToast(Utils.getString(this, R.string.faltancampos), this);
                return;
            }
            if (provinciapersonal.getSelectedItemPosition() == 0) {
                Utils.showToast(Utils.getString(this, R.string.faltancampos), this);
                return;
            }
        }


        // Names and surnames go through Usuario.isNombreValid, while address, postcode and town
        // only need to be non-empty.
        if(!Usuario.isNombreValid(nombre.getText().toString())){
            Utils.showToast(Utils.getString(this,R.string.faltancampos),this);
            return;
        }

        if (! Usuario.isNombreValid(apellidos.getText().toString())){
            Utils.showToast(Utils.getString(this,R.string.faltancampos),this);
            return;
        }

        if (domicilio.getText().toString().equals("")){
            Utils.showToast(Utils.getString(this,R.string.faltancampos),this);
            return;
        }

        if(cp.getText().toString().equals("")){
            Utils.showToast(Utils.getString(this,R.string.faltancampos),this);
            return;
        }

        if(poblacion.getText().toString().equals("")){
            Utils.showToast(Utils.getString(this,R.string.faltancampos),this);
            return;
        }

        String tel1=telefono1.getText().toString().trim();
        String tel2=telefono2.getText().toString().trim();


        // At least one of the two phones must be present and valid; two empty fields or two
        // invalid entries are both rejected here.
        if(((TextUtils.isEmpty(tel1)) && (TextUtils.isEmpty(tel2))) || ((!Usuario.isPhoneValid(tel1)) && (!Usuario.isPhoneValid(tel2)))){
            Utils.showToast(Utils.getString(this, R.string.faltancampos), this);
            return;
        }

        // If one phone is valid, the other may be empty but must not hold an invalid number. For
        // example, a valid tel1 with tel2 "123" passes the first check and is rejected by the next
        // block.
        if (((Usuario.isPhoneValid(tel2)) && (!TextUtils.isEmpty(tel1)))){
            if(!Usuario.isPhoneValid(tel1)){
                Utils.showToast(Utils.getString(this, R.string.faltancampos), this);
                return;
            }
        }

        if (((Usuario.isPhoneValid(tel1)) && (!TextUtils.isEmpty(tel2)))){
            if(!Usuario.isPhoneValid(tel2)){
                Utils.showToast(Utils.getString(this, R.string.faltancampos), this);
                return;
            }
        }



        if(!Usuario.isEmailValid(email.getText().toString())){
            Utils.showToast(Utils.getString(this,R.string.faltancampos),this);
            return;
        }

        if(!Usuario.isDNIValid(nif.getText().toString())){
            Utils.showToast(Utils.getString(this,R.string.faltancampos),this);
            return;
        }

        // An empty field means no birthday was picked or loaded, and myCalendar still holds today.
        if (fechadenacimiento.getText().toString().equals("")){
            Utils.showToast(Utils.getString(this,R.string.faltancampos),this);
            return;
        }



        // The account holder's name uses the same name rule as the member's name.
        if (!Usuario.isNombreValid(titular.getText().toString())){
            Utils.showToast(Utils.getString(this,R.string.faltancampos),this);
            return;
        }

        String cuenta=numerodecuenta.getText().toString();

        // Counts characters of the masked text with the separating spaces included, not digits
        // only. A complete entry of 20 digits is 23 characters.
        if (cuenta.length()<23){
            Utils.showToast(Utils.getString(this,R.string.faltancampos),this);
            return;
        }


        if (!politica.isChecked()){
            Utils.showToast(Utils.getString(this,R.string.debeaceptarpoliticadeprivacidad),this);
            return;

        }



        // With position 0 still selected, which is possible when the union check was skipped, the
        // placeholder's empty id is stored.
        usuario.syndicate= ((Sindicato) sindicato.getSelectedItem()).id;
        usuario.nombre=edittexttostring(nombre);
        usuario.apellidos=edittexttostring(apellidos);
        // The birthday comes from myCalendar, which the date picker or case 3 set in step with the
        // birthday field.
        usuario.birthday= Utils.deDateAFechaformateada(myCalendar.getTime());
        usuario.dni= edittexttostring(nif);
        usuario.provincia=((Comunidadoprovincia) provinciapersonal.getSelectedItem()).id;
        usuario.localizacion=edittexttostring(poblacion);
        usuario.phone=edittexttostring(telefono1);
        usuario.mobile=edittexttostring(telefono2);
        usuario.nameCenter=edittexttostring(nombredelcentro);
        usuario.direccion=edittexttostring(domicilio);
        usuario.cp=edittexttostring(cp);
        usuario.email=edittexttostring(email);
        usuario.joblocation=edittexttostring(poblacioncentro);
        usuario.professionalCategory=edittexttostring(categoria);
        usuario.accountName=edittexttostring(titular);
        // The account number is stored as the masked text, spaces included, and case 7 hands it to
        // UserBanks.fillAccount.
        usuario.accountNumber=edittexttostring(numerodecuenta);
        usuario.unemployed=paro.isChecked();



        // The answer arrives as result case 9, which starts the chain of saves through
        // updateProfile.
        new Servicioapp(this,this,9,true).afiliateUser(usuario);
    }

    public String edittexttostring(EditText elemento){
        return elemento.getText().toString();
    }

    /**
     * Builds the profile save from usuario as afiliate filled it, with the union taken again from
     * the spinner, convenio empty and status fixed at 1. The answer arrives as result case 6.
     */
    public void updateProfile(){
        Servicioapp servicioapp = new Servicioapp(this,this,6,true);
        UserProfile profile = new UserProfile();
        profile.userid = usuario.id;
        profile.sindicato=((Sindicato) sindicato.getSelectedItem()).id;
        profile.provinciapersonal=usuario.provincia;
        profile.convenio="";
        profile.nombre=usuario.nombre;
        profile.apellidos=usuario.apellidos;
        profile.domicilio=usuario.direccion;
        profile.cp=usuario.cp;
        profile.poblacion=usuario.localizacion;
        profile.telefono1=usuario.phone;
        profile.telefono2=usuario.mobile;
        profile.fechadenacimiento=usuario.birthday;
        profile.nif=usuario.dni;
        profile.status = 1;
        profile.id=usuario.profileid;



        servicioapp.afiliateprofilesupdate(usuario.profileid=="",profile);

    }


    @Override
    public void result(String re, int caso) {
        // Saving chains the requests: 9 -> profile (6) -> professional (7) -> bank (8) -> back.
        switch (caso) {
            case 1:
                try {
                    // Any parse or spinner failure is caught and shown as the general error toast;
                    // the spinner then has no entries.
                    sindicatos = Sindicato.parseString(re);
                    completarSpinnerSindicatos();
                }catch (Exception e){
                    Utils.showToast(Utils.getString(this,R.string.errorgeneral),this);
                }
                break;
            case 2:
                try {
                    // Provinces are sorted by name before the placeholder is put in front of them.
                    provincias= Comunidadoprovincia.sortByName(Comunidadoprovincia.parseString(re));

                    generaprovinciaspersonalesylaborales();
                }catch (Exception e){
                    Utils.showToast(Utils.getString(this,R.string.errorgeneral),this);
                }
                break;

            case 3:
                try {
                    ArrayList<Usuario> userprofiles = Usuario.parseString(re);
                    if(userprofiles.size()>0){
                        // Only the first record is used, merged into usuario by Usuario.uneDatos,
                        // and the form is filled from the merged result.
                        usuario = Usuario.uneDatos(usuario,userprofiles.get(0));
                        tieneprofiles = true;

                        nombre.setText(usuario.nombre);
                        apellidos.setText(usuario.apellidos);
                        domicilio.setText(usuario.direccion);
                        cp.setText(usuario.cp);
                        poblacion.setText(usuario.localizacion);
                        telefono1.setText(usuario.phone);
                        telefono2.setText(usuario.mobile);
                        email.setText(usuario.email);
                        fechadenacimiento.setText(usuario.birthday);
                        // The stored date is split on "/" and rebuilt with "-" to match the
                        // parser. For example, "5/3/1980" becomes "5-3-1980" and sets myCalendar
                        // to 5 March 1980, so the picker opens there. A date without three parts
                        // throws, and the error toast is shown.
                        String[] datos=usuario.birthday.split("/");
                        String fechaformateada=datos[0]+"-"+datos[1]+"-"+datos[2];
                        Date mifecha=new SimpleDateFormat("dd-MM-yyyy").parse(fechaformateada);
                        myCalendar.setTime(mifecha);
                        nif.setText(usuario.dni);

                        // For an existing member the union title and spinner are hidden, and
                        // afiliate then skips the union check.
                        if(usuario.afiliado){
                            findViewById(R.id.titulosindicato).setVisibility(View.GONE);
                            sindicato.setVisibility(View.GONE);
                        }


                        // The counter starts at 1 to step over the placeholder. This search needs
                        // sindicatos from case 1; if that answer has not arrived yet, the loop
                        // throws and the error toast is shown.
                        if (usuario.syndicate != "") {
                            int x=1;
                            for(Sindicato sindicato: sindicatos){
                                if((sindicato.id != null) &&(sindicato.id.equals(usuario.syndicate))){
                                    this.sindicato.setSelection(x);
                                    break;
                                }

                                x++;
                            }
                        }
                    }
                }catch (Exception e){
                    Utils.showToast(Utils.getString(this,R.string.errorgeneral),this);
                }
                break;

            case 4:
                try {
                    ArrayList<Usuario> userprofesionals = Usuario.parseString(re);
                    if(userprofesionals.size()>0){
                        usuario = Usuario.uneDatos(usuario,userprofesionals.get(0));
                        tieneprofesionals = true;
                        nombredelcentro.setText(usuario.nameCenter);
                        poblacioncentro.setText(usuario.joblocation);

                        categoria.setText(usuario.professionalCategory);
                        // Setting the switch runs its listener, which hides or shows the workplace
                        // fields to match the stored state.
                        paro.setChecked(usuario.unemployed);


                    }
                }catch (Exception e){
                    Utils.showToast(Utils.getString(this,R.string.errorgeneral),this);
                }
                break;

            case 5:
                try {
                    ArrayList<Usuario> userbanks = Usuario.parseString(re);
                    if(userbanks.size()>0){
                        usuario = Usuario.uneDatos(usuario,userbanks.get(0));
                        tienebanks=true;

                        // The stored number passes through the mask listener, so it is shown with
                        // the group spaces.
                        numerodecuenta.setText(usuario.bankString);
                        titular.setText(usuario.accountName);



                    }
                }catch (Exception e){
                    Utils.showToast(Utils.getString(this,R.string.errorgeneral),this);
                }
                break;

            case 6:

                // Reached once the profile save succeeds. The professional record is built from
                // usuario and sent as request 7.
                UserProfessional professional = new UserProfessional();
                professional.id = usuario.professionalsId;
                professional.nameCenter=usuario.nameCenter;
                professional.location=usuario.joblocation;
                professional.unemployed=usuario.unemployed;
                professional.professionalCategory=usuario.professionalCategory;
                professional.userid = usuario.id;

                Servicioapp servicioapp = new Servicioapp(this,this,7,true);
                servicioapp.afiliateuserprofesionalupdate(professional.id=="",professional);
                break;
            case 7:

                // Reached once the professional save succeeds. The bank record, with the account
                // filled from the masked number, is sent as request 8.
                UserBanks bank = new UserBanks();
                bank.id = usuario.bankId;
                bank.userid = usuario.id;
                bank.fillAccount(usuario.accountNumber);
                bank.accountName=usuario.accountName;

                Servicioapp servicioapp2 = new Servicioapp(this,this,8,true);


                servicioapp2.afiliateuserbankupdate(bank.id == "",bank);

                break;
            case 8:

                // The bank save was the last step of the chain, so the screen closes.
                onBackPressed();

                break;


            case 9:

                // The user save succeeded, so the profile save starts, which leads on to cases 6,
                // 7 and 8.
                updateProfile();

                break;

        }


    }

    @Override
    public void error(String re, int caso, Integer code) {
        // Every failed request, loading or saving, ends in this same dialog showing the server's
        // text.
        Utils.showDialogAndBack(Utils.getString(this,R.string.errorgeneral),re,this);
    }

    public void atras(View v){

        onBackPressed();
    }

    /**
     * The legal notice asset is passed to the dialog as raw text, without the HTML rendering used
     * for sepa.
     */
    public void avisolegal(View v){
        try {
            InputStream is = getAssets().open("avisolegal.html");

            int size = is.available();

            // Read the entire asset into a local byte buffer.
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();

            // Convert the buffer into a string.
            String text = new String(buffer);

            Utils.showDialog(Utils.getString(this,R.string.avisolegal),text,this);

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void desplegardatepicker(View v){
        // The listener writes the chosen date to myCalendar, which is what gets saved, and to the
        // birthday field for display.
        DatePickerDialog.OnDateSetListener date = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {
                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // The picker's month is zero-based, so 1 is added for display. Picking 5 March
                // 1980 gives monthOfYear 2 and the text "5/3/1980", the same shape that case 3
                // parses.
                fechadenacimiento.setText(dayOfMonth+"/"+(monthOfYear+1)+"/"+year);

            }

        };

        // The dialog opens at myCalendar's date: today, or the loaded or last chosen birthday.
        new DatePickerDialog(this, date, myCalendar
                .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                myCalendar.get(Calendar.DAY_OF_MONTH)).show();

    }
}
