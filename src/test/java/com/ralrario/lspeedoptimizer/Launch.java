/*
 * Device.reset clears the shared state before Device.launch returns the activity left on screen.
 * print then walks that activity's decor view and the latest dialog that is still showing. The
 * same decor view is drawn into an ARGB bitmap and written out as a PNG. System.getProperty gives
 * null when -Dfragment is not set, the same value MainActivityTest passes for a plain launcher
 * start.
 */
package com.ralrario.lspeedoptimizer;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;

/**
 * Starts the app as Android's launcher does (with -Dfragment=... as a shortcut's extra), starts each
 * activity it opens in turn, then prints the screen's texts and saves target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {

    @Test
    public void launch() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Device.reset(app);
        Activity shown = Device.launch(app, System.getProperty("fragment"));
        System.out.println("== " + shown.getClass().getSimpleName() + ": " + shown.getTitle());
        View root = shown.getWindow().getDecorView();
        print(root);
        // ShadowDialog keeps the latest dialog created in this process, so one that was already
        // dismissed is skipped by the isShowing check.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("== dialog");
            print(dialog.getWindow().getDecorView());
        }
        // The bitmap takes the decor view's laid-out size, so a view never measured (width or
        // height 0) makes createBitmap throw IllegalArgumentException; NATIVE graphics mode is
        // what makes draw produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The path is relative to the working directory, so a target folder must already exist
        // there or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screenshot: target/screen.png");
    }

    /**
     * Walks the tree depth first, printing the text of each visible TextView; a view that is not
     * VISIBLE is skipped together with its whole subtree.
     */
    private static void print(View view) {
        // This branch comes before the visibility check, so a closed, hidden drawer still reports
        // its checked items, by menu index and title, instead of having its children walked.
        if (view instanceof NavigationView) {
            for (int i = 0; i < ((NavigationView) view).getMenu().size(); i++) {
                MenuItem item = ((NavigationView) view).getMenu().getItem(i);
                if (item.isChecked()) {
                    System.out.println("drawer item checked: " + i + " " + item.getTitle());
                }
            }
        } else if (view.getVisibility() != View.VISIBLE) {
            return;
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
