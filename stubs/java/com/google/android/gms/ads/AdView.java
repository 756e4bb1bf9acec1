// Stand-in for the mobile ads SDK's banner view: an empty frame whose loads never bring an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    private AdListener adListener;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdListener(AdListener listener) {
        adListener = listener;
    }

    public void loadAd(AdRequest request) {
        // The request is ignored and no ad size or unit id is checked, whereas the SDK's AdView
        // throws IllegalStateException when they are unset; onAdFailedToLoad is the only callback
        // that can follow.
        AdRequest.answer(() -> adListener);
    }
}
