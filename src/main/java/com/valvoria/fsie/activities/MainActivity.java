/*
 * Splash screen that sets up the notification channel and then routes the user. A launch carrying
 * a "link" extra goes straight to that link. Any other launch waits SPLASH_DISPLAY_LENGTH and then
 * replaces itself with AccesoActivity. When the user comes back to this activity, onRestart waits
 * again and goes on to AccesoActivity.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import com.valvoria.fsie.R;

public class MainActivity extends Activity {

    /**
     * Delay in milliseconds before the login screen opens.
     */
    private final int SPLASH_DISPLAY_LENGTH = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Notification channels exist only from API 26 (O). Creating one again with the same id
        // does not add a second channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager =(NotificationManager) getSystemService( Context.NOTIFICATION_SERVICE );
            CharSequence name = "FSIE";
            NotificationChannel mChannel = new NotificationChannel(getString(R.string.default_notification_channel_id),name, NotificationManager.IMPORTANCE_DEFAULT);
            mChannel.setLightColor(Color.GREEN);
            mChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            notificationManager.createNotificationChannel(mChannel);
        }

        // When a link is present, no timer is set and this activity is not finished, so it stays
        // under the opened screen.
        if(getIntent().hasExtra("link")){
            String link=getIntent().getStringExtra("link");
            pushSorter(link);
        } else {
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    Intent mainIntent = new Intent(MainActivity.this, AccesoActivity.class);
                    MainActivity.this.startActivity(mainIntent);
                    // Finishing removes the splash, so Back from AccesoActivity does not return
                    // here.
                    finish();
                }
            }, SPLASH_DISPLAY_LENGTH);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Covers returning to the splash after a link was opened. The same delay then applies
        // before AccesoActivity.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                Intent mainIntent = new Intent(MainActivity.this, AccesoActivity.class);
                MainActivity.this.startActivity(mainIntent);
                finish();
            }
        }, SPLASH_DISPLAY_LENGTH);
    }

    /**
     * A link starting with "http" opens through ACTION_VIEW. Any other link is treated as a path
     * whose last segment is a news id. For example, "a/b/42" gives "42", and "a/b/42/" also gives
     * "42", because split drops trailing empty strings.
     */
    private void pushSorter(String link){
        Intent i;
        if(link.startsWith("http")){
            i= new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        } else {
            String[] linkarray=link.split("/");
            i= new Intent(this, NovedadesDetalleActivity.class);
            i.putExtra("novedadid",linkarray[linkarray.length-1]);
        }
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
