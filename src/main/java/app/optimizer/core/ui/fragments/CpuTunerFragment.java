/*
 * The CPU screen. It shows the core count and one row per core with its scaling governor. The
 * single tweak writes one governor to every core.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;

import app.device.settings.DeviceTuner;
import app.device.settings.ShellConstants;

public class CpuTunerFragment extends TweakListFragment {

    /**
     * A single tweak name; read shows core 0's governor for it.
     */
    public static final String[] TWEAKS = {"scaling_governor"};

    public static String governorPath(int core) {
        return ShellConstants.CPU_DIR + "/cpu" + core + "/cpufreq/scaling_governor";
    }

    @Override
    public String[] info(Context context) {
        // One row for the count, then one per core. With 4 cores this gives cpu_cores, cpu0, cpu1,
        // cpu2 and cpu3.
        String[] rows = new String[tuner.getCpuCoreCount() + 1];
        rows[0] = "cpu_cores";
        for (int core = 1; core < rows.length; core++) {
            rows[core] = "cpu" + (core - 1);
        }
        return rows;
    }

    @Override
    public String[] tweaks(Context context) {
        return TWEAKS;
    }

    @Override
    public String read(String name, Context context) {
        switch (name) {
            case "cpu_cores":
                return String.valueOf(tuner.getCpuCoreCount());
            case "scaling_governor":
                return cat(governorPath(0));
            default:
                // Handles the "cpu<N>" rows: substring(3) removes "cpu", so "cpu3" reads core 3's
                // governor file.
                return cat(governorPath(Integer.parseInt(name.substring(3))));
        }
    }

    /** Sets the governor of every core. */
    public static boolean applyTweak(String tweak, Context context) {
        String value = stored(TWEAKS, tweak, context);
        if (value == null) {
            return false;
        }
        DeviceTuner tuner = new DeviceTuner();
        // The count is read again on each pass, and cores are written from 0 upward.
        for (int core = 0; core < tuner.getCpuCoreCount(); core++) {
            write(tuner, governorPath(core), value);
        }
        // Logged once for all cores, after the writes.
        log(tuner, "CPU governor " + value);
        return true;
    }
}
