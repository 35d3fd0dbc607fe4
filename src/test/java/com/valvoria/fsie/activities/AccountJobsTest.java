/*
 * Exercises the account screens end to end under Robolectric against a server that StandIn starts
 * freshly seeded before each test and stops after it. Results are checked through toasts, dialogs,
 * queued intents, the session kept by AlmacenamientoDatos, and records read back over HTTP by get.
 * Server answers reach the screens only as the main looper runs, so checks after a request wait in
 * StandIn.await. Local validation failures toast at once and are checked directly. Screens are
 * either built fresh or opened from the intent the previous screen queued, through StandIn.next,
 * which also fails the test on the wrong target.
 */
package com.valvoria.fsie.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;

import com.google.firebase.iid.FirebaseInstanceId;
import com.valvoria.fsie.R;
import com.valvoria.fsie.StandIn;
import com.valvoria.fsie.classes.AlmacenamientoDatos;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1-8 of JOBS.md: splash, notification links, login, session, password, registration, menu. */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    /**
     * A fresh, reseeded server per test keeps records made in one test, such as registered user 3,
     * from affecting another.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    @Test
    public void splashMakesTheChannelAndOpensLoginAfterOneSecond() {
        // setup runs create, start and resume, so the channel exists and the splash has posted its
        // delayed start before any idling.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        NotificationManager nm = (NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(nm.getNotificationChannel(str(R.string.default_notification_channel_id)));
        // At 900 ms nothing has been started yet; peek leaves the intent queue untouched so the
        // later next still sees the start.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertNull(shadowOf(main).peekNextStartedActivity());
        // 900 plus 200 is 1100 ms, past the one-second delay, so the start to AccesoActivity has
        // fired.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        StandIn.next(main, AccesoActivity.class);
        // The splash finishes itself, so Back from the login screen does not return to it.
        assertTrue(main.isFinishing());
    }

    @Test
    public void notificationLinkOpensTheNewsOrTheBrowser() {
        // A "novedades/42" link opens the news detail with the trailing id passed as the novedadid
        // extra.
        Intent news = shadowOf(main("novedades/42")).getNextStartedActivity();
        assertEquals(NovedadesDetalleActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("42", news.getStringExtra("novedadid"));
        // An absolute URL instead becomes an ACTION_VIEW intent carrying the same URI, for the
        // browser.
        Intent web = shadowOf(main("http://127.0.0.1/aviso")).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(Uri.parse("http://127.0.0.1/aviso"), web.getData());
    }

    @Test
    public void logInKeepsTheTokenSendsThePushTokenAndOpensTheMenu() throws Exception {
        AccesoActivity acceso = acceso();
        // A one-letter user gets the same toast as empty fields and is rejected before any
        // request.
        type(acceso, "s", "socio123");
        assertEquals("Complete todos los campos", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog()); // no request, so no progress dialog

        // Wrong password goes to the server; the refusal leaves the stored token empty and opens
        // nothing.
        type(acceso, "socio", "mala");
        StandIn.await(() -> str(R.string.credencialeserroneas).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(acceso).peekNextStartedActivity());
        assertEquals("", AlmacenamientoDatos.getToken(acceso));

        // Only after a queued intent appears is the login answer known to have been handled.
        type(acceso, "socio", "socio123");
        StandIn.await(() -> shadowOf(acceso).peekNextStartedActivity() != null);
        StandIn.next(acceso, MenuActivity.class);
        assertTrue(AlmacenamientoDatos.isLogged(acceso));
        // User 1 read with the stored token must hold the Firebase push token and device
        // "android", sent after login.
        JSONObject user = get("api/users/1", AlmacenamientoDatos.getToken(acceso));
        assertEquals(FirebaseInstanceId.getInstance().getInstanceId().getResult().getToken(), user.getString("registrationId"));
        assertEquals("android", user.getString("device"));
    }

    @Test
    public void storedTokenGoesToTheMenuAndAnExpiredOneIsCleared() throws Exception {
        // With a valid stored token, opening AccesoActivity goes straight to the menu without the
        // form.
        StandIn.logIn();
        StandIn.next(acceso(), MenuActivity.class);

        // Segments are Base64url without padding, as JWTs use; the payload's exp, in seconds, lies
        // in the past.
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String expired = b64.encodeToString("{\"typ\":\"JWT\",\"alg\":\"HS256\"}".getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString("{\"sub\":\"1\",\"exp\":1577836800}".getBytes(StandardCharsets.UTF_8)) + ".c2ln";
        // Overwrites the valid session, so the next AccesoActivity finds an expired token, clears
        // it and stays on the form.
        AlmacenamientoDatos.setLogged(Robolectric.buildActivity(Activity.class).get(), expired);
        AccesoActivity acceso = acceso();
        assertNull(shadowOf(acceso).peekNextStartedActivity());
        assertEquals("", AlmacenamientoDatos.getToken(acceso));
        assertFalse(AlmacenamientoDatos.isLogged(acceso));
    }

    @Test
    public void recoverPasswordShowsTheResettingPage() {
        AccesoActivity acceso = acceso();
        acceso.findViewById(R.id.recuperar).performClick();
        // The recover link opens an alert dialog whose view is a WebView; its URL follows
        // ServiceBase.baseUri.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        WebView page = (WebView) shadowOf(dialog).getView();
        assertEquals(StandIn.base + "auth/resetting/request", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void registerStepOneChecksInOrderAndCreatesTheUser() throws Exception {
        Registro1Activity r1 = registro1();
        Spinner sindicatos = r1.findViewById(R.id.spinnersindicato_register);
        // The server's syndicate list loses the entry weighted "0", and a placeholder is prepended
        // at position 0.
        assertEquals(4, sindicatos.getCount()); // placeholder and 3 syndicates; weight "0" dropped
        assertEquals("-Seleccione sindicato", sindicatos.getItemAtPosition(0).toString());
        assertEquals("Sindicato Madrid", sindicatos.getItemAtPosition(1).toString());

        // Each call breaks only one field, so the toast shows the checks run in order: email,
        // username, password length, match, syndicate.
        form1(r1, "nueva@", "nueva", "12345", "12345", 1);
        assertEquals(str(R.string.emailinvalido), ShadowToast.getTextOfLatestToast());
        form1(r1, "nueva@correo.example", "nu eva", "12345", "12345", 1);
        assertEquals(str(R.string.usuarioinvalido), ShadowToast.getTextOfLatestToast());
        // Four characters fail while "12345" passes, so five is the shortest accepted password.
        form1(r1, "nueva@correo.example", "nueva", "1234", "1234", 1);
        assertEquals(str(R.string.contrasenainvalida), ShadowToast.getTextOfLatestToast());
        form1(r1, "nueva@correo.example", "nueva", "12345", "12346", 1);
        assertEquals(str(R.string.contrasenasnocoinciden), ShadowToast.getTextOfLatestToast());
        // Position 0 is the placeholder, which counts as no syndicate chosen.
        form1(r1, "nueva@correo.example", "nueva", "12345", "12345", 0);
        assertEquals(str(R.string.debeseleccionarelsindicato), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(r1).peekNextStartedActivity());

        // Username "socio" belongs to the seeded member, so the server refuses it and no next step
        // opens.
        form1(r1, "otra@correo.example", "socio", "12345", "12345", 1);
        StandIn.await(() -> str(R.string.yaexisteusuario).equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(r1).peekNextStartedActivity());

        form1(r1, "nueva@correo.example", "nueva", "12345", "12345", 1);
        StandIn.await(() -> shadowOf(r1).peekNextStartedActivity() != null);
        // The new user's id is passed to step two in the "id" extra.
        assertEquals("3", shadowOf(r1).peekNextStartedActivity().getStringExtra("id")); // seed has users 1 and 2
        StandIn.next(r1, Registro2Activity.class);
    }

    @Test
    public void registerStepTwoChecksInOrderSavesTheProfileAndTheNewUserLogsIn() throws Exception {
        Registro1Activity r1 = registro1();
        form1(r1, "nueva@correo.example", "nueva", "12345", "12345", 2);
        StandIn.await(() -> shadowOf(r1).peekNextStartedActivity() != null);
        Registro2Activity r2 = StandIn.next(r1, Registro2Activity.class);
        Spinner comunidad = r2.findViewById(R.id.spinnercomunidad);
        Spinner provincia = r2.findViewById(R.id.spinnerprovincia);
        // Waits for the communities to load, four entries counting position 0.
        StandIn.await(() -> comunidad.getCount() == 4);

        // Each call again breaks one field: policy switch, name, surnames, DNI, community, mobile,
        // then birth date.
        form2(r2, false, "Nueva", "Pérez", "00000023T", 2, "600555666");
        assertEquals(str(R.string.debeaceptarpoliticadeprivacidad), ShadowToast.getTextOfLatestToast());
        form2(r2, true, "Nueva2", "Pérez", "00000023T", 2, "600555666");
        assertEquals(str(R.string.nombreinvalido), ShadowToast.getTextOfLatestToast());
        form2(r2, true, "Nueva", "P", "00000023T", 2, "600555666");
        assertEquals(str(R.string.apellidosinvalidos), ShadowToast.getTextOfLatestToast());
        // For 00000023, 23 mod 23 is 0, and the control table starts with T, so only T passes.
        form2(r2, true, "Nueva", "Pérez", "00000023A", 2, "600555666"); // wrong control letter
        assertEquals(str(R.string.dniInvalido), ShadowToast.getTextOfLatestToast());
        form2(r2, true, "Nueva", "Pérez", "00000023T", 0, "600555666");
        assertEquals(str(R.string.debeseleccionarlacomunidad), ShadowToast.getTextOfLatestToast());
        // With community 0 no provinces are loaded.
        assertEquals(0, provincia.getCount());
        form2(r2, true, "Nueva", "Pérez", "00000023T", 2, "móvil");
        assertEquals(str(R.string.faltamobile), ShadowToast.getTextOfLatestToast());
        // Choosing community 2 filled the provinces during form2's idle, even though this attempt
        // failed on the mobile.
        assertEquals(2, provincia.getCount()); // Comunitat Valenciana: Valencia, Alicante
        assertEquals("Valencia", provincia.getItemAtPosition(0).toString());
        form2(r2, true, "Nueva", "Pérez", "00000023T", 2, "600555666");
        assertEquals(str(R.string.faltaFNac), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(r2).peekNextStartedActivity());
        // The privacy link opens the browser; getNextStartedActivity consumes that intent so the
        // later await waits for the real next screen.
        r2.politica(null);
        assertEquals(Intent.ACTION_VIEW, shadowOf(r2).getNextStartedActivity().getAction());

        r2.findViewById(R.id.fechanacimiento).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 2 is March; the field then shows day/month/year
        // unpadded, "5/3/1990".
        picker.updateDate(1990, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        // The picker's listener writes the field only when the looper runs.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("5/3/1990", ((EditText) r2.findViewById(R.id.fechanacimiento)).getText().toString());
        r2.siguiente(null);
        StandIn.await(() -> shadowOf(r2).peekNextStartedActivity() != null);
        // A finished registration returns to login with a toast rather than logging in.
        assertEquals(str(R.string.registrofinalizadologin), ShadowToast.getTextOfLatestToast());
        AccesoActivity acceso = StandIn.next(r2, AccesoActivity.class);

        // The step-one credentials now work for the new account.
        type(acceso, "nueva", "12345");
        StandIn.await(() -> shadowOf(acceso).peekNextStartedActivity() != null);
        StandIn.next(acceso, MenuActivity.class);
        // The first profile visible to the new user's token is the one step two saved.
        JSONObject profile = get("api/user_profiles", AlmacenamientoDatos.getToken(acceso))
                .getJSONArray("hydra:member").getJSONObject(0);
        assertEquals("00000023T", profile.getString("nif"));
        // Province position 0, Valencia, was sent as id 4.
        assertEquals("4", profile.getJSONObject("province").getString("id"));
        // startsWith allows whatever the server adds after the date.
        assertTrue(profile.getString("birthday").startsWith("1990-03-05"));
    }

    @Test
    public void menuButtonsOpenTheirScreensAndLogOutClearsTheSession() throws Exception {
        StandIn.logIn();
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
        // Buttons sit in the first child of the layout root inside the content frame.
        ViewGroup buttons = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
        buttons = (ViewGroup) buttons.getChildAt(0);
        // In the order of res/layout/activity_menu.xml; the last button is atras.
        Class<?>[] screens = {NovedadesListActivity.class, EventosListActivity.class, FormacionListActivity.class,
                CarnetActivity.class, ConveniosMenuActivity.class, NormativaMenuActivity.class,
                CalendarioMenuActivity.class, EleccionesMenuActivity.class, FsieActivity.class, ContactoActivity.class};
        for (int i = 0; i < screens.length; i++) {
            // getNextStartedActivity consumes each intent, so every iteration checks only its own
            // click.
            buttons.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), shadowOf(menu).getNextStartedActivity().getComponent().getClassName());
        }

        // The button after the ten screens asks to close the session; the session stays until
        // confirmed.
        buttons.getChildAt(screens.length).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(str(R.string.cierredesesion), shadowOf(dialog).getTitle().toString());
        assertTrue(AlmacenamientoDatos.isLogged(menu));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The confirm handler's work runs once the looper idles: token cleared and login reopened.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(AlmacenamientoDatos.isLogged(menu));
        assertEquals("", AlmacenamientoDatos.getToken(menu));
        StandIn.next(menu, AccesoActivity.class);
    }

    @Test
    public void loginWithTheServerDownShowsTheTransportMessage() throws Exception {
        StandIn.stop(); // baseUri keeps the stand-in's port, now closed
        AccesoActivity acceso = acceso();
        type(acceso, "socio", "socio123");
        // A refused connection is reported with this transport toast and leaves the session empty.
        StandIn.await(() -> "Error en el servicio E2".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(acceso).peekNextStartedActivity());
        assertFalse(AlmacenamientoDatos.isLogged(acceso));
    }

    @Test
    public void registrationStepsWhoseListFailedAskForTheChoice() throws Exception {
        // Stopped before the screen opens, so the lists these screens load on creation fail.
        StandIn.stop(); // the syndicates and the communities never arrive
        Registro1Activity r1 = Robolectric.buildActivity(Registro1Activity.class).setup().get();
        StandIn.await(() -> "Error en el servicio E2".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) r1.findViewById(R.id.email)).setText("nueva@correo.example");
        ((EditText) r1.findViewById(R.id.nombreusuario)).setText("nueva");
        ((EditText) r1.findViewById(R.id.contra1)).setText("12345");
        ((EditText) r1.findViewById(R.id.contra2)).setText("12345");
        // With no syndicates loaded, otherwise valid fields still stop at the syndicate check.
        r1.siguiente(null);
        assertEquals(str(R.string.debeseleccionarelsindicato), ShadowToast.getTextOfLatestToast());

        // Step two is opened directly with id "3", since step one cannot pass without a syndicate.
        Registro2Activity r2 = StandIn.open(Registro2Activity.class, new Intent().putExtra("id", "3"));
        // Step two reports the failed community load with an alert dialog rather than a toast.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        ((Switch) r2.findViewById(R.id.switchpolitica)).setChecked(true);
        ((EditText) r2.findViewById(R.id.nombre)).setText("Nueva");
        ((EditText) r2.findViewById(R.id.apellidos)).setText("Pérez");
        ((EditText) r2.findViewById(R.id.dni)).setText("00000023T");
        ((EditText) r2.findViewById(R.id.mobile1)).setText("600555666");
        ((EditText) r2.findViewById(R.id.fechanacimiento)).setText("5/3/1990");
        r2.siguiente(null);
        // An empty community list fails like the placeholder choice.
        assertEquals(str(R.string.debeseleccionarlacomunidad), ShadowToast.getTextOfLatestToast());
    }

    private static String str(int id) {
        // Reads the same string resources the screens use, so message changes need no test change.
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private static MainActivity main(String link) {
        // The "link" extra is what MainActivity reads to route a notification tap.
        return StandIn.open(MainActivity.class, new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("link", link));
    }

    private static AccesoActivity acceso() {
        return Robolectric.buildActivity(AccesoActivity.class).setup().get();
    }

    private static void type(AccesoActivity acceso, String user, String password) {
        ((EditText) acceso.findViewById(R.id.usuario)).setText(user);
        ((EditText) acceso.findViewById(R.id.pass)).setText(password);
        acceso.findViewById(R.id.entrar).performClick();
    }

    private static Registro1Activity registro1() throws Exception {
        AccesoActivity acceso = acceso();
        // The click handler is called directly; it ignores the view, so null is passed.
        acceso.registro(null);
        Registro1Activity r1 = StandIn.next(acceso, Registro1Activity.class);
        // Form filling selects syndicate positions, which only exist once the list has loaded.
        StandIn.await(() -> ((Spinner) r1.findViewById(R.id.spinnersindicato_register)).getCount() > 0);
        return r1;
    }

    private static void form1(Registro1Activity r1, String email, String user, String pass1, String pass2, int syndicate) {
        ((EditText) r1.findViewById(R.id.email)).setText(email);
        ((EditText) r1.findViewById(R.id.nombreusuario)).setText(user);
        ((EditText) r1.findViewById(R.id.contra1)).setText(pass1);
        ((EditText) r1.findViewById(R.id.contra2)).setText(pass2);
        ((Spinner) r1.findViewById(R.id.spinnersindicato_register)).setSelection(syndicate);
        r1.siguiente(null);
    }

    private static void form2(Registro2Activity r2, boolean policy, String name, String surname, String dni,
                              int community, String mobile) {
        ((Switch) r2.findViewById(R.id.switchpolitica)).setChecked(policy);
        ((EditText) r2.findViewById(R.id.nombre)).setText(name);
        ((EditText) r2.findViewById(R.id.apellidos)).setText(surname);
        ((EditText) r2.findViewById(R.id.dni)).setText(dni);
        ((Spinner) r2.findViewById(R.id.spinnercomunidad)).setSelection(community);
        shadowOf(Looper.getMainLooper()).idle(); // the community listener fills the provinces
        ((EditText) r2.findViewById(R.id.mobile1)).setText(mobile);
        r2.siguiente(null);
    }

    /** Reads a record from the stand-in with the token the app stored. */
    private static JSONObject get(String path, String token) throws Exception {
        // getInputStream throws on an error status, so a rejected token fails the test.
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.base + path).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + token);
        return new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8));
    }
}
