/*
 * Entropy pool wakeup thresholds. Each tweak name is also a file name under the kernel's random
 * folder, so read and applyTweak build the same path.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;

import app.device.settings.DeviceTuner;
import app.device.settings.ShellConstants;

public class EntropyFragment extends TweakListFragment {

    public static final String[] TWEAKS = {"read_wakeup_threshold", "write_wakeup_threshold"};

    @Override
    public String[] tweaks(Context context) {
        return TWEAKS;
    }

    @Override
    public String read(String name, Context context) {
        // For example, read_wakeup_threshold reads /proc/sys/kernel/random/read_wakeup_threshold.
        return cat(ShellConstants.ENTROPY_DIR + "/" + name);
    }

    public static boolean applyTweak(String tweak, Context context) {
        String value = stored(TWEAKS, tweak, context);
        if (value == null) {
            return false;
        }
        DeviceTuner tuner = new DeviceTuner();
        // The stored value is written as it is, with no checking or conversion.
        write(tuner, ShellConstants.ENTROPY_DIR + "/" + tweak, value);
        log(tuner, "Entropy " + tweak + " " + value);
        return true;
    }
}
