/*
 * Lists the app's own options as editable rows. It reads and writes them in "app_preferences"
 * rather than storing them through applyStored, so no service starts for them. Any change other
 * than show_animations recreates the activity.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.widget.EditText;

/**
 * The app's own options in "app_preferences": theme (light, dark, amoled), navbar_color and
 * show_animations (true or false).
 */
public class SettingsFragment extends TweakListFragment {

    @Override
    public String[] tweaks(Context context) {
        return new String[]{"theme", "navbar_color", "show_animations"};
    }

    public SharedPreferences appPrefs(Context context) {
        return context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE);
    }

    @Override
    public String read(String name, Context context) {
        if (name.equals("theme")) {
            return appPrefs(context).getString("theme", "dark");
        }
        // Every option but theme is read as a boolean that defaults to true, so an unset
        // navbar_color shows "true".
        return String.valueOf(appPrefs(context).getBoolean(name, true));
    }

    @Override
    public void set(String name, String value, EditText field) {
        if (name.equals("theme")) {
            appPrefs(requireContext()).edit().putString(name, value).commit();
        } else {
            // parseBoolean gives false for anything but "true" in any letter case, so a typed
            // value such as "yes" is stored as false.
            appPrefs(requireContext()).edit().putBoolean(name, Boolean.parseBoolean(value)).commit();
        }
        // The theme and the navigation bar colour are applied when the activity is created.
        if (!name.equals("show_animations")) {
            requireActivity().recreate();
        }
    }
}
