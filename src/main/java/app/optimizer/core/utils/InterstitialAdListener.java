/*
 * Logs a failed interstitial load with its error code under this class's tag; every other ad event
 * keeps AdListener's default handling.
 */
package app.optimizer.core.utils;

import android.util.Log;

import com.google.android.gms.ads.AdListener;

/**
 * Notes when no full-screen ad came; the app goes on without one.
 */
public class InterstitialAdListener extends AdListener {

    @Override
    public void onAdFailedToLoad(int errorCode) {
        Log.d("InterstitialAdListener", "No interstitial ad: " + errorCode);
    }
}
