/*
 * Opens every activity the manifest declares under the app's own package in Robolectric, against
 * the local StandIn server, which is started and logged into before each test and stopped after
 * it. Detail screens get the extras their calling screens would pass, looked up by simple class
 * name; every other screen gets none. Each screen must end with at least one view in its content
 * frame. At least 30 screens must be built, so the test cannot pass by skipping them all.
 */
package com.valvoria.fsie.activities;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.view.ViewGroup;

import com.valvoria.fsie.StandIn;

import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Every screen of the manifest opens with its layout (no missing view, string or asset). */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    @Before
    public void setUp() throws Exception {
        StandIn.start(); // the app talks to 127.0.0.1 only
        StandIn.logIn();
    }

    @After
    public void tearDown() {
        StandIn.stop();
    }

    @Test
    public void everyDeclaredActivityOpensWithItsLayout() throws Exception {
        // StandIn.base is joined directly to the path, so it must end with a slash;
        // CalendarioDetalleActivity and VisorPdf both download this same file.
        String pdf = StandIn.base + "uploads/documento.pdf";
        // The extras each detail screen is opened with by the screen before it.
        Map<String, String[]> extras = Map.ofEntries(
                Map.entry("NovedadesDetalleActivity", new String[]{"novedadid", "1"}),
                Map.entry("EventosDetalleActivity", new String[]{"eventid", "1"}),
                Map.entry("FormacionDetalleActivity", new String[]{"formacionid", "1"}),
                Map.entry("VentajasListActivity", new String[]{"ventajatipoid", "category_1"}),
                Map.entry("VentajasDetalleActivity", new String[]{"ventajaid", "1"}),
                Map.entry("ConveniosDetalleActivity", new String[]{"convenioid", "agreement_type_1", "nombreconvenio", "Convenios"}),
                Map.entry("NormativaDetalleActivity", new String[]{"normativaid", "normative_category_1", "nombrenormativa", "Normativa"}),
                Map.entry("EleccionesResultadosDetalleActivity", new String[]{"resultadoid", "1"}),
                Map.entry("CalendarioDetalleActivity", new String[]{"calendarurl", pdf}),
                Map.entry("VisorPdf", new String[]{"calendarurl", pdf}),
                Map.entry("Registro2Activity", new String[]{"id", "1"}));
        // Lists the activities from the merged manifest that Robolectric loaded, in declaration
        // order.
        Context context = RuntimeEnvironment.getApplication();
        ActivityInfo[] activities = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES).activities;
        int built = 0;
        for (ActivityInfo info : activities) {
            // The trailing dot keeps out names that only share the package prefix.
            if (!info.name.startsWith(context.getPackageName() + ".")) {
                continue; // android.app.Activity, registered by StandIn.logIn()
            }
            Intent intent = new Intent().setClassName(context, info.name);
            // The key is the simple name, e.g. "x.y.VisorPdf" gives "VisorPdf". Values are flat
            // key/value pairs, so an odd-length array would overrun at pairs[i + 1].
            String[] pairs = extras.getOrDefault(info.name.substring(info.name.lastIndexOf('.') + 1), new String[0]);
            for (int i = 0; i < pairs.length; i += 2) {
                intent.putExtra(pairs[i], pairs[i + 1]);
            }
            @SuppressWarnings("unchecked")
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(info.name);
            // setup() runs create, start, postCreate, resume and visible in order, so a missing
            // view, string or asset throws here and fails the test with its stack.
            Activity a = Robolectric.buildActivity(screen, intent).setup().get();
            ViewGroup content = a.findViewById(android.R.id.content);
            // The class name is the failure message, so a blank screen is named.
            assertTrue(info.name, content.getChildCount() > 0);
            built++;
        }
        assertTrue(built >= 30);
    }
}
