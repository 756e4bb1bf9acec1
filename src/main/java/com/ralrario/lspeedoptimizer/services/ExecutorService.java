/*
 * Runs one tweak, named by the "tweak" string extra of the start intent, and then stops itself.
 * onStartCommand goes foreground with a low-priority notification and opens a root shell in
 * shellSession. It then offers the name to each fragment's static applyTweak in a fixed order, and
 * the first handler that returns true ends the chain. It logs the outcome, closes the shell,
 * removes the notification and stops the service. START_NOT_STICKY means a killed run is not
 * restarted.
 */
package com.ralrario.lspeedoptimizer.services;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;

import com.ralrario.lspeedoptimizer.R;

import app.shared.common.root.shell.provider.ShellProvider;
import app.optimizer.core.ui.fragments.BatteryFragment;
import app.optimizer.core.ui.fragments.CpuTunerFragment;
import app.optimizer.core.ui.fragments.EntropyFragment;
import app.optimizer.core.ui.fragments.FstrimFragment;
import app.optimizer.core.ui.fragments.GpuTunerFragment;
import app.optimizer.core.ui.fragments.IoTweaksFragment;
import app.optimizer.core.ui.fragments.LnetOptimizerFragment;
import app.optimizer.core.ui.fragments.MainTweaksFragment;
import app.optimizer.core.ui.fragments.RamManagerFragment;
import app.device.settings.DeviceTuner;
import app.device.settings.ShellExecutor;

/**
 * This service applies the tweak named in the start intent
 */

public class ExecutorService extends Service {

    /**
     * Root shell opened for each start and closed before the service stops; onDestroy closes it
     * again.
     */
    public ShellExecutor shellSession;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        Log.d("L Speed execution service", "onBind called, returning null");
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ShellProvider.closeShell(shellSession);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("L Speed execution service", "onStartCommand called, service started");

        String CHANNEL_NAME = getString(R.string.on_boot_executing);
        String CHANNEL_ID = "execution_service";

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, CHANNEL_ID);
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        Intent startApp = getPackageManager().getLaunchIntentForPackage("com.ralrario.lspeedoptimizer");
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, startApp, PendingIntent.FLAG_UPDATE_CURRENT);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // On O and later the channel gets low importance, matching PRIORITY_LOW below for
            // older versions.
            NotificationChannel notificationChannel = new NotificationChannel(CHANNEL_ID, CHANNEL_NAME, NotificationManager.IMPORTANCE_LOW);
            if (mNotificationManager != null) {
                mNotificationManager.createNotificationChannel(notificationChannel);
            }
        }

        mBuilder.setContentTitle(getString(R.string.l_speed_is_running));
        mBuilder.setContentText(getString(R.string.tap_to_open_app));
        mBuilder.setSmallIcon(R.drawable.ic_notification);
        mBuilder.setPriority(Notification.PRIORITY_LOW);
        mBuilder.setColor(getResources().getColor(R.color.light_color_accent));
        mBuilder.setContentIntent(pendingIntent);
        mBuilder.setOngoing(false);
        Notification notification = mBuilder.build();
        // Notification id 4 keeps this separate from DozeService's foreground notification, which
        // uses id 2.
        startForeground(4, notification);

        SharedPreferences sharedPreferences = getSharedPreferences("app_preferences", MODE_PRIVATE);
        SharedPreferences scriptPreferences = getSharedPreferences("act_scripts", MODE_PRIVATE);

        // The app's files directory is prepared before any handler runs.
        new DeviceTuner().prepareDirectory(getFilesDir());

        shellSession = ShellProvider.getRootShell(true);

        // A missing extra gives null, which is passed as-is to every handler.
        String tweak = intent.getStringExtra("tweak");

        boolean executed = false;

        try {
            // Short-circuit || stops at the first true; for example, if CpuTunerFragment claims
            // the name, the GPU through RAM handlers are never called. An exception from any
            // handler skips the rest, is logged with the tweak name, and leaves executed false.
            if (BatteryFragment.applyTweak(tweak, ExecutorService.this)
                    || CpuTunerFragment.applyTweak(tweak, ExecutorService.this)
                    || GpuTunerFragment.applyTweak(tweak, ExecutorService.this)
                    || EntropyFragment.applyTweak(tweak, ExecutorService.this)
                    || FstrimFragment.applyTweak(tweak)
                    || IoTweaksFragment.applyTweak(tweak, ExecutorService.this)
                    || LnetOptimizerFragment.applyTweak(tweak, ExecutorService.this)
                    || MainTweaksFragment.applyTweak(tweak, ExecutorService.this)
                    || RamManagerFragment.applyTweak(tweak, ExecutorService.this)) {
                executed = true;
            }
        } catch (Exception e) {
            Log.e("L Speed execution service", "failed:" + tweak, e);
        }

        // Success is logged only when a handler claims the name; a name no handler accepts
        // produces no log.
        if (executed) {
            Log.d("L Speed execution service", "executed:" + intent.getStringExtra("tweak"));
        }

        ShellProvider.closeShell(shellSession);

        // Passing true removes the notification; stopSelf then leads to onDestroy, which closes
        // the already closed shell once more.
        stopForeground(true);
        stopSelf();

        return START_NOT_STICKY;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);

        Log.d("L Speed execution service", "onTaskRemoved called");
    }
}
