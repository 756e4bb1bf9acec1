/*
 * Robolectric tests of two services. DozeService reacts to screen, power and idle-mode broadcasts
 * by running dumpsys deviceidle commands; ExecutorService applies one stored tweak named in its
 * start intent, then stops itself. Each test resets Device and sets
 * lock_screen_lock_after_timeout, then checks the results through Device's commands.log and
 * deviceidle files and through the service shadows. Some doze effects appear only after the
 * broadcast returns, so awaitIdleState polls rather than reading once.
 */
package com.ralrario.lspeedoptimizer.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.PowerManager;
import android.provider.Settings;
import android.view.Display;

import com.ralrario.lspeedoptimizer.Device;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        Device.reset(app);
        // The short timeout lets doze that is scheduled after screen-off arrive within
        // awaitIdleState's window; two tests raise it to 1500 or 3000 so that doze is still
        // pending when they act.
        Settings.Secure.putInt(app.getContentResolver(), "lock_screen_lock_after_timeout", 50);
    }

    /**
     * Each named option is stored as "enabled" in act_scripts before the service is created;
     * startCommand(0, 1) passes flags 0 and start id 1.
     */
    private ServiceController<DozeService> startDoze(String... enabledOptions) {
        for (String option : enabledOptions) {
            app.getSharedPreferences("act_scripts", 0).edit().putString(option, "enabled").commit();
        }
        return Robolectric.buildService(DozeService.class).create().startCommand(0, 1);
    }

    /**
     * The display state is set first so it matches the action by the time the receivers run; idle
     * runs the queued delivery on the main looper.
     */
    private void broadcast(String action, int displayState) {
        shadowOf(ShadowDisplay.getDefaultDisplay()).setState(displayState);
        app.sendBroadcast(new Intent(action));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the deviceidle file every 50 ms, at most 100 times (about 5 s), and stops early on the
     * expected text; it returns the last value read, so a test that expects ACTIVE here passes
     * only if IDLE never appeared in that window.
     */
    private static String awaitIdleState(String expected) throws Exception {
        String state = "";
        for (int i = 0; i < 100 && !state.equals(expected); i++) {
            Thread.sleep(50);
            state = Device.read("deviceidle").trim();
        }
        return state;
    }

    @Test
    public void dozeServiceStartsInTheForegroundAndGrantsDump() throws Exception {
        DozeService service = startDoze().get();
        // The doze service's foreground notification uses id 2; ExecutorService uses 4.
        assertEquals(2, shadowOf(service).getLastForegroundNotificationId());
        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("doze_service", notification.getChannelId());
        assertEquals(Notification.PRIORITY_MIN, notification.priority);
        // A screen-off receiver is registered as soon as the service starts;
        // destroyLeavesDozeAndUnregisters checks that it is removed again.
        assertFalse(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertTrue(Device.read("commands.log").contains("pm grant com.ralrario.lspeedoptimizer android.permission.DUMP"));
    }

    @Test
    public void screenOffForcesDozeAndScreenOnLeavesIt() throws Exception {
        shadowOf(app).grantPermissions("android.permission.DUMP");
        startDoze("disable_motion_detection");
        broadcast(Intent.ACTION_SCREEN_OFF, Display.STATE_OFF);
        assertEquals("IDLE", awaitIdleState("IDLE"));
        String commands = Device.read("commands.log");
        // The four commands must appear consecutively and in this order: disable all, enable all,
        // force deep idle, then the sensorservice restriction.
        assertTrue(commands, commands.contains("dumpsys deviceidle disable all\ndumpsys deviceidle enable all\n"
                + "dumpsys deviceidle force-idle deep\ndumpsys sensorservice restrict com.android.server.display"));

        broadcast(Intent.ACTION_SCREEN_ON, Display.STATE_ON);
        assertEquals("ACTIVE", Device.read("deviceidle").trim());
        assertTrue(Device.read("commands.log").contains("dumpsys deviceidle unforce"));
    }

    @Test
    public void chargingWithTheOptionKeepsDozeAway() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_PLUGGED, 1));
        startDoze("disable_when_charging");
        broadcast(Intent.ACTION_SCREEN_OFF, Display.STATE_OFF);
        // The test expects ACTIVE while waiting for IDLE: with EXTRA_PLUGGED at 1 and
        // disable_when_charging on, the state must not turn IDLE within the 5 s window.
        assertEquals("ACTIVE", awaitIdleState("IDLE"));

        // Forcing IDLE and then sending power-connected checks that plugging in brings the state
        // back to ACTIVE at once, with no polling.
        Device.write("deviceidle", "IDLE");
        broadcast(Intent.ACTION_POWER_CONNECTED, Display.STATE_OFF);
        assertEquals("ACTIVE", Device.read("deviceidle").trim());
    }

    @Test
    public void maintenanceWindowSchedulesDozeAgainInAMinute() throws Exception {
        startDoze();
        // During a maintenance window the service leaves the state as it is and holds a wake lock
        // with this tag while doze is scheduled again.
        Device.write("deviceidle", "IDLE_MAINTENANCE");
        broadcast(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED, Display.STATE_OFF);
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());
        assertEquals("com.ralrario.lspeedoptimizer:enterdozewakelock", shadowOf(wakeLock).getTag());
        assertEquals("IDLE_MAINTENANCE", Device.read("deviceidle").trim());
    }

    @Test
    public void destroyLeavesDozeAndUnregisters() throws Exception {
        Settings.Secure.putInt(app.getContentResolver(), "lock_screen_lock_after_timeout", 1500);
        ServiceController<DozeService> controller = startDoze();
        broadcast(Intent.ACTION_SCREEN_OFF, Display.STATE_OFF);
        Device.write("deviceidle", "IDLE");
        // Destroy is checked at once: state ACTIVE and the receiver gone; with the 1500 timeout,
        // the doze scheduled on screen-off must then never come within the poll.
        controller.destroy();
        assertEquals("ACTIVE", Device.read("deviceidle").trim());
        assertTrue(shadowOf(app).getReceiversForIntent(new Intent(Intent.ACTION_SCREEN_OFF)).isEmpty());
        assertEquals("ACTIVE", awaitIdleState("IDLE"));
    }

    @Test
    public void screenOnCancelsTheDozeThatAnUnplugRescheduled() throws Exception {
        // The unplug schedules doze again after screen-off, and screen-on must cancel that too;
        // with the 3000 timeout, the state stays ACTIVE for the whole 5 s poll.
        Settings.Secure.putInt(app.getContentResolver(), "lock_screen_lock_after_timeout", 3000);
        startDoze();
        broadcast(Intent.ACTION_SCREEN_OFF, Display.STATE_OFF);
        broadcast(Intent.ACTION_POWER_DISCONNECTED, Display.STATE_OFF);
        broadcast(Intent.ACTION_SCREEN_ON, Display.STATE_ON);
        assertEquals("ACTIVE", awaitIdleState("IDLE"));
    }

    /**
     * The tweak name travels as the intent's "tweak" extra; a null name leaves that extra null.
     */
    private ExecutorService execute(String tweak) {
        return Robolectric.buildService(ExecutorService.class, new Intent().putExtra("tweak", tweak))
                .create().startCommand(0, 1).get();
    }

    @Test
    public void executorAppliesTheNamedTweakAndStops() {
        app.getSharedPreferences("act_scripts", 0).edit().putString("window_animation_scale", "0.5").commit();
        ExecutorService service = execute("window_animation_scale");
        assertEquals(4, shadowOf(service).getLastForegroundNotificationId());
        // The stored value 0.5 ends up in Settings.Global under the same key.
        assertEquals("0.5", Settings.Global.getString(app.getContentResolver(), "window_animation_scale"));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void executorStopsCleanlyWithoutAKnownTweak() {
        // An unknown name or a missing extra must still make the service stop itself rather than
        // leave it running in the foreground.
        assertTrue(shadowOf(execute("no_such_tweak")).isStoppedBySelf());
        assertTrue(shadowOf(execute(null)).isStoppedBySelf());
    }
}
