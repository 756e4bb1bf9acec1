/*
 * The battery screen. Aggressive doze starts or stops DozeService, the trigger level goes through
 * DeviceTuner, and the two remaining toggles are read from the act_scripts preferences. applyTweak
 * takes a value from stored() and reports whether it applied one.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;
import android.content.Intent;

import com.ralrario.lspeedoptimizer.services.DozeService;

import app.device.settings.DeviceTuner;

public class BatteryFragment extends TweakListFragment {

    /**
     * The two middle names fall to the default branches of both read and applyTweak.
     */
    public static final String[] TWEAKS = {"aggressive_doze", "disable_when_charging",
            "disable_motion_detection", "low_power_trigger_level"};

    @Override
    public String[] tweaks(Context context) {
        return TWEAKS;
    }

    @Override
    public String read(String name, Context context) {
        switch (name) {
            case "aggressive_doze":
                // Reports whether the service is running now, not a stored choice.
                return tuner.isServiceRunning(DozeService.class, context) ? "enabled" : "disabled";
            case "low_power_trigger_level":
                return String.valueOf(tuner.getLowPowerTriggerLevel(context));
            default:
                // DozeService reads these two from the stored settings file.
                return context.getSharedPreferences("act_scripts", Context.MODE_PRIVATE).getString(name, "disabled");
        }
    }

    public static boolean applyTweak(String tweak, Context context) {
        String value = stored(TWEAKS, tweak, context);
        // A null value means nothing to apply, and false tells the caller that nothing was done.
        if (value == null) {
            return false;
        }
        DeviceTuner tuner = new DeviceTuner();
        switch (tweak) {
            case "aggressive_doze":
                Intent doze = new Intent(context, DozeService.class);
                // Any value other than exactly "enabled" stops the service.
                if (value.equals("enabled")) {
                    context.startService(doze);
                } else {
                    context.stopService(doze);
                }
                log(tuner, "Aggressive doze " + value);
                break;
            case "low_power_trigger_level":
                // A non-numeric value makes parseInt throw NumberFormatException.
                tuner.setLowPowerTriggerLevel(context, Integer.parseInt(value));
                break;
            default:
                // No setting is changed for the two preference toggles; only a log line such as
                // "disable_when_charging enabled" is added.
                log(tuner, tweak + " " + value);
                break;
        }
        return true;
    }
}
