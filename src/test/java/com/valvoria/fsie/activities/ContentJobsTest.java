/*
 * Robolectric tests that drive the news, events, courses, advantages and election-result screens
 * against what StandIn serves once logged in. Each test builds a list activity, waits for its
 * adapter, types into the search box to narrow the rows, clicks a row to reach the matching detail
 * activity, and then checks the detail's text views, its web body and the intents its buttons
 * start. The helpers read titles through the adapter's own getView, collect menu buttons by
 * walking the view tree, and pop started intents from the activity shadow in the order they were
 * started. StandIn.start and logIn run before every test, and StandIn.stop runs after it.
 */
package com.valvoria.fsie.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.CalendarContract;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.valvoria.fsie.R;
import com.valvoria.fsie.StandIn;
import com.valvoria.fsie.classes.Utils;
import com.valvoria.fsie.service.Serviceuser;
import com.valvoria.fsie.service.Servicioapp;

import java.time.OffsetDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Jobs 9, 10, 11, 13 and the results of 17: the lists, their search and their detail screens. */
@RunWith(RobolectricTestRunner.class)
public class ContentJobsTest {

    /**
     * Runs before each test, so every screen below is opened by a logged-in user; logIn comes
     * after start.
     */
    @Before
    public void setUp() throws Exception {
        StandIn.start();
        StandIn.logIn();
    }

    /**
     * JUnit runs this even when the test fails, so StandIn is stopped after every test.
     */
    @After
    public void tearDown() {
        StandIn.stop();
    }

    @Test
    public void newsListHidesExpiredFiltersAndOpensDetailWithAttachmentAndShare() throws Exception {
        // setup() drives the activity through create, start and resume, which sends the list
        // request; awaitList then waits until the answer has set an adapter.
        NovedadesListActivity list = Robolectric.buildActivity(NovedadesListActivity.class).setup().get();
        ListView rows = awaitList(list);
        // The expected list is in the adapter's order, so a change in sorting breaks this equality
        // as surely as a missing row.
        assertEquals(Arrays.asList("Firmado el nuevo convenio", "Asamblea de afiliados"), titles(rows));
        // Typing filters at once with no wait, and "Asamblea" matches only the second title.
        type(list, "Asamblea");
        assertEquals(Arrays.asList("Asamblea de afiliados"), titles(rows));
        type(list, "caducado");   // "Aviso caducado" is past its end date
        assertEquals(0, rows.getAdapter().getCount());
        // Clearing the search brings both rows back after a search that left none, which shows the
        // filter runs over the full list each time and not over the rows already narrowed.
        type(list, "");
        assertEquals(Arrays.asList("Firmado el nuevo convenio", "Asamblea de afiliados"), titles(rows));

        // clickRow clicks position 0 and returns the detail activity that was started; that intent
        // carries the item's id as the string "1".
        NovedadesDetalleActivity detail = clickRow(list, rows, 0, NovedadesDetalleActivity.class);
        assertEquals("1", detail.getIntent().getStringExtra("novedadid"));
        awaitTitle(detail, "Firmado el nuevo convenio");
        // assertBody compares against Utils.getHtml of the body, so this checks the wrapped page
        // that is loaded and not the raw HTML alone.
        assertBody(detail, "<p>Texto completo del acuerdo firmado.</p>");
        assertOpensPdf(detail, "documento.pdf");
        // The handler is called directly with a null view; the shared text is the title followed
        // by the raw updatedAt string in parentheses.
        detail.share(null);
        assertShares(detail, "Firmado el nuevo convenio(2019-05-17T10:00:00+02:00)");

        // An end date that can't be read hides nothing, and the rest of the answer still counts.
        list.result("{\"hydra:member\":[" + news(7, "Fecha ilegible", "\"pronto\"") + ","
                + news(8, "Caducada", "\"01-01-2020\"") + "," + news(9, "Vigente", "null") + "]}", 1);
        // A hand-made answer with id 1 replaces the rows: "pronto" can't be read, so item 7 stays;
        // "01-01-2020", given as day-month-year, is past, so item 8 goes; null keeps item 9.
        assertEquals(Arrays.asList("Fecha ilegible", "Vigente"), titles(rows));
    }

    @Test
    public void eventsListAndDetailAddToCalendarAtTheStartTime() throws Exception {
        EventosListActivity list = Robolectric.buildActivity(EventosListActivity.class).setup().get();
        ListView rows = awaitList(list);
        assertEquals(Arrays.asList("Jornada de formación", "Congreso de enseñanza"), titles(rows));
        type(list, "Ponencias");
        assertEquals(Arrays.asList("Congreso de enseñanza"), titles(rows));
        type(list, "pasado");   // "Evento pasado" is past its end date
        assertEquals(0, rows.getAdapter().getCount());
        type(list, "");
        assertEquals(Arrays.asList("Jornada de formación", "Congreso de enseñanza"), titles(rows));

        EventosDetalleActivity detail = clickRow(list, rows, 0, EventosDetalleActivity.class);
        awaitTitle(detail, "Jornada de formación");
        // The date is shown as day/month/year, and the calendar insert below starts on that same
        // day at 10:00 +02:00.
        assertEquals("20/09/2019", text(detail, R.id.fechad));
        // trim lets the shown text carry leading or trailing whitespace.
        assertEquals("Programa de la jornada.", text(detail, R.id.textod).trim());
        // This call must come before assertOpensPdf, because each assertion pops the next started
        // intent; swapping them would read the PDF intent as the calendar one.
        detail.calendario(null);
        // The begin time is compared as epoch milliseconds, so the offset counts: 10:00+02:00 is
        // 08:00 UTC.
        assertInsertsAt(detail, "2019-09-20T10:00:00+02:00");
        assertOpensPdf(detail, "documento.pdf");
        detail.share(null);
        assertShares(detail, "Jornada de formación(2019-09-20T10:00:00+02:00)");
    }

    @Test
    public void coursesDetailShowsPlacePriceOrganizerAndOpensTheLink() throws Exception {
        FormacionListActivity list = Robolectric.buildActivity(FormacionListActivity.class).setup().get();
        ListView rows = awaitList(list);
        assertEquals(Arrays.asList("Curso de inglés B2", "Primeros auxilios en el aula"), titles(rows));
        // "taller" is in neither title, so the second row matches on its other text.
        type(list, "taller");
        assertEquals(Arrays.asList("Primeros auxilios en el aula"), titles(rows));
        type(list, "");

        FormacionDetalleActivity detail = clickRow(list, rows, 0, FormacionDetalleActivity.class);
        awaitTitle(detail, "Curso de inglés B2");
        assertEquals("Online", text(detail, R.id.modalidadd));
        assertEquals("120", text(detail, R.id.preciod));
        assertEquals("Sindicato Aragón", text(detail, R.id.sindicatod));
        // fechad joins start and end dates as "Inicio: <start>, Fin: <end>", each as
        // day/month/year.
        assertEquals("Inicio: 01/10/2019, Fin: 30/06/2020", text(detail, R.id.fechad));
        assertBody(detail, "<p>Temario del curso.</p>");
        detail.calendario(null);
        // The event starts on the course's start day at 16:00 +02:00.
        assertInsertsAt(detail, "2019-10-01T16:00:00+02:00");
        assertOpensPdf(detail, "documento.pdf");
        detail.share(null);
        assertShares(detail, "Curso de inglés B2(2019-10-01T16:00:00+02:00)");
        // inscricpion is called last, so the next intent popped is its link and not one of the
        // three already read above.
        detail.inscricpion(null);
        Intent link = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://cursos.example/ingles-b2", link.getDataString());
    }

    @Test
    public void advantagesMenuOpensEachCategoryListAndDetail() throws Exception {
        VentajasMenuActivity menu = Robolectric.buildActivity(VentajasMenuActivity.class).setup().get();
        List<Button> buttons = buttons(menu);
        // Seven category buttons remain once buttons() has dropped the back button.
        assertEquals(7, buttons.size());
        for (int i = 0; i < buttons.size(); i++) {
            buttons.get(i).performClick();
            // Every click is popped here, so button N (counting from 1) must start the list with
            // ventajatipoid "category_N".
            Intent intent = shadowOf(menu).getNextStartedActivity();
            assertEquals(VentajasListActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("category_" + (i + 1), intent.getStringExtra("ventajatipoid"));
        }
        // The loop has consumed all seven intents, so the screen StandIn.next returns comes from
        // this click on the first category.
        buttons.get(0).performClick();
        VentajasListActivity list = StandIn.next(menu, VentajasListActivity.class);
        ListView rows = awaitList(list);
        // containsAll is used so the order and any other rows of category_1 don't matter, while a
        // row from another category must be absent.
        assertTrue(titles(rows).containsAll(Arrays.asList("Descuento en seguros", "Seguro de hogar")));
        assertTrue(!titles(rows).contains("Ópticas"));
        type(list, "hogar");
        assertEquals(Arrays.asList("Seguro de hogar"), titles(rows));
        type(list, "");

        VentajasDetalleActivity detail = clickRow(list, rows, 0, VentajasDetalleActivity.class);
        awaitTitle(detail, "Descuento en seguros");
        // The detail shows its date as day/month/year.
        assertEquals("17/05/2019", text(detail, R.id.fechad));
        assertBody(detail, "<p>Condiciones del seguro.</p>");
        assertOpensPdf(detail, "documento.pdf");
    }

    @Test
    public void electionResultsListFiltersAndDetailShares() throws Exception {
        EleccionesMenuActivity menu = Robolectric.buildActivity(EleccionesMenuActivity.class).setup().get();
        // Index 0 is the first button after back, which opens the results list.
        buttons(menu).get(0).performClick();
        EleccionesResultadosListActivity list = StandIn.next(menu, EleccionesResultadosListActivity.class);
        ListView rows = awaitList(list);
        assertEquals(Arrays.asList("Resultados en Zaragoza", "Resultados en Valencia"), titles(rows));
        // The lowercase "valencia" still matches "Resultados en Valencia", so the search ignores
        // case.
        type(list, "valencia");
        assertEquals(Arrays.asList("Resultados en Valencia"), titles(rows));

        // After the filter, position 0 is the Valencia row, so clicks act on positions of the
        // filtered adapter.
        EleccionesResultadosDetalleActivity detail = clickRow(list, rows, 0, EleccionesResultadosDetalleActivity.class);
        awaitTitle(detail, "Resultados en Valencia");
        assertEquals("18/05/2019", text(detail, R.id.fechad));
        assertBody(detail, "<p>Actas.</p>");
        detail.share(null);
        // Unlike the other detail screens, this one shares the body HTML and not the title with
        // its date.
        assertShares(detail, "<p>Actas.</p>");
    }

    @Test
    public void searchMatchesTitleOrTextAndNoMatchEmptiesTheList() throws Exception {
        NovedadesListActivity list = Robolectric.buildActivity(NovedadesListActivity.class).setup().get();
        ListView rows = awaitList(list);
        type(list, "convenio");   // title only
        assertEquals(Arrays.asList("Firmado el nuevo convenio"), titles(rows));
        type(list, "convocatoria");   // summary only
        assertEquals(Arrays.asList("Asamblea de afiliados"), titles(rows));
        // A term that matches nothing leaves an adapter with zero rows, not a null adapter.
        type(list, "zzz");
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void detailWithoutMediaHidesTheAttachmentButton() throws Exception {
        // Each screen is opened on item "2" under its own extra name, and each of these items has
        // no media.
        Activity[] screens = {
                open(NovedadesDetalleActivity.class, "novedadid", "Asamblea de afiliados"),
                open(EventosDetalleActivity.class, "eventid", "Congreso de enseñanza"),
                open(FormacionDetalleActivity.class, "formacionid", "Primeros auxilios en el aula"),
                open(VentajasDetalleActivity.class, "ventajaid", "Seguro de hogar")};
        for (Activity screen : screens) {
            // The button must be INVISIBLE, not GONE, and the class name is the failure message,
            // so a failure shows which screen broke.
            assertEquals(screen.getLocalClassName(), View.INVISIBLE, screen.findViewById(R.id.lupa).getVisibility());
        }
    }

    @Test
    public void filteredLookupsSendTheTextEncodedAndGetOnlyMatchingTitles() throws Exception {
        // A plain Activity is enough as the context the Servicioapp requests below take.
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        Map<Integer, List<String>> answers = new HashMap<>();
        // Records each answer under its request id: the titles of hydra:member on success, the raw
        // body when that JSON can't be read, or "error <code>" on failure.
        Serviceuser collect = new Serviceuser() {
            @Override
            public void result(String body, int id) {
                try {
                    List<String> out = new ArrayList<>();
                    JSONArray members = new JSONObject(body).getJSONArray("hydra:member");
                    for (int i = 0; i < members.length(); i++) {
                        out.add(members.getJSONObject(i).getString("title"));
                    }
                    answers.put(id, out);
                } catch (Exception e) {
                    answers.put(id, Arrays.asList(body));
                }
            }

            @Override
            public void error(String body, int id, Integer code) {
                answers.put(id, Arrays.asList("error " + code));
            }
        };
        new Servicioapp(null, screen, 0, false).getNovedadbyID("999"); // a 404 with no one to tell
        // The searches hold spaces and lowercase words, so they reach the server only if the text
        // is encoded.
        new Servicioapp(collect, screen, 1, false).getNovedades("asamblea de");
        new Servicioapp(collect, screen, 2, false).getEventos("de enseñanza");
        new Servicioapp(collect, screen, 3, false).getResultadoElecciones("en valencia");
        // Waits for exactly three answers; the request with id 0 has no listener and so never adds
        // an entry.
        StandIn.await(() -> answers.size() == 3);
        // Each multi-word search returns a single title, for example "asamblea de" only "Asamblea
        // de afiliados".
        assertEquals(Arrays.asList("Asamblea de afiliados"), answers.get(1));
        assertEquals(Arrays.asList("Congreso de enseñanza"), answers.get(2));
        assertEquals(Arrays.asList("Resultados en Valencia"), answers.get(3));

        HashMap<String, String> query = new HashMap<>();
        query.put("title", "Día & noche=#1");
        // With true the result starts with "?" and each pair ends with "&"; values are
        // percent-encoded as UTF-8 with spaces as %20, so "í" becomes %C3%AD, "&" %26, "=" %3D and
        // "#" %23.
        assertEquals("?title=D%C3%ADa%20%26%20noche%3D%231&", new Servicioapp(collect, screen, 4, false).hasmap2urlparams(query, true));
    }

    // ---- helpers ----

    private static String news(int id, String title, String publishEndDate) {
        // Builds one hydra:member item; publishEndDate goes in raw, so callers pass a quoted
        // string or the literal null, and title is not escaped, so it must hold no quote.
        return "{\"id\":" + id + ",\"title\":\"" + title + "\",\"summary\":\"s\",\"updatedAt\":\"2019-05-17T10:00:00+02:00\","
                + "\"publishEndDate\":" + publishEndDate + ",\"media\":null}";
    }

    /** Opens the detail screen of the seeded item with id 2 and waits for its title. */
    private static Activity open(Class<? extends Activity> screen, String extra, String title) throws Exception {
        // Every screen gets the id "2" under the extra name the caller gives.
        Activity a = StandIn.open(screen, new Intent().putExtra(extra, "2"));
        awaitTitle(a, title);
        return a;
    }

    private static ListView awaitList(Activity a) throws Exception {
        // R.id.lista has no adapter until the list answer has arrived, which is what the wait
        // below looks for.
        ListView rows = a.findViewById(R.id.lista);
        StandIn.await(() -> rows.getAdapter() != null);
        return rows;
    }

    private static void awaitTitle(Activity a, String title) throws Exception {
        // Waits only until some title is shown, then compares, so a wrong title fails here instead
        // of timing out.
        StandIn.await(() -> text(a, R.id.nombred).length() > 0);
        assertEquals(title, text(a, R.id.nombred));
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Setting the text sets off the search at once, which is why callers assert right after it
     * with no wait.
     */
    private static void type(Activity a, String text) {
        ((EditText) a.findViewById(R.id.busquedatexto)).setText(text);
    }

    /** The titles the rows show, as the adapter draws them. */
    private static List<String> titles(ListView rows) {
        List<String> out = new ArrayList<>();
        ListAdapter adapter = rows.getAdapter();
        // getView with a null convertView builds a fresh row for each position, so the titles are
        // read as the adapter draws them.
        for (int i = 0; i < adapter.getCount(); i++) {
            out.add(((TextView) adapter.getView(i, null, rows).findViewById(R.id.l_nombre)).getText().toString());
        }
        return out;
    }

    private static <T extends Activity> T clickRow(Activity from, ListView rows, int position, Class<T> next) {
        // The position is passed as the row id too, and a freshly built row view is handed to the
        // item click listener.
        rows.performItemClick(rows.getAdapter().getView(position, null, rows), position, position);
        return StandIn.next(from, next);
    }

    /** The menu's buttons, less the first one (back). */
    static List<Button> buttons(Activity a) {
        List<Button> out = new ArrayList<>();
        collect(a.findViewById(android.R.id.content), out);
        // The first button found in depth-first order is dropped; the returned list is a view
        // backed by out, and it throws when no button was found.
        return out.subList(1, out.size());
    }

    private static void collect(View v, List<Button> out) {
        // Walks the tree depth-first, so buttons come out in layout order and indices follow the
        // order of the menu on screen.
        if (v instanceof Button) {
            out.add((Button) v);
        } else if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static void assertBody(Activity a, String body) {
        WebView web = a.findViewById(R.id.contenido);
        // Only the last loadDataWithBaseURL call on the WebView is compared.
        assertEquals(Utils.getHtml(body), shadowOf(web).getLastLoadDataWithBaseURL().data);
    }

    /** The lupa is shown and its handler (android:onClick="adjunto") opens the upload in VisorPdf. */
    private static void assertOpensPdf(Activity a, String upload) {
        View lupa = a.findViewById(R.id.lupa);
        assertEquals(View.VISIBLE, lupa.getVisibility());
        lupa.performClick();
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(VisorPdf.class.getName(), intent.getComponent().getClassName());
        // The full address, StandIn.base plus "uploads/" and the file name, travels in the extra
        // named calendarurl.
        assertEquals(StandIn.base + "uploads/" + upload, intent.getStringExtra("calendarurl"));
    }

    private static void assertShares(Activity a, String text) {
        // The chooser wraps the ACTION_SEND intent in EXTRA_INTENT, and the text to share sits on
        // that inner intent.
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(text, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    private static void assertInsertsAt(Activity a, String start) {
        Intent intent = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals(CalendarContract.Events.CONTENT_URI, intent.getData());
        // A missing begin time reads as 0 and fails this comparison.
        assertEquals(OffsetDateTime.parse(start).toInstant().toEpochMilli(),
                intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }
}
