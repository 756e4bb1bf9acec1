/*
 * Named sets of key=value entries. Each set is shown as a row whose text lists its entries.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.os.Bundle;
import android.widget.EditText;

/**
 * Named sets of tweak values; choosing one stores each value and has ExecutorService apply it.
 */
public class ProfilesFragment extends TweakListFragment {

    /**
     * Each row starts with the profile name, and every later entry must have the form tweak=value.
     */
    public static final String[][] PROFILES = {
            {"battery", "window_animation_scale=0.5", "transition_animation_scale=0.5",
                    "animator_duration_scale=0.5", "screen_off_timeout=15000", "wifi_scan_always_enabled=0",
                    "aggressive_doze=enabled", "scaling_governor=powersave"},
            {"balanced", "window_animation_scale=1.0", "transition_animation_scale=1.0",
                    "animator_duration_scale=1.0", "screen_off_timeout=30000", "scaling_governor=schedutil"},
            {"performance", "window_animation_scale=0.5", "transition_animation_scale=0.5",
                    "animator_duration_scale=0.5", "aggressive_doze=disabled", "scaling_governor=performance",
                    "read_ahead_kb=2048"}};

    /**
     * Returns the shared array itself.
     */
    public String[][] sets() {
        return PROFILES;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The base view is built first, and one row is then added for each profile in array order.
        View view = super.onCreateView(inflater, container, savedInstanceState);
        for (String[] set : sets()) {
            addRow(inflater, set[0], false, true);
        }
        return view;
    }

    @Override
    public String read(String name, Context context) {
        for (String[] set : sets()) {
            if (set[0].equals(name)) {
                // Joins every entry after the name, one per line. balanced gives five lines, the
                // first being window_animation_scale=1.0.
                return String.join("\n", java.util.Arrays.copyOfRange(set, 1, set.length));
            }
        }
        // Unknown names show an empty text.
        return "";
    }

    @Override
    public void set(String name, String value, EditText field) {
        for (String[] set : sets()) {
            if (set[0].equals(name)) {
                // The loop does not stop at the first match, so duplicate names would each be
                // applied.
                applySet(requireContext(), set);
            }
        }
    }

    public static void applySet(Context context, String[] set) {
        for (int i = 1; i < set.length; i++) {
            // The limit of 2 keeps any further "=" in the value. An entry with no "=" would make
            // tweak[1] throw ArrayIndexOutOfBoundsException.
            String[] tweak = set[i].split("=", 2);
            applyStored(context, tweak[0], tweak[1]);
        }
    }
}
