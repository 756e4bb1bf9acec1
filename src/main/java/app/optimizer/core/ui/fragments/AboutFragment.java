/*
 * Shows the about text with the installed version name filled in.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrario.lspeedoptimizer.R;

public class AboutFragment extends TweakListFragment {

    @Override
    public String read(String name, Context context) {
        try {
            // The name argument is ignored; any name yields the package's versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An empty string is then placed in the about text instead of a version.
            return "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // about_text is a format string, and the version fills its placeholder.
        return textScreen(getString(R.string.about_text, read("version", requireContext())));
    }
}
