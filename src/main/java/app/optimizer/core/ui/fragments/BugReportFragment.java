/*
 * Builds an e-mail from the single description field.
 */
package app.optimizer.core.ui.fragments;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.widget.EditText;
import android.widget.Toast;

import com.ralrario.lspeedoptimizer.R;

import app.device.settings.ShellConstants;

/**
 * Sends the description, the device and the log by e-mail.
 */
public class BugReportFragment extends TweakListFragment {

    @Override
    public String[] tweaks(Context context) {
        // One input row, whose entered text reaches set() as value.
        return new String[]{"description"};
    }

    @Override
    public String read(String name, Context context) {
        // The field always starts empty.
        return "";
    }

    @Override
    public void set(String name, String value, EditText field) {
        // An empty description stops here, and no e-mail is built.
        if (value.isEmpty()) {
            Toast.makeText(requireContext(), R.string.bug_report_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        // Example: "App froze" on a device reporting model X and release 10 gives "App froze\n\nX,
        // Android 10\n\n" followed by the whole log file.
        String text = value + "\n\n" + Build.MODEL + ", Android " + Build.VERSION.RELEASE + "\n\n"
                + tuner.readFileWithProvider(ShellConstants.LOG_FILE, true, false);
        // ACTION_SENDTO with a mailto: URI limits the choice to mail apps, and the address comes
        // from a string resource.
        Intent email = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.bug_report_address)))
                .putExtra(Intent.EXTRA_SUBJECT, getString(R.string.bug_report))
                .putExtra(Intent.EXTRA_TEXT, text);
        try {
            startActivity(email);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(requireContext(), R.string.no_email_app, Toast.LENGTH_SHORT).show();
        }
    }
}
