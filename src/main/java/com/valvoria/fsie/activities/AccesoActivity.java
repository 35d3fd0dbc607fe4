/*
 * Runs the login screen and the chain of requests that follows a sign-in. onCreate first checks
 * for a stored token: if it has not expired the menu opens at once, and if it has expired the
 * stored session is cleared. The layout listener set in onStart resizes the scroll area when the
 * soft keyboard opens or closes. entrar sends request 1 (login), and result answers it with
 * request 2 (user data), then request 3 (push token), and then opens MenuActivity; error shows a
 * toast for request 1 and opens the menu for any other request.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.auth0.android.jwt.JWT;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.valvoria.fsie.R;
import com.valvoria.fsie.classes.AlmacenamientoDatos;
import com.valvoria.fsie.classes.Usuario;
import com.valvoria.fsie.service.ServiceBase;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import java.util.Date;

import org.json.JSONObject;

public class AccesoActivity extends Activity implements Serviceuser {
    //Menú de acceso, con llamada para quien olvida contraseña
    EditText nombre, contra;
    /**
     * Last keyboard state seen by the layout listener, so the views are resized only when the
     * state changes and not on every layout pass.
     */
    Boolean softKeyOpen = false;
    int keypadHeight;
    /**
     * Height of the scroll area with the keyboard closed; it stays 0 until the layout listener has
     * sized the scroll area and read its height back.
     */
    int scrollHeight;
    RelativeLayout accesoForm;
    LinearLayout contentView;
    ScrollView accesoScroll;
    Usuario usuario;
    ViewGroup.LayoutParams scrollParams;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //Establecemos el layout
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_acceso);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //Si el token está guardado, redireccionamos a menú
        validaLogado();
        //recuperamos los campos
        nombre = findViewById(R.id.usuario);
        contra = findViewById(R.id.pass);
        contentView = findViewById(R.id.accessView);
        accesoScroll = findViewById(R.id.accesoScroll);
        accesoForm = findViewById(R.id.accesoform);

    }

    @Override
    protected void onStart() {
        super.onStart();
        Rect r = new Rect();
        contentView.getWindowVisibleDisplayFrame(r);
        // Before the first layout pass this usually reads 0, which sends the listener into its
        // sizing branch.
        scrollHeight = accesoScroll.getHeight();
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                //r will be populated with the coordinates of your view that area still visible.
                Rect r = new Rect();
                contentView.getWindowVisibleDisplayFrame(r);
                int screenHeight = contentView.getRootView().getHeight();
                int headerHeight = findViewById(R.id.accesoHeader).getHeight();

                // r.bottom is the position above soft keypad or device button.
                // if keypad is shown, the r.bottom is smaller than that before.
                scrollParams = accesoScroll.getLayoutParams();
                // The scroll area is meant to fill the screen below the header, e.g. a 2000 px
                // root with a 200 px header gives 1800.
                int scrollSize = screenHeight - headerHeight;
                keypadHeight = screenHeight - r.bottom;
                // First pass: give the scroll area a fixed height and read it back. While
                // scrollHeight stays 0, each later callback takes this branch again.
                if (scrollHeight == 0 && scrollSize != 0) {
                    scrollParams.height = scrollSize;
                    if (scrollParams.height != 0) {
                        accesoScroll.setLayoutParams(scrollParams);
                        scrollHeight = accesoScroll.getHeight();
                    }
                } else {
                    ViewGroup.LayoutParams params = accesoForm.getLayoutParams();
                    // The keyboard counts as open when it covers more than 15% of the screen, e.g.
                    // 2000 px root, r.bottom 1200, keypadHeight 800 > 300.
                    if (keypadHeight > screenHeight * 0.15) { // 0.15 ratio is perhaps enough to determine keypad height.
                        // keyboard is opened
                        if (softKeyOpen == false) {
                            softKeyOpen = true;
                            params.height = scrollHeight;
                            accesoForm.setLayoutParams(params);
                            // Shrinks the scroll area by only part of the keyboard height, e.g.
                            // 1600 - (int)(800 / 2.5) = 1600 - 320 = 1280.
                            scrollParams.height = scrollHeight - (int) (keypadHeight / 2.5);
                            accesoScroll.setLayoutParams(scrollParams);
                            accesoScroll.invalidate();
                            accesoScroll.requestLayout();
                            contentView.invalidate();
                            contentView.requestLayout();
                        }
                    } else {
                        // Keyboard closed again: both the form and the scroll area go back to the
                        // saved full height.
                        if (softKeyOpen == true) {
                            softKeyOpen = false;
                            params.height = scrollHeight;
                            accesoForm.setLayoutParams(params);
                            scrollParams.height = scrollHeight;
                            accesoScroll.setLayoutParams(scrollParams);
                            accesoScroll.invalidate();
                            accesoScroll.requestLayout();
                            contentView.invalidate();
                            contentView.requestLayout();
                        }
                    }
                }
            }
        });

    }

    /**
     * Runs before the fields are looked up in onCreate, and onCreate carries on after starting the
     * menu. An empty stored token means no session. Otherwise the token is decoded as a JWT and
     * its exp claim is compared with the current time.
     */
    private void validaLogado() {
        if (!AlmacenamientoDatos.getToken(this).equals("")) {
            //redirigimos si está logado
            //obtenemos la expiración del token
            JWT jwt = new JWT(AlmacenamientoDatos.getToken(this));
            //obtenemos la fecha actual
            Date date = new Date();
            //si la fecha actual es superior a la expiración, volvemos a logearnos
            if(jwt.getExpiresAt().before(date)){
                AlmacenamientoDatos.setLoggedout(this);
            }else {
                Intent i = new Intent(this, MenuActivity.class);
                startActivity(i);
            }
        }
    }

    //Métodos para xml
    public void entrar(View v) {
        //realizamos la consulta
        final Servicioapp servicioapp = new Servicioapp(this, this, 1, true);
        // Each field needs at least two characters before the login request is sent. Request code
        // 1 routes the reply to case 1 of result or error.
        if (nombre.getText().length() > 1 && contra.getText().length() > 1) {
            servicioapp.login(nombre.getText().toString(), contra.getText().toString());
        } else {
            //creamos un toast para avisar al usuario
            Toast.makeText(this, "Complete todos los campos", Toast.LENGTH_SHORT).show();
        }

    }

    public void recuperarpass(View v) {
        //Creamos un cuadro de diálogo con un webview
        String resetUrl = ServiceBase.baseUri + "auth/resetting/request";
        // Use 'this' to get Activity context

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Create the web view.
        WebView webView = new WebView(this) {
            // Reporting itself as a text editor lets the soft keyboard connect to the WebView
            // while it sits inside the dialog.
            @Override
            public boolean onCheckIsTextEditor() {
                return true;
            }
        };
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webView.loadUrl(resetUrl);
        //solución al problema de teclado que no aparece
        webView.setFocusable(true);
        webView.requestFocus(View.FOCUS_DOWN);
        // Asks for focus on each press and release so that the form fields can take keyboard
        // input. Returning false leaves the touch for the WebView to handle.
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_UP:
                        if (!v.hasFocus()) {
                            v.requestFocus();
                        }
                        break;
                }
                return false;
            }
        });
        //end keyboard problem solve

        //cuando se pincha sobre un enlace, lo carga en webview
        webView.setWebViewClient(new WebViewClient() {
            // Loads every followed link in this same WebView, so navigation stays inside the
            // dialog.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        builder.setView(webView);
        // Set the dialog button
        builder.setNegativeButton(getString(R.string.cerrar), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        // Create the dialog
        Dialog dialog = builder.create();
        // Display the dialog
        dialog.show();
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.background_light);

    }

    public void registro(View v) {
        Intent i = new Intent(this, Registro1Activity.class);
        startActivity(i);
    }

    /**
     * Empty on purpose: the back button does nothing, so the user cannot leave the login screen
     * this way.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Request codes chain: 1 logs in, 2 fetches the user, 3 registers the push token, and each
     * reply starts the next step.
     */
    @Override
    public void result(String result, int request) {
        switch (request) {
            case 1:
                //Guardamos el token y pedimos los datos del usuario
                try {
                    // The login reply must be JSON with a "token" string. Any failure while
                    // parsing, saving or starting request 2 reports code -1, which the default
                    // branch of error shows as a plain message.
                    JSONObject jsonObject = new JSONObject(result);
                    AlmacenamientoDatos.setLogged(this, jsonObject.getString("token"));
                    Servicioapp servicioapp = new Servicioapp(this, this, 2, true);
                    servicioapp.getUser();

                } catch (Exception e) {
                    //mostramos un mensaje de error
                    error("Se ha producido un error", request, -1);
                }

                break;
            case 2:
                //registramos el token
                try {
                    // Uses the first parsed user. An empty list or a parse failure throws, and the
                    // catch sends the user straight to the menu.
                    usuario = Usuario.parseString(result).get(0);
                    final Servicioapp servicioapp = new Servicioapp(this, this, 3, false);
                    // The push token arrives asynchronously. Only success is listened for; request
                    // 3 is sent from the callback, and the menu opens when that request answers
                    // through result or error.
                    FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                        @Override
                        public void onSuccess(InstanceIdResult instanceIdResult) {
                            String mToken = instanceIdResult.getToken();
                            servicioapp.sendToken(usuario.username, usuario.email, usuario.id, usuario.syndicate, mToken);
                        }
                    });
                } catch (Exception e) {
                    //si falla, vamos al menú
                    Intent i = new Intent(this, MenuActivity.class);
                    startActivity(i);
                }
                break;
            case 3:
                Intent i = new Intent(this, MenuActivity.class);
                startActivity(i);
                break;

        }
    }

    /**
     * Only login failures keep the user on this screen. A failure on request 2 or 3 still opens
     * the menu, because the login token is already stored.
     */
    @Override
    public void error(String errorMessage, int request, Integer codigo) {
        switch (request) {
            case 1:
                //mostramos el mensaje de error
                switch (codigo) {
                    // 401 and 500 map to localized messages; any other code, including the -1 from
                    // result, shows the message passed in.
                    case 401:
                        Toast.makeText(this, getResources().getString(R.string.credencialeserroneas), Toast.LENGTH_SHORT).show();
                        break;
                    case 500:
                        Toast.makeText(this, getResources().getString(R.string.errorgeneral), Toast.LENGTH_SHORT).show();
                        break;
                    default:
                        Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                        break;
                }
                break;
            default:
                Intent i = new Intent(this, MenuActivity.class);
                startActivity(i);

        }

    }
}
