/*
 * Fixed device paths shared by the shell code and the tweak screens. The app's own paths are built
 * from DATA_DIR; the others are kernel files that the screens extend with per-device or
 * per-setting names.
 */
package app.device.settings;

/**
 * Where the app's files and the kernel's settings lie on the device.
 */
public class ShellConstants {

    /**
     * The app's private data folder; LOG_FILE and settingsPath are built by appending to it.
     */
    public static final String DATA_DIR = "/data/data/com.ralrario.lspeedoptimizer";
    /** Every DeviceTuner change appends a line here through the root shell. */
    public static final String LOG_FILE = DATA_DIR + "/files/log.txt";
    /** The "act_scripts" shared preferences, which DozeService reads through the root shell. */
    public static final String settingsPath = DATA_DIR + "/shared_prefs/act_scripts.xml";
    public static final String BUSYBOX = "/system/xbin/busybox";
    /** The low-memory killer's sizes, as comma-separated counts of 4 KB pages. */
    public static final String SWAP_SIZES_PATH = "/sys/module/lowmemorykiller/parameters/minfree";
    /**
     * CpuTunerFragment appends "/cpu<N>/cpufreq/scaling_governor"; for core 2 that gives
     * /sys/devices/system/cpu/cpu2/cpufreq/scaling_governor.
     */
    public static final String CPU_DIR = "/sys/devices/system/cpu";
    /**
     * IoTweaksFragment lists this folder and appends "/<device>/queue/<setting>".
     */
    public static final String BLOCK_DIR = "/sys/block";
    /**
     * EntropyFragment appends the tweak name, so each tweak name must match a file here.
     */
    public static final String ENTROPY_DIR = "/proc/sys/kernel/random";
    public static final String procPath = "/proc";
}
