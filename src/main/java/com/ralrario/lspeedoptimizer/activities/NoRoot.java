/*
 * Shows a themed screen with a banner ad and double-press back handling.
 */
package com.ralrario.lspeedoptimizer.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.ralrario.lspeedoptimizer.R;

import d.b.b.a.d.n.Utils;
import app.optimizer.core.listeners.NoRootAdListener;

public class NoRoot extends AppCompatActivity {

    public boolean backPressedOnce;
    public boolean exitConfirmed;
    public SharedPreferences appPrefs;
    public AdView bannerAd;

    /**
     * When exitConfirmed is true the first press leaves and clears the flag. Otherwise the first
     * press only shows a toast and sets backPressedOnce for 2000 ms, and a second press inside
     * that window leaves.
     */
    @Override
    public void onBackPressed() {
        if (exitConfirmed) {
            super.onBackPressed();
            exitConfirmed = false;
        } else {
            if (backPressedOnce) {
                super.onBackPressed();
            } else {
                backPressedOnce = true;
                Toast.makeText(this, getString(R.string.double_back_pressed), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        backPressedOnce = false;
                    }
                }, 2000);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        appPrefs = getSharedPreferences("app_preferences", MODE_PRIVATE);
        // The theme is applied before setContentView so the layout inflates with it.
        Utils.applyTheme(this, appPrefs);
        setContentView(R.layout.activity_no_root);

        MobileAds.initialize(getApplicationContext(), getString(R.string.app_id));
        bannerAd = findViewById(R.id.banner_ad);
        bannerAd.loadAd(new AdRequest.Builder().build());
        // The listener is attached after the first load request has already been sent.
        bannerAd.setAdListener(new NoRootAdListener(this));

        Utils.applyTheme(this, appPrefs);

    }
}
