/*
 * Forces the device into deep idle through a root shell a short delay after the screen goes off,
 * and lifts the forced idle when the screen comes back on or a charger connects. onCreate
 * registers the inner receiver for screen, power and idle-mode broadcasts, and grants DUMP through
 * root if it is missing. onStartCommand runs the service in the foreground. Each broadcast rereads
 * two option flags from the settings file and pins the process's oom_score_adj. It then either
 * schedules enterDoze on a Timer under a partial wake lock, or cancels that timer and calls
 * exitDoze. The receiver on the main thread and the timer thread share dozeTimer, wakeLock and
 * both flags.
 */
package com.ralrario.lspeedoptimizer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.Process;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ralrario.lspeedoptimizer.R;

import app.shared.common.root.shell.provider.ShellProvider;
import app.device.settings.DeviceTuner;
import app.device.settings.PermissionChecker;
import app.device.settings.ShellConstants;
import app.device.settings.ShellExecutor;

import java.util.Objects;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

/**
 * Service responsible for enabling/disabling Doze mode
 * Receiver for Screen on/off, power connected/disconnected,
 */

public class DozeService extends Service {

    /**
     * Root shell reopened by onCreate, exitDoze and every broadcast, and closed after each use;
     * onDestroy closes it once more.
     */
    public ShellExecutor dozeShell;

    /**
     * Replaced with a fresh Timer each time a delayed doze entry is scheduled; cancelling it drops
     * the pending entry, and a cancelled Timer is not reused, since every scheduling branch
     * assigns a new one first.
     */
    public Timer dozeTimer;
    public PowerManager powerManager;
    /**
     * Partial wake lock held from scheduling until the timer task has run enterDoze; it stays null
     * until the first branch that schedules doze entry runs.
     */
    public PowerManager.WakeLock wakeLock;

    public String logTag = "L Speed doze service";

    /**
     * Both flags are false until the first broadcast and are refreshed from the settings file at
     * the start of every broadcast; disableMotionDetection also gates the sensor commands in
     * enterDoze and exitDoze.
     */
    public boolean disableWhenCharging;
    public boolean disableMotionDetection;

    public DeviceTuner commandRunner = new DeviceTuner();
    public PermissionChecker permissionChecker = new PermissionChecker();
    /**
     * Non-root shell opened and closed within each getIdleState call; kept in a field so onDestroy
     * can close it too.
     */
    public ShellExecutor stateShell;

    // Receiver
    public DozeReceiver receiver;

    // Method to get current idle state
    public final String getIdleState() {
        stateShell = ShellProvider.getShell(true);

        String state = commandRunner.runCommand("dumpsys deviceidle", false, stateShell);

        ShellProvider.closeShell(stateShell);

        // Order matters because "mState=IDLE" is a substring of "mState=IDLE_PENDING" and
        // "mState=IDLE_MAINTENANCE", so both are tested before the IDLE test; output containing
        // "mState=IDLE_MAINTENANCE" would otherwise be reported as IDLE.
        if (state.contains("mState=ACTIVE")) {
            return "ACTIVE";
        } else if (state.contains("mState=INACTIVE")) {
            return "INACTIVE";
        } else if (state.contains("mState=IDLE_PENDING")) {
            return "IDLE_PENDING";
        } else if (state.contains("mState=SENSING")) {
            return "SENSING";
        } else if (state.contains("mState=LOCATING")) {
            return "LOCATING";
        } else if (state.contains("mState=IDLE_MAINTENANCE")) {
            return "IDLE_MAINTENANCE";
        } else if (state.contains("mState=IDLE")) {
            return "IDLE";
        } else if (state.contains("mState=PRE_IDLE")) {
            return "PRE_IDLE";
        } else if (state.contains("mState=WAITING_FOR_NETWORK")) {
            return "WAITING_FOR_NETWORK";
        } else if (state.contains("mState=OVERRIDE")) {
            return "OVERRIDE";
        } else {
            // Returned when no known state appears, for example if the dump yields nothing;
            // callers use equals, so "" counts as not ACTIVE and makes the screen-on branch call
            // exitDoze.
            return "";
        }
    }

    // Method to enter doze mode
    public final void enterDoze(final Context context) {
        // A shell of its own: this runs on the timer thread, while the receiver reassigns and
        // closes the dozeShell field on the main thread.
        ShellExecutor dozeShell = ShellProvider.getRootShell(true);

        // Above API M the "all" and "deep" forms are used, and on M the plain forms are used; in
        // both cases the idle controller is disabled and re-enabled before force-idle is issued.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            commandRunner.runCommand("dumpsys deviceidle disable all", false,
                    dozeShell);
            commandRunner.runCommand("dumpsys deviceidle enable all", false,
                    dozeShell);
            commandRunner.runCommand("dumpsys deviceidle force-idle deep", false,
                    dozeShell);
        } else {
            commandRunner.runCommand("dumpsys deviceidle disable", false,
                    dozeShell);
            commandRunner.runCommand("dumpsys deviceidle enable", false,
                    dozeShell);
            commandRunner.runCommand("dumpsys deviceidle force-idle", false,
                    dozeShell);
        }

        // The sensor restriction runs only when the option is on and canControlSensors grants it;
        // exitDoze undoes it under the same two conditions.
        if (disableMotionDetection
                && permissionChecker.canControlSensors(context)) {
            commandRunner.runCommand("dumpsys sensorservice restrict com.android.server.display", false, dozeShell);
        }

        ShellProvider.closeShell(dozeShell);

        Log.d(logTag, "Entering Doze mode");
    }

    // Method to disable WakeLock
    public final void releaseWakeLock(PowerManager.WakeLock lockName) {
        // A null lock means none has been created yet, and a lock that is not held has already
        // been released or has timed out; both are skipped.
        if (lockName != null && lockName.isHeld()) {
            Log.i(logTag, "Disabling wakelock");
            lockName.release();
            Log.i(logTag, "Wakelock disabled");
        }
    }

    // Method to exit doze mode
    public final void exitDoze(final Context context) {
        // Uses the shared field rather than a local shell, so this call replaces whatever shell
        // the field held.
        dozeShell = ShellProvider.getRootShell(true);

        // Above API M the forced idle is removed with unforce; on M the state is advanced with
        // step.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            commandRunner.runCommand("dumpsys deviceidle unforce", false,
                    dozeShell);
        } else {
            commandRunner.runCommand("dumpsys deviceidle step", false,
                    dozeShell);
        }

        if (disableMotionDetection
                && permissionChecker.canControlSensors(context)) {
            commandRunner.runCommand("dumpsys sensorservice enable", false, dozeShell);

            // Exactly one of the two auto-rotate blocks runs, because the first restores the
            // setting: enabled goes false, waits 200 ms, then true, so the second check then reads
            // enabled and is skipped; disabled instead goes true and back to false.
            if (commandRunner.isAutoRotateEnabled(context)) {
                commandRunner.setAutoRotate(context, false);
                try {
                    TimeUnit.MILLISECONDS.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                commandRunner.setAutoRotate(context, true);
            }

            if (!commandRunner.isAutoRotateEnabled(context)) {
                commandRunner.setAutoRotate(context, true);
                try {
                    TimeUnit.MILLISECONDS.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                commandRunner.setAutoRotate(context, false);
            }

            try {
                TimeUnit.MILLISECONDS.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // The brightness mode flips the same way: 1 becomes 0 and then 1, after which the ==0
            // test fails; 0 becomes 1 and then 0. Any other value runs neither block.
            if (commandRunner.getScreenBrightnessMode(context) == 1) {
                commandRunner.setScreenBrightnessMode(0, context);
                try {
                    TimeUnit.MILLISECONDS.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                commandRunner.setScreenBrightnessMode(1, context);
            }

            if (commandRunner.getScreenBrightnessMode(context) == 0) {
                commandRunner.setScreenBrightnessMode(1, context);
                try {
                    TimeUnit.MILLISECONDS.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                commandRunner.setScreenBrightnessMode(0, context);
            }
        }

        ShellProvider.closeShell(dozeShell);

        Log.d(logTag, "Exiting Doze mode");
    }

    /**
     * The service is only started, never bound.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        Log.d(logTag, "onBind called, returning null");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.d(logTag, "onCreate called, service created");

        // Init receiver
        receiver = new DozeReceiver();

        // Init variables
        dozeTimer = new Timer();
        // Used by the receiver to create the wake locks that keep the CPU awake until a delayed
        // doze entry runs.
        powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);

        // Init BroadcastReceivers
        IntentFilter filter = new IntentFilter();

        // Screen on and screen off must be registered at runtime like this, because they are not
        // delivered to receivers declared in the manifest.
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        filter.addAction(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The light-idle action is given as a literal and added only from API N onward.
            filter.addAction("android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED");
        }
        registerReceiver(receiver, filter);

        // dumpsys deviceidle needs DUMP, so it is granted through root only when the check fails.
        if (!permissionChecker.hasDumpPermission(this)) {
            dozeShell = ShellProvider.getRootShell(true);
            this.permissionChecker.grantPermissions(dozeShell, new String[]{"android.permission.DUMP"});
            ShellProvider.closeShell(dozeShell);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d(logTag, "onDestroy called, service destroyed");

        // The timer is cancelled before exitDoze so that a pending entry cannot force idle again
        // after it has been lifted.
        dozeTimer.cancel();
        exitDoze(DozeService.this);

        ShellProvider.closeShell(dozeShell);
        ShellProvider.closeShell(stateShell);

        releaseWakeLock(wakeLock);
        // Unregistered last, after the shells are closed and the wake lock is released.
        unregisterReceiver(receiver);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d(logTag, "onStartCommand called, service started");
        String CHANNEL_NAME = getString(R.string.aggressive_doze);
        String CHANNEL_ID = "doze_service";

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent startApp = getPackageManager().getLaunchIntentForPackage("com.ralrario.lspeedoptimizer");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, startApp, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the channel gets minimum importance, matching PRIORITY_MIN below for
            // older versions.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_MIN);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        mBuilder.setContentTitle(getString(R.string.l_speed_is_running));
        mBuilder.setContentText(getString(R.string.tap_to_open_app));
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setPriority(Notification.PRIORITY_MIN);
        mBuilder.setColor(getResources().getColor(R.color.light_color_accent));
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setOngoing(false);
        Notification notification = mBuilder.build();
        // Notification id 2 keeps this service's foreground notification separate from
        // ExecutorService, which uses 4.
        startForeground(2, notification);

        // START_STICKY asks the system to recreate the service if it kills it.
        return START_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Log.d(logTag, "onTaskRemoved called");
    }

    // Receiver for Screen on/off, power connected/disconnected,
    public class DozeReceiver extends BroadcastReceiver {

        /**
         * The process's own id, refreshed on every broadcast and used to build its /proc
         * oom_score_adj path.
         */
        public int pid;

        @Override
        public void onReceive(final Context context, Intent intent) {
            commandRunner.prepareDirectory(context.getFilesDir());

            // The lock screen timeout is used in milliseconds as the doze delay; for example,
            // 30000 schedules doze at 30000 ms under a lock of 35000 ms, which leaves 5 s for
            // enterDoze.
            int lockScreenTimeout = commandRunner.getLockScreenTimeout(context);
            pid = Process.myPid();

            dozeShell = ShellProvider.getRootShell(true);

            Log.d(logTag, "reloadSettings called, reloading service settings");

            // The same file is read twice; each flag is true only when its exact "enabled" element
            // appears, so a missing file or any other value leaves it false.
            disableWhenCharging = commandRunner.readFileViaShell(ShellConstants.settingsPath, dozeShell, false).contains("<string name=\"disable_when_charging\">enabled</string>");

            disableMotionDetection = commandRunner.readFileViaShell(ShellConstants.settingsPath, dozeShell, false).contains("<string name=\"disable_motion_detection\">enabled</string>");

            if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                Log.d(logTag, "Screen ON");
                // Every branch writes -1000 for this process and then closes the shell at once;
                // the later work opens its own shells through getIdleState, exitDoze and
                // enterDoze.
                commandRunner.writeEcho(ShellConstants.procPath + "/" + pid + "/oom_score_adj", "-1000", false, dozeShell, false);
                ShellProvider.closeShell(dozeShell);
                // Screen on drops the lock and any pending entry, then lifts the forced idle
                // unless the state is already ACTIVE.
                releaseWakeLock(wakeLock);
                dozeTimer.cancel();
                if (!getIdleState().equals("ACTIVE")) {
                    exitDoze(context);
                }
            } else if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Log.d(logTag, "Screen OFF");
                commandRunner.writeEcho(ShellConstants.procPath + "/" + pid + "/oom_score_adj", "-1000", false, dozeShell, false);
                ShellProvider.closeShell(dozeShell);

                // Doze entry is skipped while charging only when the option is set, and during a
                // call only when both call checks hold.
                if (disableWhenCharging && commandRunner.isPluggedIn(context)) {
                    Log.i(logTag, "Disable when charging enabled, skip entering Doze");
                } else if (commandRunner.isAudioCall(context) && commandRunner.isInCall(context)) {
                    Log.i(logTag, "User in phone call, skip entering Doze");
                } else {
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "com.ralrario.lspeedoptimizer:enter_doze_wakelock");
                    Log.i(logTag, "Acquiring EnterDozeWakelock");
                    wakeLock.acquire(lockScreenTimeout + 5000);
                    dozeTimer = new Timer();
                    Log.d(logTag, "Delaying doze for " + lockScreenTimeout + "ms");
                    // The task runs on the timer thread; the wake lock is released only after
                    // enterDoze returns.
                    dozeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            enterDoze(context);
                            releaseWakeLock(wakeLock);
                        }
                    }, lockScreenTimeout);
                }
            } else if (Objects.equals(intent.getAction(), Intent.ACTION_POWER_CONNECTED)) {
                Log.d(logTag, "Charger connected");
                commandRunner.writeEcho(ShellConstants.procPath + "/" + pid + "/oom_score_adj", "-1000", false, dozeShell, false);
                ShellProvider.closeShell(dozeShell);
                // A pending doze is cancelled, and doze is left, only when the option is set; doze
                // is left when the device is IDLE or the display is off.
                if (disableWhenCharging) {
                    releaseWakeLock(wakeLock);
                    dozeTimer.cancel();
                }
                if (getIdleState().equals("IDLE") || !commandRunner.isDisplayOn(context)) {
                    if (disableWhenCharging) {
                        exitDoze(context);
                    }
                }
            } else if (Objects.equals(intent.getAction(), Intent.ACTION_POWER_DISCONNECTED)) {
                Log.d(logTag, "Charger disconnected");
                commandRunner.writeEcho(ShellConstants.procPath + "/" + pid + "/oom_score_adj", "-1000", false, dozeShell, false);
                ShellProvider.closeShell(dozeShell);

                // On disconnect, doze is scheduled only when the display is off, and any pending
                // entry is cancelled before a new timer replaces it.
                if (commandRunner.isAudioCall(context) && commandRunner.isInCall(context)) {
                    Log.i(logTag, "User in phone call, skip entering Doze");
                } else if (!commandRunner.isDisplayOn(context)) {
                    wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                            "com.ralrario.lspeedoptimizer:enterdozewakelock");
                    Log.i(logTag, "Acquiring EnterDozeWakelock");
                    wakeLock.acquire(lockScreenTimeout + 5000);
                    dozeTimer.cancel();
                    dozeTimer = new Timer();
                    Log.d(logTag, "Delaying doze for " + lockScreenTimeout + "ms");
                    dozeTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            enterDoze(context);
                            releaseWakeLock(wakeLock);
                        }
                    }, lockScreenTimeout);
                }
            } else if (Objects.equals(intent.getAction(), PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED)) {
                Log.d(logTag, "Device received ACTION_DEVICE_IDLE_MODE_CHANGED broadcast");
                Log.d(logTag, "IDLE_MODE: " + getIdleState());

                commandRunner.writeEcho(ShellConstants.procPath + "/" + pid + "/oom_score_adj", "-1000", false, dozeShell, false);
                ShellProvider.closeShell(dozeShell);

                // During a maintenance window with the display off, doze is re-entered after 60000
                // ms under a 65000 ms lock, which leaves 5 s for enterDoze.
                if (!commandRunner.isDisplayOn(context)) {
                    if (getIdleState().equals("IDLE_MAINTENANCE")) {
                        Log.d(logTag, "Device exited Doze for maintenance");
                        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
                                "com.ralrario.lspeedoptimizer:enterdozewakelock");
                        Log.i(logTag, "Acquiring IdleMaintenanceWakelock");
                        wakeLock.acquire(65000);
                        dozeTimer = new Timer();
                        Log.d(logTag, "Idle maintenance will last for 1 minute");
                        dozeTimer.schedule(new TimerTask() {
                            @Override
                            public void run() {
                                enterDoze(context);
                                releaseWakeLock(wakeLock);
                            }
                        }, 60000);
                    }
                }
            } else if (Objects.equals(intent.getAction(), "android.os.action.LIGHT_DEVICE_IDLE_MODE_CHANGED")) {
                // The light-idle change is only logged and gets the same oom_score_adj write;
                // nothing is scheduled.
                Log.d(logTag, "Device received LIGHT_DEVICE_IDLE_MODE_CHANGED broadcast");
                Log.d(logTag, "LIGHT_IDLE_MODE: " + getIdleState());

                commandRunner.writeEcho(ShellConstants.procPath + "/" + pid + "/oom_score_adj", "-1000", false, dozeShell, false);
                ShellProvider.closeShell(dozeShell);
            }
        }
    }
}
