/*
 * Static members shared by every activity. The interstitial ad and the debug flag are process-wide
 * fields, while the theme and shell helpers take what they act on as arguments.
 */
package d.b.b.a.d.n;

import android.app.Activity;
import android.content.SharedPreferences;

import com.google.android.gms.ads.InterstitialAd;
import com.ralrario.lspeedoptimizer.R;

import app.shared.common.root.shell.provider.ShellProvider;

/**
 * The app's helper for what every screen shares: the interstitial ad, the shell's debug logging,
 * the stored theme and closing the shared shells.
 */
public class Utils {

    public static InterstitialAd interstitialAd;
    /** While true, every shell command is written to the Android log. */
    public static boolean debug;

    public static void setDebug(boolean enabled) {
        debug = enabled;
    }

    /** Applies the theme stored under "theme" in the given preferences; "dark" is the default. */
    public static void applyTheme(Activity activity, SharedPreferences preferences) {
        // Any other stored value, misspelt ones included, falls to the dark theme. setTheme only
        // takes effect when called before the activity's views are made.
        switch (preferences.getString("theme", "dark")) {
            case "light":
                activity.setTheme(R.style.AppTheme_Light_NoActionBar);
                break;
            case "amoled":
                activity.setTheme(R.style.AppTheme_Amoled_NoActionBar);
                break;
            default:
                activity.setTheme(R.style.AppTheme_Dark_NoActionBar);
                break;
        }
    }

    /** Closes the shared root shell (true) or the shared plain shell (false). */
    public static void closeSharedShell(boolean root) {
        // closeShell ignores null, so a shell never opened is skipped. The field stays set, and
        // the next shared getter call sees it closed and opens a new shell.
        ShellProvider.closeShell(root ? ShellProvider.rootShell : ShellProvider.nonRootShell);
    }
}
