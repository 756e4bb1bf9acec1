/*
 * The GPU screen. It shows the saved renderer and reads and sets the debug.hwui.renderer system
 * property.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;

import com.ralrario.lspeedoptimizer.R;

import app.device.settings.DeviceTuner;

public class GpuTunerFragment extends TweakListFragment {

    /** The renderer the UI draws with: opengl, skiagl or skiavk. */
    public static final String[] TWEAKS = {"debug.hwui.renderer"};

    @Override
    public String[] info(Context context) {
        // This info row is read from app_preferences, not from the live property.
        return new String[]{"gpu_renderer"};
    }

    @Override
    public String[] tweaks(Context context) {
        return TWEAKS;
    }

    @Override
    public String read(String name, Context context) {
        if (name.equals("gpu_renderer")) {
            return context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
                    .getString("gpu_renderer", context.getString(R.string.unknown));
        }
        // Any other name is taken as a system property and read with getprop.
        return tuner.runShell("getprop " + name, false, true);
    }

    public static boolean applyTweak(String tweak, Context context) {
        String value = stored(TWEAKS, tweak, context);
        if (value == null) {
            return false;
        }
        DeviceTuner tuner = new DeviceTuner();
        // The value goes to setSystemProperty exactly as stored.
        tuner.setSystemProperty(tweak, value);
        log(tuner, "GPU renderer " + value);
        return true;
    }
}
