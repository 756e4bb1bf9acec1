/*
 * Low-memory-killer sizes. The screen shows them in MB, the user edits a comma-separated list, and
 * applyTweak converts each size to 4 KB pages before writing the kernel file.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.device.settings.DeviceTuner;
import app.device.settings.ShellConstants;

public class RamManagerFragment extends TweakListFragment {

    /** The low-memory killer's sizes in MB, comma-separated. */
    public static final String[] TWEAKS = {"lmk_minfree_mb"};

    @Override
    public String[] info(Context context) {
        // Memory figures are shown in KB, unlike the tweak, which uses MB.
        return new String[]{"used_memory_kb", "total_memory_kb"};
    }

    @Override
    public String[] tweaks(Context context) {
        return TWEAKS;
    }

    @Override
    public String read(String name, Context context) {
        switch (name) {
            case "used_memory_kb":
                return String.valueOf(tuner.getUsedMemory(true));
            case "total_memory_kb":
                return String.valueOf(tuner.getTotalMemory(true));
            default:
                // A null result gives an empty string rather than an error.
                int[] sizes = tuner.getSwapSizesMb();
                List<String> mb = new ArrayList<>();
                for (int i = 0; sizes != null && i < sizes.length; i++) {
                    mb.add(String.valueOf(sizes[i]));
                }
                // For example, sizes {16, 32} are shown as "16,32".
                return String.join(",", mb);
        }
    }

    /** Writes the sizes as counts of 4 KB pages, 256 to the MB. */
    public static boolean applyTweak(String tweak, Context context) {
        String value = stored(TWEAKS, tweak, context);
        if (value == null) {
            return false;
        }
        List<String> pages = new ArrayList<>();
        for (String mb : value.split(",")) {
            // Spaces around each entry are trimmed. For example, "16, 32" gives 4096 and 8192, and
            // an empty or non-numeric entry throws.
            pages.add(String.valueOf(Integer.parseInt(mb.trim()) * 256));
        }
        DeviceTuner tuner = new DeviceTuner();
        // The pages are written in the same order as the entries were given.
        write(tuner, ShellConstants.SWAP_SIZES_PATH, String.join(",", pages));
        log(tuner, "Low memory killer sizes " + value);
        return true;
    }
}
