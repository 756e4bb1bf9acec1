/*
 * Picks the first real screen by asking the shell for its user id, and forwards any extras to that
 * screen.
 */
package com.ralrario.lspeedoptimizer.activities;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import app.device.settings.DeviceTuner;

/**
 * The launcher screen: opens MainActivity when the root shell answers as root, NoRoot otherwise.
 * The intent's extras (a shortcut's "fragment") are handed on.
 */
public class SplashScreenActivity extends AppCompatActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // runShell answers "" when root is refused, as the tests show, so only an exact "0" opens
        // MainActivity.
        boolean rooted = new DeviceTuner().runShell("id -u", false, true).equals("0");
        Intent next = new Intent(this, rooted ? MainActivity.class : NoRoot.class);
        // getExtras is null when the intent carries none, so the copy is skipped.
        if (getIntent().getExtras() != null) {
            next.putExtras(getIntent().getExtras());
        }
        startActivity(next);
        finish();
    }
}
