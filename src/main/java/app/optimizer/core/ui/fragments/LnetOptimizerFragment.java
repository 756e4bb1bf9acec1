/*
 * Network and sync settings. read maps each name to a DeviceTuner getter, and applyTweak maps the
 * stored string to the matching setter. The setters take different value types, so each case
 * converts the string in its own way.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;

import app.device.settings.DeviceTuner;
import app.shared.common.root.shell.provider.ShellProvider;

public class LnetOptimizerFragment extends TweakListFragment {

    /**
     * The last name, wifi_supplicant_scan_interval, is handled by the default branch in both read
     * and applyTweak.
     */
    public static final String[] TWEAKS = {"auto_sync", "wifi_idle_ms", "wifi_scan_always_enabled",
            "wifi_networks_available_repeat_delay", "wifi_max_dhcp_retry_count",
            "wifi_mobile_data_transition_wakelock_timeout_ms", "wifi_num_open_networks_kept",
            "wifi_watchdog_on", "wifi_supplicant_scan_interval"};

    @Override
    public String[] tweaks(Context context) {
        return TWEAKS;
    }

    @Override
    public String read(String name, Context context) {
        switch (name) {
            case "auto_sync":
                // Boolean getters show as "true" or "false"; the string getters are passed through
                // unchanged.
                return String.valueOf(tuner.isAutoSyncEnabled());
            case "wifi_idle_ms":
                return String.valueOf(tuner.getWifiIdleMs(context));
            case "wifi_scan_always_enabled":
                return String.valueOf(tuner.getWifiScanAlwaysEnabled(context));
            case "wifi_networks_available_repeat_delay":
                return tuner.getWifiAvailableNetworksRepeatDelay(context);
            case "wifi_max_dhcp_retry_count":
                return tuner.getWifiMaxDhcpRetryCount(context);
            case "wifi_mobile_data_transition_wakelock_timeout_ms":
                return tuner.getWifiMobileDataWakelockTimeout(context);
            case "wifi_num_open_networks_kept":
                return tuner.getWifiNumOpenNetworksKept(context);
            case "wifi_watchdog_on":
                return String.valueOf(tuner.getWifiWatchdog(context));
            default:
                // The scan interval is the only value read without a Context.
                return tuner.getWifiScanInterval();
        }
    }

    public static boolean applyTweak(String tweak, Context context) {
        String value = stored(TWEAKS, tweak, context);
        if (value == null) {
            return false;
        }
        // Unlike most apply methods here, this one writes no log line.
        DeviceTuner tuner = new DeviceTuner();
        switch (tweak) {
            case "auto_sync":
                // parseBoolean gives true only for "true", ignoring case; any other text turns
                // sync off.
                tuner.setAutoSync(Boolean.parseBoolean(value));
                break;
            case "wifi_idle_ms":
                // The idle time is parsed as a long, and a non-numeric value throws
                // NumberFormatException.
                tuner.setWifiIdleMs(context, Long.parseLong(value));
                break;
            case "wifi_scan_always_enabled":
                // Profiles store this as 0 or 1, which parseInt accepts.
                tuner.setWifiScanAlwaysEnabled(context, Integer.parseInt(value));
                break;
            case "wifi_networks_available_repeat_delay":
                // These four string settings are passed to DeviceTuner without parsing.
                tuner.setWifiAvailableNetworksRepeatDelay(context, value);
                break;
            case "wifi_max_dhcp_retry_count":
                tuner.setWifiMaxDhcpRetryCount(context, value);
                break;
            case "wifi_mobile_data_transition_wakelock_timeout_ms":
                tuner.setWifiMobileDataWakelockTimeout(context, value);
                break;
            case "wifi_num_open_networks_kept":
                tuner.setWifiNumOpenNetworksKept(context, value);
                break;
            case "wifi_watchdog_on":
                // Only the exact string "1" turns the watchdog on; any other value turns it off.
                tuner.setWifiWatchdog(context, value.equals("1"));
                break;
            default:
                // The scan interval is the one setting written through a root shell from
                // ShellProvider.
                tuner.setWifiScanInterval(value, ShellProvider.getRootShell(false));
                break;
        }
        return true;
    }
}
