/*
 * Shared by the Robolectric tests. reset clears the state folder and its shells before each test,
 * and launch runs the app's launch chain to the screen left showing. read and write reach files
 * under STATE by relative path.
 */
package com.ralrario.lspeedoptimizer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.robolectric.Robolectric;

import app.device.settings.ShellExecutor;
import app.shared.common.root.shell.provider.ShellProvider;

/**
 * The device stand-in's state folder (stubs/device), laid anew, with the app's folder on the device
 * pointing at the app's data folder, as /data/data/<package> does on Android.
 */
public class Device {

    /**
     * Relative to the working directory of the test run; every path given to read and write is
     * resolved under it.
     */
    public static final File STATE = new File("target/device");

    public static void reset(Context context) throws IOException, InterruptedException {
        // The shared shells are closed first, so the next shared getter call opens fresh ones
        // against the new folder.
        ShellProvider.closeShell(ShellProvider.rootShell);
        ShellProvider.closeShell(ShellProvider.nonRootShell);
        new ProcessBuilder("rm", "-rf", STATE.getPath()).start().waitFor();
        // A new root shell runs one command and closes before the app folder is linked.
        ShellExecutor shell = ShellProvider.getRootShell(true);
        shell.run("true");
        shell.close();
        File app = new File(STATE, "data/data/" + context.getPackageName());
        // createSymbolicLink fails if the path already exists, so any earlier entry is removed.
        // The app's files and shared_prefs folders are made so the link reaches real folders.
        new ProcessBuilder("rm", "-rf", app.getPath()).start().waitFor();
        context.getFilesDir().mkdirs();
        new File(context.getDataDir(), "shared_prefs").mkdirs();
        Files.createSymbolicLink(app.toPath(), context.getDataDir().toPath());
    }

    /**
     * Starts the app from the launcher intent, with a shortcut's "fragment" extra when given, and
     * each activity it opens in turn; answers the one left showing.
     */
    public static Activity launch(Application app, String fragment) throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        if (fragment != null) {
            intent.putExtra("fragment", fragment);
        }
        Activity shown = null;
        while (intent != null) {
            Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            // setup takes each activity through create, start and resume. One that finished
            // itself, such as the splash screen, is not kept as the answer.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            if (!activity.isFinishing()) {
                shown = activity;
            }
            intent = shadowOf(app).getNextStartedActivity();
        }
        shadowOf(Looper.getMainLooper()).idle();
        return shown;
    }

    public static String read(String path) throws IOException {
        File file = new File(STATE, path);
        // A missing file reads as "", the same as an empty one.
        return file.exists() ? new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8) : "";
    }

    public static void write(String path, String text) throws IOException {
        // Files.write replaces the file's content and fails when the parent folder is missing.
        Files.write(new File(STATE, path).toPath(), text.getBytes(StandardCharsets.UTF_8));
    }
}
