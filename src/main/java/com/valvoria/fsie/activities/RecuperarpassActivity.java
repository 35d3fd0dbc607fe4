/*
 * Screen that only shows its layout, with no behaviour in code.
 */
package com.valvoria.fsie.activities;

import android.app.Activity;
import android.os.Bundle;

import com.valvoria.fsie.R;

public class RecuperarpassActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recuperarpass);
    }
}
