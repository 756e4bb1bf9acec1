/*
 * Ties a screen's banner view to the ad's load result. The view is looked up again on each
 * callback, so the activity must contain a view with id banner_ad.
 */
package app.optimizer.core.listeners;

import android.app.Activity;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.ralrario.lspeedoptimizer.R;

/**
 * Shows the screen's banner when an ad has loaded and hides it when none came.
 */
public class BannerAdListener extends AdListener {

    private final Activity activity;

    public BannerAdListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onAdLoaded() {
        activity.findViewById(R.id.banner_ad).setVisibility(View.VISIBLE);
    }

    @Override
    public void onAdFailedToLoad(int errorCode) {
        // GONE rather than INVISIBLE, so the empty banner takes no space in the layout.
        activity.findViewById(R.id.banner_ad).setVisibility(View.GONE);
    }
}
