/*
 * Runs the app under Robolectric and prints the visible text of the first real screen, for a
 * manual look rather than an assertion. start points the app's static base URLs at the local
 * server before any activity is built, so every request the screens make goes there. It builds
 * MainActivity and advances the main looper one second so the splash's delayed start fires. It
 * then builds whatever activity was started, passing it that intent, and print walks its view tree
 * depth first.
 */
package com.valvoria.fsie;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valvoria.fsie.activities.MainActivity;
import com.valvoria.fsie.classes.Documento;
import com.valvoria.fsie.service.ServiceBase;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric against the API stand-in on 127.0.0.1:api.port (README):
 * MainActivity, the launcher, then the screen its splash opens, whose texts are printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        String base = "http://127.0.0.1:" + System.getProperty("api.port", "8089") + "/";
        ServiceBase.baseUri = base;
        Documento.URLBASEDOCSSINVISOR = base + "uploads/";
        Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Robolectric's paused looper runs nothing on its own; one simulated second covers the
        // splash's delay, which the account test shows fires between 900 and 1100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent next = shadowOf(activity).getNextStartedActivity();
        // Null when nothing was started within that second; MainActivity's own views are printed
        // instead.
        if (next != null) {
            Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
            // The intent is passed on so the screen sees its extras, as on a device.
            activity = Robolectric.buildActivity(screen, next).setup().get();
        }
        System.out.println("Activity: " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView());
    }

    private static void print(View view) {
        // isShown also requires every ancestor to be visible, and buttons and edit fields are
        // TextView subclasses, so their text prints too.
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
