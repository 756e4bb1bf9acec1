/*
 * Starts a banner request for the main screen as a Runnable, so it can be posted or run later.
 */
package app.optimizer.core.listeners;

import com.google.android.gms.ads.AdRequest;
import com.ralrario.lspeedoptimizer.activities.MainActivity;

/**
 * Loads the main screen's banner.
 */
public class BannerAdLoader implements Runnable {

    private final MainActivity activity;

    public BannerAdLoader(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // Uses the activity's public bannerAd field, which must already be set when this runs.
        activity.bannerAd.loadAd(new AdRequest.Builder().build());
    }
}
