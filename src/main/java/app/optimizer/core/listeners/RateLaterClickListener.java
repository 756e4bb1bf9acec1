/*
 * A dialog button handler that only dismisses the dialog.
 */
package app.optimizer.core.listeners;

import android.content.DialogInterface;

import com.ralrario.lspeedoptimizer.activities.MainActivity;

/**
 * Closes the rate dialog; it is not asked again.
 */
public class RateLaterClickListener implements DialogInterface.OnClickListener {

    /**
     * The activity argument is not kept.
     */
    public RateLaterClickListener(MainActivity activity) {
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
