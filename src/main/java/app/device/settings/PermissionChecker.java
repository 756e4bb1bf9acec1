/*
 * Checks whether the app holds DUMP, which gates sensor control on Android P and later. It can
 * also grant permissions to itself by running "pm grant" through a shell it is handed.
 */
package app.device.settings;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Checks and grants the permissions that the dumpsys calls need.
 */
public class PermissionChecker {

    public boolean hasDumpPermission(Context context) {
        // checkCallingOrSelfPermission also counts the app's own grant, so after grantPermissions
        // has run this can be true without any calling process.
        return context.checkCallingOrSelfPermission("android.permission.DUMP") == PackageManager.PERMISSION_GRANTED;
    }

    /** "dumpsys sensorservice restrict" exists from Android P and needs DUMP. */
    public boolean canControlSensors(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && hasDumpPermission(context);
    }

    /**
     * Runs one command per entry, in array order; an empty array runs nothing.
     */
    public void grantPermissions(ShellExecutor shell, String[] permissions) {
        DeviceTuner tuner = new DeviceTuner();
        for (String permission : permissions) {
            tuner.runCommand("pm grant com.ralrario.lspeedoptimizer " + permission, false, shell);
        }
    }
}
