/*
 * Shows the cache paths with a Clean button and deletes them through the root shell. A log line is
 * added, and a done message is shown in the field.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.ralrario.lspeedoptimizer.R;

/**
 * Deletes the cache folders through the root shell.
 */
public class CleanerFragment extends TweakListFragment {

    /**
     * Shell glob patterns: they empty the system cache folder and every app's cache folder but
     * keep the folders themselves.
     */
    public static final String[] CACHE_DIRS = {"/cache/*", "/data/data/*/cache/*"};

    @Override
    public String[] info(Context context) {
        return new String[]{"cache"};
    }

    @Override
    public String read(String name, Context context) {
        // Ignores name and shows both patterns separated by a space.
        return String.join(" ", CACHE_DIRS);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // The tweak_set button is looked up in list and relabelled Clean.
        Button button = list.findViewById(R.id.tweak_set);
        button.setVisibility(View.VISIBLE);
        button.setText(R.string.clean);
    }

    @Override
    public void set(String name, String value, EditText field) {
        // Paths are deleted in array order, and the log line and message come only after both
        // deletions.
        for (String dir : CACHE_DIRS) {
            tuner.deletePath(dir, true);
        }
        log(tuner, "Cache cleaned");
        field.setText(R.string.clean_done);
    }
}
