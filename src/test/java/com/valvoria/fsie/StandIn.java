package com.valvoria.fsie;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.valvoria.fsie.classes.AlmacenamientoDatos;
import com.valvoria.fsie.classes.Documento;
import com.valvoria.fsie.service.ServiceBase;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import apistub.ApiServer;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The shared test plumbing: the API stand-in on a free port with the app pointed at it, waiting
 * for the AsyncTask answers, and a logged-in member.
 */
public final class StandIn {

    public static ApiServer server;
    public static String base;

    private StandIn() {
    }

    /** A fresh stand-in, seeded anew, with the app pointed at it. */
    public static void start() throws Exception {
        server = ApiServer.start(0, Paths.get("stubs/server"));
        base = "http://127.0.0.1:" + server.port() + "/";
        ServiceBase.baseUri = base;
        Documento.URLBASEDOCSSINVISOR = base + "uploads/";
    }

    public static void stop() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as the answers of the requests arrive. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("no answer in time");
            }
            Thread.sleep(20);
        }
    }

    /** Logs the seeded member in by storing a token from the stand-in, as the login job does. */
    public static void logIn(String user, String password) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(base + "auth/login_check").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(new JSONObject().put("username", user).put("password", password).toString().getBytes(StandardCharsets.UTF_8));
        }
        String token = new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("token");
        AlmacenamientoDatos.setLogged(Robolectric.buildActivity(Activity.class).get(), token);
    }

    public static void logIn() throws Exception {
        logIn("socio", "socio123");
    }

    /** Opens the screen that the activity started last, as Android would. */
    public static <T extends Activity> T next(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !expected.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + expected.getSimpleName() + " to open, got " + intent);
        }
        return open(expected, intent);
    }

    public static <T extends Activity> T open(Class<T> screen, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        return controller.setup().get();
    }
}
