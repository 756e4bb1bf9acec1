/*
 * Subclasses name their rows through info and tweaks and supply read. onCreateView builds one row
 * per name into a vertical list inside a ScrollView, calling read for each row. A tap on a row's
 * button calls set, which by default goes through applyStored. The static helpers need no
 * fragment, so callers outside a screen can use them with only a Context or a DeviceTuner.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ralrario.lspeedoptimizer.R;
import com.ralrario.lspeedoptimizer.services.ExecutorService;

import java.util.Arrays;

import app.device.settings.DeviceTuner;
import app.device.settings.ShellConstants;

/**
 * A screen of rows, one R.layout.tweak_row each: name, the device's current value and a button.
 * Setting a tweak stores its value in "act_scripts" under the tweak's name and has ExecutorService
 * apply it.
 */
public abstract class TweakListFragment extends Fragment {

    public DeviceTuner tuner = new DeviceTuner();
    /**
     * Created in onCreateView, so addRow must not run before it.
     */
    public LinearLayout list;

    /** Rows that only show a value. */
    public String[] info(Context context) {
        return new String[0];
    }

    /** Rows whose value can be set. */
    public String[] tweaks(Context context) {
        return new String[0];
    }

    /** A row's current value. */
    public abstract String read(String name, Context context);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        // Info rows come first, then tweak rows. Info rows get a disabled field and a hidden
        // button, so they only show what read answered.
        for (String name : info(requireContext())) {
            addRow(inflater, name, false, false);
        }
        for (String name : tweaks(requireContext())) {
            addRow(inflater, name, true, true);
        }
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(list);
        return scroll;
    }

    public void addRow(LayoutInflater inflater, String name, boolean editable, boolean withButton) {
        // The list is passed only for layout parameters; attachToRoot is false because addView
        // attaches the row once it is filled.
        View row = inflater.inflate(R.layout.tweak_row, list, false);
        ((TextView) row.findViewById(R.id.tweak_name)).setText(name);
        EditText value = row.findViewById(R.id.tweak_value);
        // read runs here, once per row, on the main thread while the view is built, so a slow read
        // delays the whole screen.
        value.setText(read(name, requireContext()));
        value.setEnabled(editable);
        Button set = row.findViewById(R.id.tweak_set);
        set.setVisibility(withButton ? View.VISIBLE : View.GONE);
        // The text is taken and trimmed at tap time, so " 0.5 " is stored as "0.5". The field
        // itself is passed so overrides can write a result back into it.
        set.setOnClickListener(v -> set(name, value.getText().toString().trim(), value));
        list.addView(row);
    }

    public void set(String name, String value, EditText field) {
        applyStored(requireContext(), name, value);
    }

    /**
     * Stores the value and starts ExecutorService for it. commit, not apply: DozeService reads the
     * stored file through the shell.
     */
    public static void applyStored(Context context, String name, String value) {
        context.getSharedPreferences("act_scripts", Context.MODE_PRIVATE).edit().putString(name, value).commit();
        context.startService(new Intent(context, ExecutorService.class).putExtra("tweak", name));
    }

    /** The value stored for the tweak when it is one of the given names, null otherwise. */
    public static String stored(String[] names, String tweak, Context context) {
        // Checking the names first keeps a fragment from answering for another screen's tweak,
        // even when that tweak has a value stored.
        if (!Arrays.asList(names).contains(tweak)) {
            return null;
        }
        return context.getSharedPreferences("act_scripts", Context.MODE_PRIVATE).getString(tweak, null);
    }

    public static void log(DeviceTuner tuner, String change) {
        // The line is the tuner's timeStamp, a space and the change, so readers match the change
        // at the line's end.
        tuner.writeEchoWithLog(ShellConstants.LOG_FILE, tuner.timeStamp + " " + change, true, true, false);
    }

    /** Writes a kernel setting through the root shell. */
    public static void write(DeviceTuner tuner, String path, String value) {
        tuner.writeEchoWithLog(path, value, false, true, false);
    }

    public String cat(String path) {
        return tuner.runShell("cat " + path, false, true);
    }

    /** A screen of plain text. */
    public View textScreen(CharSequence text) {
        TextView view = new TextView(requireContext());
        view.setText(text);
        // setPadding takes pixels, so the margin is 32 px at every screen density.
        view.setPadding(32, 32, 32, 32);
        ScrollView scroll = new ScrollView(requireContext());
        scroll.addView(view);
        return scroll;
    }
}
