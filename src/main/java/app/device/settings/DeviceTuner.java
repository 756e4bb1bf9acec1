/*
 * Reads and writes Android system, global and secure settings, queries display, telephony,
 * battery, audio and alarm state, and runs shell commands on a ShellExecutor taken from
 * ShellProvider, either root or non-root. Most setters write one setting and then append a
 * timestamped line to ShellConstants.LOG_FILE through writeEchoWithLog, which echoes via BUSYBOX
 * on the root shell. When the write throws SecurityException, they report to Crashlytics, show a
 * toast and log a denial line instead. Shell work funnels through runCommand, which returns "" for
 * a null or closed executor; the file helpers build on it, for example pathExistsViaShell before
 * readFileViaShell and chmodPath around writes. The only instance state is the date format and the
 * timeStamp derived from it, which every log line shares.
 */
package app.device.settings;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.hardware.display.DisplayManager;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.ralrario.lspeedoptimizer.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.shared.common.root.shell.provider.ShellProvider;

public class DeviceTuner {

    /**
     * The pattern puts hour, minute and second, then day, month and year, inside square brackets,
     * using the device's default locale.
     */
    public SimpleDateFormat dateFormat = new SimpleDateFormat("[HH:mm:ss dd-MM-yyyy]", Locale.getDefault());
    /**
     * Formatted once, when the instance is built, so every log line this instance writes carries
     * that same time rather than the time of each change; a new stamp needs a new instance.
     */
    public String timeStamp = dateFormat.format(new Date());

    //
    // BUILD.PROP
    //

    public void setSystemProperty(String key, String value) {
        // Both are passed unquoted to setprop through the root shell.
        runShell("setprop " + key + " " + value, false, true);
    }

    //
    //
    // DISPLAY
    //
    //

    //
    // Screen
    //

    public void setScreenOffTimeout(int timeout, Context context) {
        // The value is stored unchecked. This putInt has no catch, so a SecurityException from it
        // reaches the caller, and the log line below is never written.
        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);

        writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Screen off timeout " + timeout, true, true, false);
    }

    public int getScreenOffTimeout(Context context) {
        int timeout;
        try {
            timeout = Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
        } catch (Settings.SettingNotFoundException | NullPointerException e) {
            // Both a missing setting (SettingNotFoundException) and a NullPointerException raised
            // during the lookup fall back to 5000.
            timeout = 5000;

            e.printStackTrace();
        }

        return timeout;
    }

    public int getLockScreenTimeout(Context context) {
        // A missing key reads as 5000 instead of throwing, unlike the screen-off lookup above,
        // which has to catch.
        return Settings.Secure.getInt(context.getContentResolver(), "lock_screen_lock_after_timeout", 5000);
    }

    //
    // Animation
    //

    public String getWindowAnimationScale(Context context) {
        String windowScale = Settings.Global.getString(context.getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE);

        // Settings.Global.getString gives null when the key was never written. Null and blank
        // values are both mapped to "0", so callers always get a non-null, non-blank string.
        if (windowScale == null || windowScale.trim().isEmpty()) {
            windowScale = "0";
        }

        return windowScale;
    }

    public void setWindowAnimationScale(Context context, String value) {
        try {
            // Global writes need WRITE_SECURE_SETTINGS. The put and the success log share one try
            // block, so a denied write logs only the denial line and never the value.
            Settings.Global.putString(context.getContentResolver(), Settings.Global.WINDOW_ANIMATION_SCALE, value);

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Window animation scale " + value, true, true, false);
        } catch (SecurityException e) {
            // The failure is reported three ways: to Crashlytics, to the user as a short toast,
            // and as a denial line in LOG_FILE.
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    public String getTransitionAnimationScale(Context context) {
        String transitionScale = Settings.Global.getString(context.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE);

        // Same rule as the window scale getter: a null or blank value becomes "0".
        if (transitionScale == null || transitionScale.trim().isEmpty()) {
            transitionScale = "0";
        }

        return transitionScale;
    }

    public void setTransitionAnimationScale(Context context, String value) {
        try {
            // Same permission path as setWindowAnimationScale: the success log is written only
            // after the put returns.
            Settings.Global.putString(context.getContentResolver(), Settings.Global.TRANSITION_ANIMATION_SCALE, value);

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Transition animation scale " + value, true, true, false);
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    public String getAnimatorDurationScale(Context context) {
        String animatorDuration = Settings.Global.getString(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE);

        // A null or blank value reads as "0", matching the other two animation getters.
        if (animatorDuration == null || animatorDuration.trim().isEmpty()) {
            animatorDuration = "0";
        }

        return animatorDuration;
    }

    public void setAnimatorDurationScale(Context context, String value) {
        try {
            Settings.Global.putString(context.getContentResolver(), Settings.Global.ANIMATOR_DURATION_SCALE, value);

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Animator duration scale " + value, true, true, false);
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    //
    // Others
    //

    public void setAutoRotate(Context context, boolean enabled) {
        // Stored as 1 for enabled and 0 for disabled; isAutoRotateEnabled reads back only a 1 as
        // true.
        Settings.System.putInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);

        writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Auto rotate " + enabled, true, true, false);
    }

    public boolean isAutoRotateEnabled(Context context) {
        // A missing setting defaults to 0, so an unset value reads as disabled.
        return (Settings.System.getInt(context.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1);
    }

    public void setScreenBrightnessMode(int mode, Context context) {
        int value = 0;

        // Only 0 and 1 pass through, and any other mode keeps the initial 0. For example, mode 2
        // writes 0, while the log line below still records 2.
        switch (mode) {
            case 0:
                value = 0;
                break;

            case 1:
                value = 1;
                break;
        }

        Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, value);

        writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Screen brightness mode " + mode, true, true, false);
    }

    public int getScreenBrightnessMode(Context context) {
        int screenBrightnessMode = 0;

        try {
            // Settings.System.getString gives null when the key is unset, and
            // Integer.parseInt(null) throws NumberFormatException. That is caught below, leaving
            // 0.
            screenBrightnessMode = Integer.parseInt(Settings.System.getString(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Normalizes the result to 0 or 1: only a stored 1 reads as 1, so "2" or "-1" both come
        // back as 0.
        switch (screenBrightnessMode) {
            case 1:
                screenBrightnessMode = 1;
                break;

            default:
                screenBrightnessMode = 0;
                break;
        }

        return screenBrightnessMode;
    }

    public boolean isDisplayOn(Context context) {
        DisplayManager dm = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        boolean screenOn = false;
        if (dm != null) {
            for (Display display : dm.getDisplays()) {
                // STATE_UNKNOWN counts as on, so one display whose state can't be read makes the
                // result true. With no DisplayManager, or no display in either state, the result
                // is false.
                if (display.getState() == Display.STATE_ON || display.getState() == Display.STATE_UNKNOWN) {
                    screenOn = true;
                    break;
                }
            }
        }

        return screenOn;
    }

    //
    //
    // NETWORK
    //
    //

    public void setAutoSync(boolean enable) {
        // Sets the master auto-sync switch through the static ContentResolver call, so no Context
        // is needed; the log line follows unconditionally.
        ContentResolver.setMasterSyncAutomatically(enable);

        writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Auto sync " + enable, true, true, false);
    }

    public boolean isAutoSyncEnabled() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public boolean isMobileDataConnected(Context context) {
        TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Without a ready SIM the answer is false, whatever the data state.
        if (tel.getSimState() == TelephonyManager.SIM_STATE_READY) {
            boolean connected;

            int state = tel.getDataState();
            Log.v("mobile_data_state", "tel.getDataState() : " + state);
            // Only DATA_DISCONNECTED reads as not connected. Connecting, connected and suspended
            // states all count as connected.
            switch (state) {
                case TelephonyManager.DATA_DISCONNECTED:
                    connected = false;
                    break;

                default:
                    connected = true;
            }

            return connected;
        }

        return false;
    }

    public void setWifiIdleMs(Context context, long timeout) {
        try {
            // The key is given as a literal string rather than a Settings constant. getWifiIdleMs
            // reads it back with a default of 180000 ms.
            Settings.Global.putLong(context.getContentResolver(), "wifi_idle_ms", timeout);

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " WiFi idle " + timeout, true, true, false);
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    public long getWifiIdleMs(Context context) {
        // Returns 180000 when the key is absent.
        return Settings.Global.getLong(context.getContentResolver(), "wifi_idle_ms", 180000L);
    }

    public int getWifiScanAlwaysEnabled(Context context) {
        // An absent key reads as 0. setWifiScanAlwaysEnabled stores whatever int it is given.
        return Settings.Global.getInt(context.getContentResolver(), "wifi_scan_always_enabled", 0);
    }

    public void setWifiScanAlwaysEnabled(Context context, int enable) {
        try {
            Settings.Global.putInt(context.getContentResolver(), "wifi_scan_always_enabled", enable);

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Wifi scan always enabled " + enable, true, true, false);
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    public String getWifiAvailableNetworksRepeatDelay(Context context) {
        // Returns null when the setting was never written. Unlike the animation getters, there is
        // no "0" fallback here or in the other string getters of this section.
        return Settings.Global.getString(context.getContentResolver(), Settings.Global.WIFI_NETWORKS_AVAILABLE_REPEAT_DELAY);
    }

    public void setWifiAvailableNetworksRepeatDelay(Context context, String delay) {
        try {
            // Stored as the given string without parsing, so the value's format is up to the
            // caller.
            Settings.Global.putString(context.getContentResolver(), Settings.Global.WIFI_NETWORKS_AVAILABLE_REPEAT_DELAY, delay);

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " WiFi available networks repeat delay " + delay, true, true, false);
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    public String getWifiMaxDhcpRetryCount(Context context) {
        return Settings.Global.getString(context.getContentResolver(), Settings.Global.WIFI_MAX_DHCP_RETRY_COUNT);
    }

    public void setWifiMaxDhcpRetryCount(Context context, String retryCount) {
        try {
            Settings.Global.putString(context.getContentResolver(), Settings.Global.WIFI_MAX_DHCP_RETRY_COUNT, retryCount);

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " WiFi max dhcp retry count " + retryCount, true, true, false);
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    public String getWifiMobileDataWakelockTimeout(Context context) {
        return Settings.Global.getString(context.getContentResolver(), Settings.Global.WIFI_MOBILE_DATA_TRANSITION_WAKELOCK_TIMEOUT_MS);
    }

    public void setWifiMobileDataWakelockTimeout(Context context, String timeout) {
        try {
            Settings.Global.putString(context.getContentResolver(), Settings.Global.WIFI_MOBILE_DATA_TRANSITION_WAKELOCK_TIMEOUT_MS, timeout);

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " WiFi mobile data transition wakelock timeout " + timeout, true, true, false);
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    public String getWifiNumOpenNetworksKept(Context context) {
        return Settings.Global.getString(context.getContentResolver(), Settings.Global.WIFI_NUM_OPEN_NETWORKS_KEPT);
    }

    public void setWifiNumOpenNetworksKept(Context context, String numberOfKeptNetworks) {
        try {
            Settings.Global.putString(context.getContentResolver(), Settings.Global.WIFI_NUM_OPEN_NETWORKS_KEPT, numberOfKeptNetworks);

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " WiFi number of kept networks " + numberOfKeptNetworks, true, true, false);
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    public int getWifiWatchdog(Context context) {
        // setWifiWatchdog stores 1 or 0, and an absent key reads as 0.
        return Settings.Global.getInt(context.getContentResolver(), "wifi_watchdog_on", 0);
    }

    public void setWifiWatchdog(Context context, boolean enabled) {
        try {
            Settings.Global.putInt(context.getContentResolver(), "wifi_watchdog_on", enabled ? 1 : 0);

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " WiFi watchdog " + enabled, true, true, false);
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    public boolean isLocationEnabled(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

        boolean gps_enabled = false;
        boolean network_enabled = false;

        // Each provider is checked in its own try, so an exception from one check leaves only that
        // flag false and the other still counts.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ex) {

            ex.printStackTrace();
        }

        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // True when either the GPS or the network provider is enabled.
        return gps_enabled || network_enabled;
    }

    //
    // WI-FI SUPPLICANT
    //

    public void setWifiScanInterval(String scanInterval, ShellExecutor shell) {
        // Runs setprop on the caller's shell without BUSYBOX. The log line below goes through
        // writeEcho on that same shell, not through writeEchoWithLog's root shell.
        runCommand("setprop wifi.supplicant_scan_interval " + scanInterval, false, shell);

        writeEcho(ShellConstants.LOG_FILE, timeStamp + " WiFi supplicant scan interval " + scanInterval, true, shell, false);
    }

    public String getWifiScanInterval() {
        // Read back through the root shell. The raw getprop output is returned unparsed, and it is
        // "" when the executor is null or closed.
        return runShell("getprop wifi.supplicant_scan_interval", false, true);
    }

    //
    //
    // FEEDBACK
    //
    //

    public String getHapticFeedback(Context context) {
        String hapticFeedback = Settings.System.getString(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED);

        // A null or blank value reads as "0", as in the animation getters.
        if (hapticFeedback == null || hapticFeedback.trim().isEmpty()) {
            hapticFeedback = "0";
        }

        return hapticFeedback;
    }

    public void setHapticFeedback(Context context, String value) {
        try {

            // This writes the System table, yet the catch below logs the same
            // WRITE_SECURE_SETTINGS denial text as the Global setters.
            Settings.System.putString(context.getContentResolver(), Settings.System.HAPTIC_FEEDBACK_ENABLED, value);

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Haptic feedback " + value, true, true, false);
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    //
    //
    // BATTERY
    //
    //

    public void setLowPowerTriggerLevel(Context context, int value) {
        try {
            Settings.Global.putInt(context.getContentResolver(), "low_power_trigger_level", value);

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Low power trigger level " + value, true, true, false);
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    public int getLowPowerTriggerLevel(Context context) {
        // Returns 15 when the key is absent.
        return Settings.Global.getInt(context.getContentResolver(), "low_power_trigger_level", 15);
    }

    public boolean isPluggedIn(Context context) {
        // A null receiver registers nothing. The call only returns the last sticky
        // ACTION_BATTERY_CHANGED intent, or null when there is none.
        Intent intent = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));

        boolean pluggedIn = false;

        if (intent != null) {
            int state = intent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
            // EXTRA_PLUGGED is 0 when running on battery, and a missing extra also reads as 0; any
            // other plug type value counts as plugged in.
            pluggedIn = state != 0;
        }

        return pluggedIn;
    }

    //
    //
    // ACESSIBILITY
    //
    //

    public void setMonochrome(Context context, int value) {
        try {
            // Each recognised value writes a pair of secure keys: 1 sets the enabled flag to 1 and
            // daltonizer to 0, and 0 sets the flag to 0 and daltonizer to -1. Any other value
            // writes nothing but still reaches the log line.
            if (value == 1) {
                Settings.Secure.putInt(context.getContentResolver(),
                        "accessibility_display_daltonizer_enabled", 1);
                Settings.Secure.putInt(context.getContentResolver(),
                        "accessibility_display_daltonizer", 0);
            } else if (value == 0) {
                Settings.Secure.putInt(context.getContentResolver(),
                        "accessibility_display_daltonizer_enabled", 0);
                Settings.Secure.putInt(context.getContentResolver(),
                        "accessibility_display_daltonizer", -1);
            }

            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Monochrome " + value, true, true, false);
        } catch (SecurityException e) {
            Crashlytics.logException(e);
            Toast.makeText(context, R.string.fatal_exception, Toast.LENGTH_SHORT).show();
            writeEchoWithLog(ShellConstants.LOG_FILE, timeStamp + " Permission denial: writing to settings requires:android.permission.WRITE_SECURE_SETTINGS ", true, true, false);
        }
    }

    public int getMonochromeState(Context context) {
        int mode = 0;

        int state = Settings.Secure.getInt(context.getContentResolver(),
                "accessibility_display_daltonizer_enabled", 0);

        // Gives mode 1 when the enabled flag is 1, or when daltonizer is 0 even with the flag off.
        // The defaults 0 and -1 make an untouched device read 0. After setMonochrome(context, 0)
        // the flag is 0 and daltonizer is -1, so this returns 0.
        if (state == 1) {
            mode = 1;
        } else {
            if (Settings.Secure.getInt(context.getContentResolver(),
                    "accessibility_display_daltonizer", -1) == 0) {
                mode = 1;
            }
        }

        return mode;
    }

    //
    //
    // GENERAL METHODS
    //
    //

    public int countVisibleChildren(ViewGroup viewGroup) {
        // A null group counts as having no visible children instead of throwing.
        if (viewGroup == null) {
            return 0;
        }

        int visibleChildCount = 0;

        // Only direct children are counted, and only VISIBLE ones; INVISIBLE and GONE children are
        // skipped.
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            if (viewGroup.getChildAt(i).getVisibility() == View.VISIBLE) {
                visibleChildCount++;
            }
        }

        return visibleChildCount;
    }

    public long getTotalMemory(ShellExecutor shell) {
        long value = 0;

        try {
            // Column 2 of the "Mem:" line from free is parsed. Output that doesn't parse gives 0,
            // and "free" also runs through BUSYBOX because busybox is true.
            value = Long.parseLong(runCommand("free | " + ShellConstants.BUSYBOX + " awk '/^Mem:/{print $2}'", true, shell));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        // Empty or non-numeric output, including the "" from a null or closed executor, leaves 0.
        // The unit is whatever free prints.
        return value;
    }

    public long getTotalMemory(boolean root) {
        // The boolean picks the root or non-root executor from ShellProvider. Every boolean-root
        // overload in this class chooses its shell this same way.
        return getTotalMemory(root ? ShellProvider.getRootShell(false) : ShellProvider.getNonRootShell(false));
    }

    public long getUsedMemory(ShellExecutor shell) {
        long value = 0;

        try {
            // Column 3 of the same "Mem:" line, the used figure, with the same 0 fallback when
            // parsing fails.
            value = Long.parseLong(runCommand("free | " + ShellConstants.BUSYBOX + " awk '/^Mem:/{print $3}'", true, shell));
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        return value;
    }

    public long getUsedMemory(boolean root) {
        return getUsedMemory(root ? ShellProvider.getRootShell(false) : ShellProvider.getNonRootShell(false));
    }

    public String runCommands(String[] command, ShellExecutor shell) {
        String result = "";

        // A closed executor returns "" without running any command.
        if (shell.closed == true) {
            return result;
        }

        StringBuilder stringBuilder = new StringBuilder();
        for (String s : command) {
            // Commands run in array order on the same executor, and each output is followed by a
            // newline.
            stringBuilder.append(shell.run(s));
            stringBuilder.append("\n");
        }

        // Drops the newline added after the last output. For example, outputs "a" and "b" give
        // "a\nb".
        result = stringBuilder.substring(0, stringBuilder.length() - 1);

        return result;
    }

    public String runCommand(String cmd, boolean busybox, ShellExecutor ex) {
        String result = "";

        // A null or closed executor returns "" rather than null, so callers that test the result
        // for null see an empty string instead.
        if (ex == null || ex.closed == true) {
            return result;
        }

        // When busybox is true, the command runs through the BUSYBOX binary rather than the
        // plain shell.
        result = ex.run(busybox ? ShellConstants.BUSYBOX + " " + cmd : cmd);
        return result;
    }

    public String runCommandsWithProvider(String[] command, boolean root) {
        return runCommands(command, root ? ShellProvider.getRootShell(false) : ShellProvider.getNonRootShell(false));
    }

    public String runShell(String cmd, boolean busybox, boolean root) {
        return runCommand(cmd, busybox, root ? ShellProvider.getRootShell(false) : ShellProvider.getNonRootShell(false));
    }

    public void chmodPath(String path, boolean recursive, int mode, ShellExecutor shell) {
        // The mode is printed in decimal, and chmod reads the digits as octal, so passing 644
        // gives rw-r--r--. A Java literal 0644 equals 420 and would be printed as "420".
        runCommand("chmod " + (recursive ? "-R " : "") + mode + " " + path, true, shell);
    }

    public void chmodPathWithProvider(String path, boolean recursive, int mode, boolean root) {
        chmodPath(path, recursive, mode, root ? ShellProvider.getRootShell(false) : ShellProvider.getNonRootShell(false));
    }

    public void deletePath(String path, boolean root) {
        runShell("rm -rf " + path, true, root);
    }

    public void writeEcho(String path, String prop, boolean concatenate, ShellExecutor shell, boolean lockdown) {
        // For example, writeEcho("/x", "on", false, shell, false) builds "echo 'on' > /x". With
        // concatenate true the redirect is ">>", which appends instead of replacing. The whole
        // line runs through BUSYBOX.
        String exec = "echo '" + prop + (concatenate ? "' >> " : "' > ") + path;
        runCommand(exec, true, shell);

        //If lockdown = true make the file read-only
        if (lockdown == true) {
            // Mode 444 leaves read access for everyone and write access for no one. It is applied
            // after the write, so the echo itself is not blocked.
            chmodPath(path, false, 444, shell);
        }
    }

    public void writeEchoWithLog(String path, String prop, boolean concatenate, boolean root, boolean lockdown) {
        // Every setter in this class logs through here with root true, concatenate true and
        // lockdown false, so LOG_FILE only grows and stays writable.
        writeEcho(path, prop, concatenate, root ? ShellProvider.getRootShell(false) : ShellProvider.getNonRootShell(false), lockdown);
    }

    public void deleteRecursive(String path, ShellExecutor shell) {
        // Runs the same command as deletePath, but on the caller's executor instead of one taken
        // from ShellProvider.
        runCommand("rm -rf " + path, true, shell);
    }

    public void writeFileWithMode(String path, final int mode, final String preventive_action, ShellExecutor shell) {
        // touch creates the file when it is missing and keeps its contents otherwise. The mode is
        // applied before the optional write.
        runCommand("touch " + path, true, shell);

        chmodPath(path, false, mode, shell);

        // An empty preventive_action skips the write and leaves the touched file's contents.
        // Otherwise the text replaces the contents (concatenate false), with no lockdown.
        if (!preventive_action.equals("")) {
            writeEcho(path, preventive_action, false, shell, false);
        }
    }

    public void writeFileWithModeSync(String path, final int mode, final String preventive_action, boolean root) {
        // Each of the three steps fetches a shell from ShellProvider again instead of reusing one
        // executor.
        runShell("touch " + path, true, root);

        chmodPathWithProvider(path, false, mode, root);

        if (!preventive_action.equals("")) {
            writeEchoWithLog(path, preventive_action, false, root, false);
        }
    }

    public String readFileViaShell(String path, ShellExecutor shell, boolean disable) {
        // A missing path returns "" without running chmod. Otherwise disable chooses mode 666,
        // else 644, before the quoted cat runs through BUSYBOX.
        if (pathExistsViaShell(path, shell)) {
            if (disable) {
                chmodPath(path, false, 666, shell);
            } else {
                chmodPath(path, false, 644, shell);
            }
            return runCommand("cat '" + path + "'", true, shell);
        } else {
            return "";
        }
    }

    public String readFileWithProvider(String path, boolean root, boolean disable) {
        return readFileViaShell(path, root ? ShellProvider.getRootShell(false) : ShellProvider.getNonRootShell(false), disable);
    }

    public int[] getSwapSizesMb() {
        String swap = readFileWithProvider(ShellConstants.SWAP_SIZES_PATH, true, false);
        // An empty file, or one holding only "0", returns null rather than an empty array, so
        // callers must check for null. Reading with disable = false also sets the file mode to 644
        // first.
        if (!swap.equals("") && !swap.trim().equals("0")) {

            String[] numbers;
            // Split on commas only, giving one value per comma-separated field.
            numbers = swap.split(",");

            int[] values;

            values = new int[numbers.length];

            //size = pages x 4:
            for (int i = 0; i < values.length; i++) {
                // For example, "262144" gives 262144 * 4 = 1048576, and 1048576 / 1024 = 1024.
                // Integer division truncates, so 100 gives 400 / 1024 = 0. Each field must parse
                // as an int; a NumberFormatException is not caught here and reaches the caller.
                values[i] = Integer.parseInt(numbers[i]) * 4 / 1024;
            }
            return values;
        }
        return null;
    }

    public boolean pathExistsViaShell(String path, ShellExecutor shell) {
        String command = "if [ -e " + path + " ]; then " + ShellConstants.BUSYBOX + " echo true; fi";
        // BUSYBOX is placed inside the command before echo and busybox is passed as false,
        // because a BUSYBOX prefix in front of "if" would not run the test. A null or closed
        // executor yields "", which reads as a missing path.
        String result = runCommand(command, false, shell);
        // Any output containing "true" counts as existing. A null result is also guarded against,
        // though runCommand's own null and closed paths return "".
        return result != null && result.contains("true");
    }

    public boolean pathExistsWithProvider(String path, boolean root) {
        return pathExistsViaShell(path, root ? ShellProvider.getRootShell(false) : ShellProvider.getNonRootShell(false));
    }

    public boolean isFileEmptyOrMissing(String path, boolean root) {
        ShellExecutor shell = root ? ShellProvider.getRootShell(false) : ShellProvider.getNonRootShell(false);

        // The -s test passes only for an existing file whose size is above zero. A missing file,
        // an empty file, or a null or closed executor (which gives "") all return true.
        String command = "if [ -s " + path + " ]; then " + ShellConstants.BUSYBOX + " echo true; fi";
        String result = runCommand(command, false, shell);
        return result == null || !result.contains("true");
    }

    public String[] listFilesViaShell(String path, ShellExecutor shell) {
        String[] arrayOfFiles = null;

        // ls -1 prints one name per line, which the split below turns into one array entry each.
        String lDir = runCommand("ls -1 " + path, true, shell);

        if (lDir != null) {
            // Output of "" (an empty directory, or a null or closed executor) splits into a
            // one-element array holding "", not an empty array. Null comes back only if the
            // executor's run returns null.
            arrayOfFiles = lDir.split("\n");
        }

        return arrayOfFiles;
    }

    public String[] listFilesWithProvider(String path, boolean root) {
        String[] arrayOfFiles = null;

        // Same split as listFilesViaShell, with the executor chosen by root.
        String lDir = runShell("ls -1 " + path, true, root);

        if (lDir != null) {
            arrayOfFiles = lDir.split("\n");
        }

        return arrayOfFiles;
    }

    public void writeTextFile(String path, String text, boolean append) {
        BufferedWriter bw = null;
        FileWriter fw = null;

        try {
            if (append) {
                // With append true writing starts at the end of the file; otherwise the file is
                // truncated first. A missing file is created in both cases.
                fw = new FileWriter(path, true);
            } else {
                fw = new FileWriter(path);
            }
            bw = new BufferedWriter(fw);
            // A newline is always added, so each call writes exactly one line ending.
            bw.write(text + "\n");
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bw != null) {
                try {
                    // Closing the BufferedWriter flushes it and closes the FileWriter under it, so
                    // the later fw.close() acts on an already closed writer and has no effect.
                    // Failures are only printed and never reported to the caller.
                    bw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void scheduleAlarm(Class<?> receiverClass, Context context, int minutes) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, receiverClass);
        // Request code 0 and the receiver class identify the PendingIntent. FLAG_UPDATE_CURRENT
        // reuses a matching one, so scheduling again for the same receiver replaces the earlier
        // alarm rather than adding a second one.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            if (minutes != 0) {
                // For example, minutes = 15 gives 15 * 60 * 1000 = 900000 ms. The first trigger is
                // the current elapsed time. ELAPSED_REALTIME does not wake the device, and inexact
                // repeating lets the system shift each firing.
                alarmManager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime(), minutes * 60 * 1000, pendingIntent);
            } else {
                // With minutes = 0 a one-shot alarm is set at elapsed time 0, which is already
                // past, so it fires as soon as the system delivers it.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, 0, pendingIntent);
            }
        }
    }

    public void cancelAlarm(Class<?> receiverClass, Context context) {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        Intent alarmIntent = new Intent(context, receiverClass);
        // The intent and request code 0 must match scheduleAlarm's exactly, or this PendingIntent
        // would not match the alarm that was scheduled.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        if (alarmManager != null) {
            alarmManager.cancel(pendingIntent);
        }
        // Cancelling the PendingIntent itself makes isAlarmScheduled's FLAG_NO_CREATE lookup
        // return null afterwards.
        pendingIntent.cancel();
    }

    public boolean checkPathExists(String path, boolean busybox, boolean root) {
        ShellExecutor shellExecutor = root ? ShellProvider.getRootShell(false) : ShellProvider.getNonRootShell(false);

        // With busybox false, the shell's own echo runs after a leading space. In both cases the
        // flag is kept out of runCommand, because the BUSYBOX prefix must not land in front of
        // "if".
        String cmd = "if [ -e " + path + " ]; then " + (busybox ? ShellConstants.BUSYBOX : "") + " echo true; fi";
        String result = runCommand(cmd, false, shellExecutor);

        return result != null && result.contains("true");
    }

    public String readFileText(String filePath) {
        StringBuilder text = new StringBuilder();
        BufferedReader br = null;

        try {
            br = new BufferedReader(new FileReader(filePath));
            String line;

            // Lines are rejoined with '\n', and the final trim strips the last newline and any
            // edge whitespace. A missing or unreadable file yields "", or the lines read before
            // the error.
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
            text.append("");
        } finally {
            try {
                if (br != null)
                    br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return text.toString().trim();
    }

    public String readAssetFile(String filePath, Context context) {
        Log.d("Read asset file", filePath);

        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;

        StringBuilder stringBuilder = new StringBuilder();

        String text;

        try {
            is = context.getAssets().open(filePath);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);

            while ((text = br.readLine()) != null) {
                // Every line keeps a trailing "\n", and there is no trim, unlike readFileText. Any
                // exception ends the reading, and the text gathered so far is returned, possibly
                // "".
                stringBuilder.append(text + "\n");
            }
        } catch (Exception e) {
            e.getMessage();
        } finally {
            try {
                if (isr != null)
                    isr.close();
                if (is != null)
                    is.close();
                if (br != null)
                    br.close();
            } catch (Exception e) {
                e.getMessage();
            }
        }

        return stringBuilder.toString();
    }

    public void prepareDirectory(File dir) {
        // mkdir creates only the last path element, so when the parent is missing no directory is
        // made. The permission calls then have nothing to act on, and none of their results are
        // checked.
        if (!dir.exists()) {
            //mkdir = make directory
            dir.mkdir();

            //setReadable (enable/disable readable permission, if the second argument is true only for owner)
            //setWritable (enable/disable writable permission, if the second argument is true only for owner)
            //setExecutable (enable/disable executable permission, if the second argument is true only for owner)
            dir.setReadable(true, false);
            // Both branches apply the same modes: read and search for everyone, write for the
            // owner only.
            dir.setWritable(true, true);
            dir.setExecutable(true, false);
        } else {
            dir.setReadable(true, false);
            dir.setWritable(true, true);
            dir.setExecutable(true, false);
        }
    }

    public boolean copyStreamToFile(InputStream inputStream, File outputFile) {
        boolean success = false;

        try {

            // The stream is read to its end before the file is opened, so a failed read leaves the
            // file as it was. The file is then readable and executable by everyone and writable by
            // its owner.
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int size;

            while ((size = inputStream.read(chunk)) != -1) {
                buffer.write(chunk, 0, size);
            }
            // try-with-resources closes the output file. The input stream is not closed here, so
            // the caller keeps ownership of it and must close it.
            try (OutputStream outputStream = new FileOutputStream(outputFile.getPath())) {
                buffer.writeTo(outputStream);
            }

            outputFile.setReadable(true, false);
            outputFile.setWritable(true, true);
            outputFile.setExecutable(true, false);

        } catch (IOException e) {
            Crashlytics.logException(e);
            e.printStackTrace();
            return false;
        }

        // A finished copy succeeds when the file is present and non-empty afterwards.
        if (outputFile.exists() && outputFile.length() != 0) {
            success = true;
        }

        return success;
    }

    public boolean isInCall(Context context) {
        TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        boolean isInCall = false;

        if (telephony != null) {
            int state = telephony.getCallState();
            // OFFHOOK and RINGING both count as in a call. IDLE, or a missing TelephonyManager,
            // gives false.
            switch (state) {
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    isInCall = true;
                    break;

                case TelephonyManager.CALL_STATE_RINGING:
                    isInCall = true;
                    break;
            }
        }

        return isInCall;
    }

    public boolean fileExists(String path) {
        // Checked from this process with java.io, not through a shell, so a path the app cannot
        // see reads as false even when pathExistsViaShell on a root shell would find it.
        File file = new File(path);
        return file.exists();
    }

    public boolean isServiceRunning(Class<?> serviceClass, Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

        if (manager != null) {
            // Integer.MAX_VALUE asks for the whole running-service list, and each entry is matched
            // against the fully qualified class name.
            for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (serviceClass.getName().equals(service.service.getClassName())) {
                    return true;
                }
            }
        }

        return false;
    }

    public boolean isAlarmScheduled(Class<?> receiverClass, Context context) {
        Intent myIntent = new Intent(context, receiverClass);
        // FLAG_NO_CREATE returns a matching PendingIntent or null without creating one. The result
        // is therefore true from scheduleAlarm until cancelAlarm cancels the PendingIntent;
        // AlarmManager itself is not asked.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, myIntent, PendingIntent.FLAG_NO_CREATE);

        return pendingIntent != null;
    }

    public boolean isAudioCall(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);

        boolean isAudioCall = false;

        if (am != null) {
            // MODE_IN_CALL and MODE_IN_COMMUNICATION both count as an audio call. Any other mode,
            // or a missing AudioManager, gives false.
            if (am.getMode() == AudioManager.MODE_IN_CALL) {
                isAudioCall = true;
            } else if (am.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
                isAudioCall = true;
            }
        }

        return isAudioCall;
    }

    public int getCpuCoreCount() {
        int coreCount = 0;

        // The entries of CPU_DIR are listed with java.io. Only names containing "cpu" and at least
        // one digit add to the index list.
        File[] cpus = new File(ShellConstants.CPU_DIR).listFiles();
        List<Integer> indexList = new ArrayList<>();
        for (File cpu : cpus) {
            String cpuCoreDir = cpu.getName();
            if (cpuCoreDir.contains("cpu")) {
                // Names such as "cpufreq" have no digit and are skipped. The digit scan repeats
                // once per digit character, so "cpu10" adds 10 twice; duplicates do not change the
                // maximum.
                for (char c : cpuCoreDir.toCharArray()) {
                    if (Character.isDigit(c)) {
                        Pattern p = Pattern.compile("\\d+");
                        Matcher m = p.matcher(cpuCoreDir);
                        while (m.find()) {
                            int coreIndex = Integer.parseInt(m.group());
                            indexList.add(coreIndex);
                        }
                        // The running maximum index becomes the count base. For example, cpu0 to
                        // cpu7 give 7, so 8 is returned. With no matching entry coreCount stays 0
                        // and the method returns 1.
                        coreCount = Collections.max(indexList);
                    }
                }
            }
        }

        // Highest core index plus one
        coreCount = coreCount + 1;

        return coreCount;
    }

}
