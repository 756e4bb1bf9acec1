/*
 * Runs fstrim on three mount points in one go.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;
import android.widget.EditText;

import app.device.settings.DeviceTuner;
import app.shared.common.root.shell.provider.ShellProvider;

/**
 * Trims /data, /cache and /system and shows what fstrim said.
 */
public class FstrimFragment extends TweakListFragment {

    @Override
    public String[] tweaks(Context context) {
        // One row whose value is ignored; pressing set runs the trim.
        return new String[]{"fstrim"};
    }

    @Override
    public String read(String name, Context context) {
        // The field starts empty and later holds fstrim's output.
        return "";
    }

    @Override
    public void set(String name, String value, EditText field) {
        field.setText(trim());
    }

    /**
     * Static so that applyTweak can run it without a screen.
     */
    public static String trim() {
        DeviceTuner tuner = new DeviceTuner();
        // All three commands go to one root shell, and their combined output is returned.
        String output = tuner.runCommands(new String[]{"fstrim -v /data", "fstrim -v /cache", "fstrim -v /system"},
                ShellProvider.getRootShell(false));
        log(tuner, "Fstrim");
        return output;
    }

    /**
     * Takes no Context, since fstrim needs no stored value.
     */
    public static boolean applyTweak(String tweak) {
        if (!"fstrim".equals(tweak)) {
            return false;
        }
        trim();
        return true;
    }
}
