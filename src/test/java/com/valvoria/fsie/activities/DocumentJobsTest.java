/*
 * Robolectric tests for the screens that list documents and show them as PDF: agreements,
 * regulations, calendars, election documents and the full-screen viewer. Menu screens are checked
 * through clickAll, which clicks every button but back and keeps the intents they start; detail
 * screens are then opened from those intents with StandIn.open. Documents are read from the
 * spinner's adapter, and a shown PDF is recognised by a RemotePDFViewPager as the first child of
 * its container. Empty and failed cases end in an alert dialog whose positive button must finish
 * the screen.
 */
package com.valvoria.fsie.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.StandIn;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import es.voghdev.pdfviewpager.library.RemotePDFViewPager;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 14 to 18: the screens that list documents and show them as PDF. */
@RunWith(RobolectricTestRunner.class)
public class DocumentJobsTest {

    /**
     * Every screen here is opened by a logged-in user, with StandIn started first.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.logIn();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    @Test
    public void agreementsMenuOpensEachTypeAndAcuerdosAsksNormatives() throws Exception {
        ConveniosMenuActivity menu = Robolectric.buildActivity(ConveniosMenuActivity.class).setup().get();
        List<Intent> intents = clickAll(menu, ConveniosDetalleActivity.class);
        // Twelve buttons: eleven agreement types and then the economic agreements.
        assertEquals(12, intents.size());
        for (int i = 0; i < 12; i++) {
            Intent intent = intents.get(i);
            // The first eleven carry agreement_type_1 to agreement_type_11; the twelfth carries
            // normative_category_4 with isAcuerdos true.
            assertEquals(i < 11 ? "agreement_type_" + (i + 1) : "normative_category_4", intent.getStringExtra("convenioid"));
            assertEquals(i == 11, intent.getBooleanExtra("isAcuerdos", false));
        }
        ConveniosDetalleActivity acuerdos = StandIn.open(ConveniosDetalleActivity.class, intents.get(11));
        // The header shows the acuerdoseconomicos string.
        assertEquals(menu.getString(R.string.acuerdoseconomicos), text(acuerdos, R.id.nombreconvenio));
        // The single document comes from normative category 4.
        assertEquals(Arrays.asList("Acuerdo autonómico"), awaitDocuments(acuerdos));
    }

    @Test
    public void agreementsListOnlyPublishedDocumentsAndShowThePdf() throws Exception {
        ConveniosDetalleActivity detail = StandIn.open(ConveniosDetalleActivity.class, new Intent()
                .putExtra("convenioid", "agreement_type_1").putExtra("nombreconvenio", "Concertada").putExtra("isAcuerdos", false));
        // past end date hidden; null and future kept
        assertEquals(Arrays.asList("Convenio 2019", "Tablas salariales 2099"), awaitDocuments(detail));
        // The header counts the documents kept; with one it uses the singular, as "1 publicación:"
        // shows below.
        assertEquals("2 publicaciones:", text(detail, R.id.publicaciones_title));
        // The first document is downloaded into the container, and the lupa opens the same upload
        // full screen.
        assertPdfShownAndOpensFullScreen(detail, "documento.pdf");
    }

    @Test
    public void regulationsMenuOpensEachCategoryWithPublishedDocumentsAndPdf() throws Exception {
        NormativaMenuActivity menu = Robolectric.buildActivity(NormativaMenuActivity.class).setup().get();
        // Eight category buttons, checked by their normativaid in button order.
        List<Intent> intents = clickAll(menu, NormativaDetalleActivity.class);
        List<String> ids = new ArrayList<>();
        for (Intent intent : intents) {
            ids.add(intent.getStringExtra("normativaid"));
        }
        assertEquals(Arrays.asList("normative_category_1", "normative_category_2", "normative_category_3",
                "normative_category_4", "normative_category_5", "normative_category_6", "normative_category_7",
                "normative_category_8"), ids);
        // The second button passes the educacionprivada string as the name, and the detail header
        // shows it.
        assertEquals(menu.getString(R.string.educacionprivada), intents.get(1).getStringExtra("nombrenormativa"));

        NormativaDetalleActivity detail = StandIn.open(NormativaDetalleActivity.class, intents.get(1));
        assertEquals(menu.getString(R.string.educacionprivada), text(detail, R.id.nombrenormativa));
        // "Norma derogada" is past its end date
        assertEquals(Arrays.asList("Estatuto de los trabajadores"), awaitDocuments(detail));
        assertEquals("1 publicación:", text(detail, R.id.publicaciones_title));
        assertPdfShownAndOpensFullScreen(detail, "documento.pdf");
    }

    @Test
    public void documentScreensWithNoDocumentsShowNoDataAndGoBack() throws Exception {
        // These ids have no documents, and the intents carry only the id.
        assertNoDataAndBack(StandIn.open(ConveniosDetalleActivity.class, new Intent().putExtra("convenioid", "agreement_type_4")));
        assertNoDataAndBack(StandIn.open(NormativaDetalleActivity.class, new Intent().putExtra("normativaid", "normative_category_5")));
    }

    @Test
    public void calendarsMenuOpensThePublishedCalendarOfEachCategory() throws Exception {
        CalendarioMenuActivity menu = openCalendars();
        // All three categories answer with the same upload, so every intent must carry this
        // address.
        String upload = StandIn.base + "uploads/calendario.pdf";
        List<Intent> intents = clickAll(menu, CalendarioDetalleActivity.class);
        assertEquals(3, intents.size());
        for (Intent intent : intents) {
            assertEquals(upload, intent.getStringExtra("calendarurl"));
        }
        CalendarioDetalleActivity detail = StandIn.open(CalendarioDetalleActivity.class, intents.get(0));
        // The detail screen shows the calendar in R.id.visorpdf.
        awaitPdf(detail, R.id.visorpdf);
    }

    @Test
    public void calendarPastItsEndDateIsNeverOpened() throws Exception {
        CalendarioMenuActivity menu = openCalendars();
        // The seed has no expired calendar: hand the screen's handler answers of the stand-in's form.
        String old = "{\"id\":8,\"title\":\"Viejo\",\"publishEndDate\":\"01-01-2020\",\"media\":{\"id\":8,\"contentUrl\":\"viejo.pdf\"}}";
        String kept = "{\"id\":9,\"title\":\"Nuevo\",\"publishEndDate\":null,\"media\":{\"id\":9,\"contentUrl\":\"nuevo.pdf\"}}";
        // The answer with id 1 holds one expired and one current calendar; only the current one,
        // nuevo.pdf, is taken for the first button.
        menu.result("{\"hydra:member\":[" + old + "," + kept + "]}", 1);
        // The answer with id 3 holds only an expired calendar, so the third button keeps the
        // address set by the earlier answer.
        menu.result("{\"hydra:member\":[" + old + "]}", 3);
        List<Intent> intents = clickAll(menu, CalendarioDetalleActivity.class);
        assertEquals(StandIn.base + "uploads/nuevo.pdf", intents.get(0).getStringExtra("calendarurl"));
        assertEquals(StandIn.base + "uploads/calendario.pdf", intents.get(2).getStringExtra("calendarurl"));
    }

    @Test
    public void electionGraphicsAndDocumentsListAllDocumentsAndShowThePdf() throws Exception {
        EleccionesMenuActivity menu = Robolectric.buildActivity(EleccionesMenuActivity.class).setup().get();
        // buttons comes from ContentJobsTest, so the back button is dropped here too.
        List<Button> buttons = ContentJobsTest.buttons(menu);
        // After back, the second button opens the graphics and the third the documents.
        buttons.get(1).performClick();
        EleccionesGraficasActivity graficas = StandIn.next(menu, EleccionesGraficasActivity.class);
        assertEquals(Arrays.asList("Gráfica de resultados"), awaitDocuments(graficas));
        assertPdfShownAndOpensFullScreen(graficas, "elecciones.pdf");

        buttons.get(2).performClick();
        EleccionesDocumentosActivity documentos = StandIn.next(menu, EleccionesDocumentosActivity.class);
        assertEquals(Arrays.asList("Guía del delegado", "Calendario electoral"), awaitDocuments(documentos));
        assertPdfShownAndOpensFullScreen(documentos, "elecciones.pdf");

        // The default spinner hands each choice on twice: both downloads must end in one pager.
        ((Spinner) documentos.findViewById(R.id.spinner)).setSelection(1);
        ViewGroup box = documentos.findViewById(R.id.webview);
        // Waits until the container's first child has a first TextView whose text starts with
        // "calendario.pdf".
        StandIn.await(() -> box.getChildCount() > 0 && ((TextView) ((ViewGroup) box.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("calendario.pdf"));
        // A further second gives any repeated download time to add a second pager before the count
        // is checked.
        long settled = System.currentTimeMillis() + 1000;
        StandIn.await(() -> System.currentTimeMillis() > settled);
        assertEquals(1, box.getChildCount());
        // The first document's download, ending after the second was chosen, changes nothing.
        documentos.onSuccess(StandIn.base + "uploads/elecciones.pdf", new File(documentos.getCacheDir(), "elecciones.pdf").getPath());
        assertTrue(((TextView) ((ViewGroup) box.getChildAt(0)).getChildAt(0)).getText().toString().startsWith("calendario.pdf"));
        // The lupa now opens the second document.
        assertPdfShownAndOpensFullScreen(documentos, "calendario.pdf");
    }

    @Test
    public void fullScreenViewerShowsThePdfOrGoesBackOnError() throws Exception {
        VisorPdf shown = StandIn.open(VisorPdf.class, new Intent().putExtra("calendarurl", StandIn.base + "uploads/documento.pdf"));
        awaitPdf(shown, R.id.visorpdf);

        VisorPdf missing = StandIn.open(VisorPdf.class, new Intent().putExtra("calendarurl", StandIn.base + "uploads/no-existe.pdf"));
        // A missing upload gives the errorgeneral dialog, and no pager is added.
        AlertDialog dialog = awaitDialog(missing.getString(R.string.errorgeneral));
        assertEquals(0, ((ViewGroup) missing.findViewById(R.id.visorpdf)).getChildCount());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work the button posted on the main looper, so finishing has happened before it
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(missing.isFinishing());
    }

    // ---- helpers ----

    /** Clicks each menu button (less back) and returns the intents they started, all to screen. */
    private static List<Intent> clickAll(Activity menu, Class<? extends Activity> screen) {
        List<Intent> intents = new ArrayList<>();
        for (Button button : ContentJobsTest.buttons(menu)) {
            button.performClick();
            // Intents are popped in click order, so the list's index matches the button's index
            // after back.
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(screen.getName(), intent.getComponent().getClassName());
            intents.add(intent);
        }
        return intents;
    }

    /** The calendars menu, once the three answers have replaced the built-in addresses. */
    private static CalendarioMenuActivity openCalendars() throws Exception {
        CalendarioMenuActivity menu = Robolectric.buildActivity(CalendarioMenuActivity.class).setup().get();
        // The three address fields are read directly, and each counts only once it starts with
        // StandIn.base, meaning an answer has replaced the built-in one.
        StandIn.await(() -> menu.calendarioeducacionurl.startsWith(StandIn.base)
                && menu.calendariolaboral18url.startsWith(StandIn.base) && menu.calendariolaboral19url.startsWith(StandIn.base));
        return menu;
    }

    /** The titles in the spinner, once the answer has filled it. */
    private static List<String> awaitDocuments(Activity a) throws Exception {
        Spinner spinner = a.findViewById(R.id.spinner);
        // Waits for a non-empty adapter, so it never returns on a screen with no documents; those
        // go through assertNoDataAndBack.
        StandIn.await(() -> spinner.getAdapter() != null && spinner.getAdapter().getCount() > 0);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            out.add(spinner.getAdapter().getItem(i).toString());
        }
        return out;
    }

    /** The first document downloads into the container, and the lupa (visorPDF) opens it in VisorPdf. */
    private static void assertPdfShownAndOpensFullScreen(Activity a, String upload) throws Exception {
        // The document screens show the PDF in R.id.webview, while the viewer screens use
        // R.id.visorpdf.
        awaitPdf(a, R.id.webview);
        View lupa = a.findViewById(R.id.lupa);
        assertEquals(View.VISIBLE, lupa.getVisibility());
        lupa.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(VisorPdf.class.getName(), intent.getComponent().getClassName());
        assertEquals(StandIn.base + "uploads/" + upload, intent.getStringExtra("calendarurl"));
    }

    private static void awaitPdf(Activity a, int container) throws Exception {
        ViewGroup box = a.findViewById(container);
        StandIn.await(() -> box.getChildCount() > 0);
        // Only the first child is checked.
        assertTrue(box.getChildAt(0) instanceof RemotePDFViewPager);
    }

    private static void assertNoDataAndBack(Activity screen) throws Exception {
        // The positive button of the nohaydatos dialog must finish the screen once the main looper
        // has run.
        awaitDialog(screen.getString(R.string.nohaydatos)).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isFinishing());
    }

    private static AlertDialog awaitDialog(String message) throws Exception {
        // isShowing is needed because an older dialog can still be the latest one, and
        // String.valueOf keeps a null message from throwing.
        StandIn.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && message.equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
