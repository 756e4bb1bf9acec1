/*
 * Shows the log file in full, with a placeholder when it is empty.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ralrario.lspeedoptimizer.R;

import app.device.settings.ShellConstants;

/**
 * The log of every change, read through the root shell.
 */
public class LogViewFragment extends TweakListFragment {

    @Override
    public String read(String name, Context context) {
        // Ignores name; onCreateView passes the log path anyway.
        return tuner.readFileWithProvider(ShellConstants.LOG_FILE, true, false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String log = read(ShellConstants.LOG_FILE, requireContext());
        // An empty read, which also happens when the shell fails, shows the log_empty text.
        return textScreen(log.isEmpty() ? getString(R.string.log_empty) : log);
    }
}
