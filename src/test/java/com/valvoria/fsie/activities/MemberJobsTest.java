/*
 * Robolectric tests for the member card, the info page, the join form, the contact screen and the
 * password-recovery layout. StandIn is started without a login, so each test logs in itself,
 * either as the default non-member user or as "afiliada", which chooses the member or non-member
 * path through the screens. The helpers treat a showing ProgressDialog as a request still running,
 * read the alert dialogs and started intents, load app assets, and fetch records from StandIn's
 * api with the saved token to check what the join form stored.
 */
package com.valvoria.fsie.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.StandIn;
import com.valvoria.fsie.classes.AlmacenamientoDatos;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 12 and 19-22: member card, info page, joining the union, contact, empty screen. */
@RunWith(RobolectricTestRunner.class)
public class MemberJobsTest {

    /**
     * Unlike the other document tests this one does not log in, so the info page and recovery
     * tests run logged out.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.start();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() runs create, start and resume, so the screen's first requests are sent before it
        // returns.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String value) {
        ((EditText) a.findViewById(id)).setText(value);
    }

    /** Waits until every request sent so far has answered (each one shows a progress dialog). */
    private static void settle() throws InterruptedException {
        // Passes when the latest dialog is no ProgressDialog or is hidden, and at once when none
        // was shown; only the latest dialog is checked.
        StandIn.await(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return !(d instanceof ProgressDialog) || !d.isShowing();
        });
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static AlertDialog shownDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // ProgressDialog is an AlertDialog, so it has to be excluded explicitly; null means no
        // alert is showing.
        return d instanceof AlertDialog && !(d instanceof ProgressDialog) && d.isShowing() ? (AlertDialog) d : null;
    }

    private static String started(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // Returns the intent as a string, "null" when nothing was started, so a failing assert
        // shows what happened instead of throwing.
        return i == null || i.getComponent() == null ? String.valueOf(i) : i.getComponent().getClassName();
    }

    private static String asset(String name) throws Exception {
        // Reads the asset as UTF-8 text, the same way the screens get it.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(name)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** What the stand-in holds for the logged-in member (its own records only). */
    private static JSONObject record(Activity a, String collection) throws Exception {
        // Sends a GET to StandIn.base plus "api/" and the collection, carrying the token
        // AlmacenamientoDatos saved at login.
        HttpURLConnection c = (HttpURLConnection) new URL(StandIn.base + "api/" + collection).openConnection();
        c.setRequestProperty("Authorization", "Bearer " + AlmacenamientoDatos.getToken(a));
        String body = new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        // Takes the first member, so it throws when the collection is empty.
        return new JSONObject(body).getJSONArray("hydra:member").getJSONObject(0);
    }

    private static AfiliateActivity loadedForm() throws Exception {
        AfiliateActivity a = open(AfiliateActivity.class);
        // Waits for the form's loading requests so the spinners and fields are filled before the
        // test reads them.
        settle();
        return a;
    }

    private static void select(Spinner s, String shown) {
        for (int i = 0; i < s.getCount(); i++) {
            // Matches the item's toString exactly and throws AssertionError when no item is shown
            // with that text.
            if (s.getItemAtPosition(i).toString().equals(shown)) {
                s.setSelection(i);
                return;
            }
        }
        throw new AssertionError("no " + shown);
    }

    /** Completes the socio's loaded form; the privacy switch stays off unless asked. */
    private static void complete(AfiliateActivity a, boolean privacy) {
        // Fills the fields the tests share; the privacy switch is set last.
        select(a.findViewById(R.id.spinnerprovincia2), "Zaragoza");
        type(a, R.id.poblacion, "Zaragoza");
        type(a, R.id.titular, "Juan García López");
        type(a, R.id.numerodecuenta, "21000418450200051332");
        ((Switch) a.findViewById(R.id.switchpolitica)).setChecked(privacy);
    }

    /** Runs afiliate() and returns the toast it gave, or null when it sent the form. */
    private static String afiliateToast(AfiliateActivity a) {
        // Clears earlier toasts so a toast from a previous call can't be read as this one's.
        ShadowToast.reset();
        a.afiliate(null);
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- job 12: member card ----

    @Test
    public void carnetShowsCardAndOffersJoiningToNonMember() throws Exception {
        // The default login is a non-member, which is why the card offers joining.
        StandIn.logIn();
        CarnetActivity a = open(CarnetActivity.class);
        StandIn.await(() -> !text(a, R.id.nombre).isEmpty());
        assertEquals("Juan García López", text(a, R.id.nombre));
        assertEquals("12345678Z", text(a, R.id.dni));
        assertEquals("Aragón", text(a, R.id.comunidad));
        // A non-member's number field shows the noafiliado string.
        assertEquals(a.getString(R.string.noafiliado), text(a, R.id.nafiliado));
        // The offer dialog appears on its own when the card loads.
        AlertDialog offer = shownDialog();
        assertNotNull(offer);
        assertEquals(a.getString(R.string.deseaafiliarse), shadowOf(offer).getMessage().toString());
        offer.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Accepting the offer opens the join form.
        assertEquals(AfiliateActivity.class.getName(), started(a));
        // ventajas opens the advantages menu.
        a.ventajas(null);
        assertEquals(VentajasMenuActivity.class.getName(), started(a));
    }

    @Test
    public void carnetOfMemberShowsAffiliateNumberWithoutOffer() throws Exception {
        StandIn.logIn("afiliada", "afiliada123");
        CarnetActivity a = open(CarnetActivity.class);
        StandIn.await(() -> !text(a, R.id.nafiliado).isEmpty());
        // A member's card shows the affiliate number.
        assertEquals("1000", text(a, R.id.nafiliado));
        assertEquals("Ana Martí Soler", text(a, R.id.nombre));
        // A member gets no offer to join.
        assertEquals(null, shownDialog());
    }

    // ---- job 19: info page ----

    @Test
    public void fsieShowsInfoPageAndOpensJoining() {
        FsieActivity a = open(FsieActivity.class);
        // The info page is loaded from the app's assets into the WebView.
        assertEquals("file:///android_asset/fsie.html",
                shadowOf((WebView) a.findViewById(R.id.textoinformacion)).getLastLoadedUrl());
        a.afiliate(null);
        assertEquals(AfiliateActivity.class.getName(), started(a));
    }

    // ---- job 20: join the union ----

    @Test
    public void afiliateLoadsFormSavesChainAndCardShowsNewNumber() throws Exception {
        StandIn.logIn();
        AfiliateActivity a = loadedForm();
        Spinner union = a.findViewById(R.id.spinnersindicato);
        assertEquals(4, union.getCount()); // placeholder + 3 (weight "0" dropped)
        // The province spinner holds eight entries.
        assertEquals(8, ((Spinner) a.findViewById(R.id.spinnerprovincia2)).getCount());
        assertEquals("Juan", text(a, R.id.nombre));
        assertEquals("García López", text(a, R.id.apellidos));
        assertEquals("Calle Alfonso I 10", text(a, R.id.domicilio));
        assertEquals("50003", text(a, R.id.codigopostal));
        assertEquals("Zaragoza", text(a, R.id.poblacion));
        assertEquals("600111222", text(a, R.id.telefono2));
        assertEquals("socio@correo.example", text(a, R.id.email));
        assertEquals("17/05/1980", text(a, R.id.fechanacimiento));
        assertEquals("12345678Z", text(a, R.id.nif));
        // The SEPA text is sepa.html from the assets, rendered through Html.fromHtml.
        assertEquals(Html.fromHtml(asset("sepa.html")).toString(), text(a, R.id.texosepa));

        complete(a, true);
        // The 20 typed digits are shown grouped as 4, 4, 2 and 10.
        assertEquals("2100 0418 45 0200051332", text(a, R.id.numerodecuenta));
        type(a, R.id.nombredelcentro, "CEIP Goya");
        type(a, R.id.poblacioncentro, "Huesca");
        type(a, R.id.categoriaprofesional, "Maestro");
        ((Switch) a.findViewById(R.id.trabajadorenparo)).setChecked(true);
        // Switching the unemployed flag on hides the centre name (GONE) after it was typed.
        assertEquals(View.GONE, a.findViewById(R.id.nombredelcentro).getVisibility());
        // null means no toast, so the form passed every check and was sent.
        assertEquals(null, afiliateToast(a));
        // The screen finishes once the save is done.
        StandIn.await(a::isFinishing);

        // The bank record keeps the account as an IBAN that ends with the 20 typed digits.
        assertEquals("ES9121000418450200051332", record(a, "user_banks").getString("iban"));
        AfiliateActivity again = loadedForm(); // the saved job data comes back into the form
        // The unemployed flag comes back on, though the centre name stays hidden.
        assertTrue(((Switch) again.findViewById(R.id.trabajadorenparo)).isChecked());
        assertEquals("Huesca", text(again, R.id.poblacioncentro));
        assertEquals("Maestro", text(again, R.id.categoriaprofesional));

        CarnetActivity card = open(CarnetActivity.class);
        StandIn.await(() -> !text(card, R.id.nafiliado).isEmpty());
        // After joining, the card shows an affiliate number and no longer offers joining.
        assertEquals("1001", text(card, R.id.nafiliado));
        assertEquals(null, shownDialog());
    }

    @Test
    public void afiliateLegalNoticeAndBirthDatePicker() throws Exception {
        StandIn.logIn();
        AfiliateActivity a = loadedForm();
        a.avisolegal(null);
        AlertDialog notice = shownDialog();
        assertEquals(a.getString(R.string.avisolegal), shadowOf(notice).getTitle().toString());
        // The legal notice shows the raw text of avisolegal.html, with no HTML rendering.
        assertEquals(asset("avisolegal.html"), shadowOf(notice).getMessage().toString());
        notice.dismiss();

        a.desplegardatepicker(null);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The picker opens on the birth year loaded into the form.
        assertEquals(1980, picker.getDatePicker().getYear()); // opens on the loaded birthday
        // updateDate's month is counted from 0, so 2 is March.
        picker.updateDate(1990, 2, 5);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle();
        // The picked date is shown as day/month/year without padding, 5/3/1990, unlike the loaded
        // 17/05/1980.
        assertEquals("5/3/1990", text(a, R.id.fechanacimiento));
    }

    // ---- rules of job 20 ----

    @Test
    public void afiliatePhoneChecks() throws Exception {
        StandIn.logIn();
        AfiliateActivity a = loadedForm();
        complete(a, false);
        String missing = a.getString(R.string.faltancampos);
        String privacy = a.getString(R.string.debeaceptarpoliticadeprivacidad);
        // {tel1, tel2, toast}: a complete form stops only at the privacy switch (checked last)
        String[][] cases = {
                {"", "", missing},                      // both empty
                {"12", "", missing},                    // neither valid
                {"12", "600111222", missing},           // tel2 valid, tel1 given and invalid
                {"600111222", "12", missing},           // tel1 valid, tel2 given and invalid
                {"", "600111222", privacy},             // one valid, the other empty
                {"976000002", "600111222", privacy}};   // both valid
        for (String[] c : cases) {
            type(a, R.id.telefono1, c[0]);
            type(a, R.id.telefono2, c[1]);
            // The message names both phones, so a failing case shows which pair broke.
            assertEquals(c[0] + "/" + c[1], c[2], afiliateToast(a));
        }
    }

    @Test
    public void afiliateAccountLengthAndPlaceholdersOfNonMember() throws Exception {
        StandIn.logIn();
        AfiliateActivity a = loadedForm();
        complete(a, false);
        String missing = a.getString(R.string.faltancampos);
        Spinner union = a.findViewById(R.id.spinnersindicato);
        Spinner province = a.findViewById(R.id.spinnerprovincia2);
        assertEquals(2, union.getSelectedItemPosition()); // syndicate 2 at index 1, + placeholder
        assertEquals("Sindicato Aragón", union.getSelectedItem().toString());
        assertEquals(View.VISIBLE, union.getVisibility());

        type(a, R.id.numerodecuenta, "21000418450200051"); // 17 digits: "2100 0418 45 0200051", 20 chars
        assertEquals(missing, afiliateToast(a));
        type(a, R.id.numerodecuenta, "21000418450200051332");
        type(a, R.id.fechanacimiento, ""); // no birthday picked: today is not saved in its place
        assertEquals(missing, afiliateToast(a));
        type(a, R.id.fechanacimiento, "17/05/1980");
        // The union placeholder at index 0 is rejected with the same message.
        union.setSelection(0);
        assertEquals(missing, afiliateToast(a));
        union.setSelection(2);
        // The union is set back to a real choice, so only the province placeholder is rejected
        // here.
        province.setSelection(0);
        assertEquals(missing, afiliateToast(a));
    }

    @Test
    public void afiliateOfMemberLoadsJobAndBankAndHidesUnion() throws Exception {
        StandIn.logIn("afiliada", "afiliada123");
        AfiliateActivity a = loadedForm();
        // A member's union spinner and its title are hidden.
        assertEquals(View.GONE, a.findViewById(R.id.spinnersindicato).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.titulosindicato).getVisibility());
        // job data of the seed (read from "location" of the UserProfessional record)
        assertEquals("Colegio San José", text(a, R.id.nombredelcentro));
        assertEquals("Valencia", text(a, R.id.poblacioncentro));
        assertEquals("Profesora", text(a, R.id.categoriaprofesional));
        assertFalse(((Switch) a.findViewById(R.id.trabajadorenparo)).isChecked());
        assertEquals(View.VISIBLE, a.findViewById(R.id.nombredelcentro).getVisibility());
        // The loaded account is shown with the same grouping as a typed one.
        assertEquals("2100 0418 45 0200051332", text(a, R.id.numerodecuenta));
        assertEquals("Ana Martí Soler", text(a, R.id.titular));
    }

    // ---- job 21: contact ----

    private static ContactoActivity loadedContact() throws Exception {
        ContactoActivity a = open(ContactoActivity.class);
        // Waits for the prefilled name, and idle then runs what is still posted on the main looper
        // before the spinners are read.
        StandIn.await(() -> !text(a, R.id.contactonombre).isEmpty());
        idle();
        return a;
    }

    @Test
    public void contactPrefillsSendsQueryAndOpensOfficeIntents() throws Exception {
        StandIn.logIn("afiliada", "afiliada123");
        ContactoActivity a = loadedContact();
        Spinner offices = a.findViewById(R.id.spinnersindicato);
        assertEquals(4, offices.getCount()); // placeholder + 3 (weight "0" dropped)
        // The member's office is preselected at index 3, while the non-member gets index 2 in the
        // next test.
        assertEquals(3, offices.getSelectedItemPosition());
        assertEquals("Ana Martí Soler", text(a, R.id.contactonombre));
        assertEquals("afiliada@correo.example", text(a, R.id.email));
        assertEquals("963111222", text(a, R.id.telefono));

        a.findViewById(R.id.emailsindicato).performClick();
        // The email button opens a chooser around an ACTION_SENDTO mailto intent to the office's
        // address.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        assertEquals("valencia@sindicato.example", mail.getData().getSchemeSpecificPart());

        a.findViewById(R.id.telefonosindicato).performClick();
        // Without CALL_PHONE the first click asks for the permission and does not call.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(a).getNextStartedActivity().getAction());
        assertEquals(Manifest.permission.CALL_PHONE, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.CALL_PHONE);
        a.findViewById(R.id.telefonosindicato).performClick();
        // Once the permission is granted, the second click places an ACTION_CALL to the office's
        // number.
        Intent call = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:963000003", call.getData().toString());

        a.findViewById(R.id.direccionsindicato).performClick();
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The address opens a geo URI centred on the office's latitude and longitude.
        assertTrue(map.getData().toString(), map.getData().toString().startsWith("geo:0,0?q=39.4699,-0.3763"));

        type(a, R.id.consulta, "¿Cuándo es la próxima asamblea?");
        a.enviar(null);
        // Sending shows a confirmation alert once the request answers.
        StandIn.await(() -> shownDialog() != null);
        assertEquals("Consulta enviada correctamente", shadowOf(shownDialog()).getMessage().toString());
    }

    @Test
    public void contactChecksOfficeAndFieldLengths() throws Exception {
        StandIn.logIn();
        ContactoActivity a = loadedContact();
        assertEquals(2, ((Spinner) a.findViewById(R.id.spinnersindicato)).getSelectedItemPosition());
        type(a, R.id.telefono, "976000002");
        type(a, R.id.consulta, "hola"); // 4 characters
        a.enviar(null);
        // A query this short is rejected with faltancampos, as a missing field is.
        assertEquals(a.getString(R.string.faltancampos), ShadowToast.getTextOfLatestToast());
        type(a, R.id.consulta, "hola, una duda");
        ((Spinner) a.findViewById(R.id.spinnersindicato)).setSelection(0);
        a.enviar(null);
        // The office placeholder has its own message, and it is given as a literal text.
        assertEquals("Seleccione el sindicato", ShadowToast.getTextOfLatestToast());
        // Neither rejected send shows a dialog.
        assertEquals(null, shownDialog());
    }

    // ---- job 22 ----

    @Test
    public void recuperarpassShowsItsLayout() {
        RecuperarpassActivity a = open(RecuperarpassActivity.class);
        // The first child of the layout's root is the title TextView, checked with no login.
        ViewGroup root = (ViewGroup) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals("Recuperar contraseña", ((TextView) root.getChildAt(0)).getText().toString());
    }
}
