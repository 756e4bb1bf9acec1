/*
 * A read-only summary of memory, core count, charging state, the doze service and the saved GPU
 * renderer.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;

import com.ralrario.lspeedoptimizer.R;
import com.ralrario.lspeedoptimizer.services.DozeService;

public class DashboardFragment extends TweakListFragment {

    @Override
    public String[] info(Context context) {
        // Info rows only; no tweaks, so nothing here can be changed.
        return new String[]{"used_memory_kb", "total_memory_kb", "cpu_cores", "charging", "doze_service", "gpu_renderer"};
    }

    @Override
    public String read(String name, Context context) {
        switch (name) {
            case "used_memory_kb":
                return String.valueOf(tuner.getUsedMemory(true));
            case "total_memory_kb":
                return String.valueOf(tuner.getTotalMemory(true));
            case "cpu_cores":
                return String.valueOf(tuner.getCpuCoreCount());
            case "charging":
                // Each value is shown as text, so booleans appear as "true" or "false".
                return String.valueOf(tuner.isPluggedIn(context));
            case "doze_service":
                return String.valueOf(tuner.isServiceRunning(DozeService.class, context));
            default:
                // Covers gpu_renderer and any name not listed above; the unknown string is shown
                // when the preference is missing.
                return context.getSharedPreferences("app_preferences", Context.MODE_PRIVATE)
                        .getString("gpu_renderer", context.getString(R.string.unknown));
        }
    }
}
