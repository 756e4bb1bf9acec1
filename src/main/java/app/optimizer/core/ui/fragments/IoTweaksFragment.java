/*
 * Block-device queue settings. The screen shows the first device's value, and applying writes to
 * every device listed.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;

import app.device.settings.DeviceTuner;
import app.device.settings.ShellConstants;

public class IoTweaksFragment extends TweakListFragment {

    /**
     * Each name is also a file under /sys/block/<device>/queue.
     */
    public static final String[] TWEAKS = {"scheduler", "read_ahead_kb"};

    @Override
    public String[] tweaks(Context context) {
        return TWEAKS;
    }

    /** Shows the first block device's value. */
    @Override
    public String read(String name, Context context) {
        // Requires the listing to hold at least one entry. With sda first and name scheduler, it
        // reads /sys/block/sda/queue/scheduler.
        return cat(ShellConstants.BLOCK_DIR + "/" + tuner.listFilesWithProvider(ShellConstants.BLOCK_DIR, true)[0] + "/queue/" + name);
    }

    /** Sets the value on every block device. */
    public static boolean applyTweak(String tweak, Context context) {
        String value = stored(TWEAKS, tweak, context);
        if (value == null) {
            return false;
        }
        DeviceTuner tuner = new DeviceTuner();
        // The folder is listed again here, so devices added since the screen opened are included.
        for (String device : tuner.listFilesWithProvider(ShellConstants.BLOCK_DIR, true)) {
            write(tuner, ShellConstants.BLOCK_DIR + "/" + device + "/queue/" + tweak, value);
        }
        log(tuner, "I/O " + tweak + " " + value);
        return true;
    }
}
