/*
 * General display and input settings. read maps each name to a DeviceTuner getter, and applyTweak
 * maps the stored string to the matching setter. The animation scales and haptic feedback stay
 * strings, while the other settings are parsed first. Unlike most apply methods here, this one
 * writes no log line.
 */
package app.optimizer.core.ui.fragments;

import android.content.Context;

import app.device.settings.DeviceTuner;

public class MainTweaksFragment extends TweakListFragment {

    /**
     * Profiles use the first four names, for example window_animation_scale=0.5 and
     * screen_off_timeout=15000.
     */
    public static final String[] TWEAKS = {"window_animation_scale", "transition_animation_scale",
            "animator_duration_scale", "screen_off_timeout", "screen_brightness_mode", "auto_rotate",
            "haptic_feedback", "monochrome"};

    @Override
    public String[] tweaks(Context context) {
        return TWEAKS;
    }

    @Override
    public String read(String name, Context context) {
        switch (name) {
            case "window_animation_scale":
                // The three animation scales come back as strings and are shown unchanged.
                return tuner.getWindowAnimationScale(context);
            case "transition_animation_scale":
                return tuner.getTransitionAnimationScale(context);
            case "animator_duration_scale":
                return tuner.getAnimatorDurationScale(context);
            case "screen_off_timeout":
                // The number and boolean getters are turned into text for display.
                return String.valueOf(tuner.getScreenOffTimeout(context));
            case "screen_brightness_mode":
                return String.valueOf(tuner.getScreenBrightnessMode(context));
            case "auto_rotate":
                return String.valueOf(tuner.isAutoRotateEnabled(context));
            case "haptic_feedback":
                return tuner.getHapticFeedback(context);
            default:
                // The default branch serves monochrome, the last name in TWEAKS.
                return String.valueOf(tuner.getMonochromeState(context));
        }
    }

    public static boolean applyTweak(String tweak, Context context) {
        String value = stored(TWEAKS, tweak, context);
        if (value == null) {
            return false;
        }
        DeviceTuner tuner = new DeviceTuner();
        switch (tweak) {
            case "window_animation_scale":
                // The scale is passed on as the stored string, such as "0.5", without parsing.
                tuner.setWindowAnimationScale(context, value);
                break;
            case "transition_animation_scale":
                tuner.setTransitionAnimationScale(context, value);
                break;
            case "animator_duration_scale":
                tuner.setAnimatorDurationScale(context, value);
                break;
            case "screen_off_timeout":
                // A timeout such as "30000" becomes the int 30000. This setter and the brightness
                // setter take the value before the Context.
                tuner.setScreenOffTimeout(Integer.parseInt(value), context);
                break;
            case "screen_brightness_mode":
                tuner.setScreenBrightnessMode(Integer.parseInt(value), context);
                break;
            case "auto_rotate":
                // Only "true", ignoring case, turns rotation on.
                tuner.setAutoRotate(context, Boolean.parseBoolean(value));
                break;
            case "haptic_feedback":
                tuner.setHapticFeedback(context, value);
                break;
            default:
                // Reached for monochrome. A non-numeric value makes parseInt throw.
                tuner.setMonochrome(context, Integer.parseInt(value));
                break;
        }
        return true;
    }
}
