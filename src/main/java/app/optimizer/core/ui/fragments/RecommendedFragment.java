/*
 * Feeds ProfilesFragment one fixed value set through sets().
 */
package app.optimizer.core.ui.fragments;

/**
 * The recommended tweak values, applied as a profile is.
 */
public class RecommendedFragment extends ProfilesFragment {

    /**
     * Each inner array is one set: its first entry names the set's row, and the rest are
     * name=value pairs.
     */
    public static final String[][] RECOMMENDED = {
            {"recommended", "window_animation_scale=0.5", "transition_animation_scale=0.5",
                    "animator_duration_scale=0.5", "wifi_scan_always_enabled=0", "read_ahead_kb=512",
                    "disable_when_charging=enabled"}};

    @Override
    public String[][] sets() {
        return RECOMMENDED;
    }
}
