// Stand-in for the mobile ads SDK's full-screen ad: its loads never bring an ad.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {

    public String adUnitId;
    private AdListener adListener;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String id) {
        adUnitId = id;
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // A load goes ahead with no unit id set, whereas the SDK throws IllegalStateException in
        // that case; the request is ignored and only onAdFailedToLoad follows.
        AdRequest.answer(() -> adListener);
    }
}
