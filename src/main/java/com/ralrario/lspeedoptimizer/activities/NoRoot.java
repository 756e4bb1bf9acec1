package com.ralrario.lspeedoptimizer.activities;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import c.b.k.n;
import c.b.k.x;

import com.google.android.gms.ads.AdView;
import com.ralrario.lspeedoptimizer.R;

import d.b.b.a.d.n.d_2;
import app.optimizer.core.listeners.NoRootAdListener;

/**
 * Shows activity_no_root with a banner ad.
 */
public class NoRoot extends n {

    public boolean backPressedOnce;
    public boolean exitConfirmed;
    public SharedPreferences appPrefs;
    public AdView bannerAd;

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
        d_2.a(this, appPrefs);
        setContentView(R.layout.activity_no_root);

        x.b(getApplicationContext(), getString(R.string.app_id));
        bannerAd = findViewById(R.id.banner_ad);
        bannerAd.a(new d.b.b.a.a.d_2.a_2().a());
        bannerAd.setAdListener(new NoRootAdListener(this));

        d_2.a(this, appPrefs);

    }
}
