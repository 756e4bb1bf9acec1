/*
 * A dialog button handler on the main activity.
 */
package app.optimizer.core.listeners;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import com.ralrario.lspeedoptimizer.activities.MainActivity;

/**
 * Opens the app's store page and remembers that the app was rated.
 */
public class RateClickListener implements DialogInterface.OnClickListener {

    private final MainActivity activity;

    public RateClickListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Saved before the store is opened, so the flag is set even when no app can handle the
        // store link.
        activity.appPrefs.edit().putBoolean("app_rate", true).apply();
        try {
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + activity.getPackageName())));
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }
}
