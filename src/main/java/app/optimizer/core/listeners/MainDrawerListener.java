/*
 * Waits for the navigation drawer to finish closing, then shows whichever fragment MainActivity
 * stored as currentFragment.
 */
package app.optimizer.core.listeners;

import android.view.View;

import androidx.drawerlayout.widget.DrawerLayout;

import com.ralrario.lspeedoptimizer.activities.MainActivity;

import app.optimizer.core.ui.fragments.FaqFragment;

/**
 * Shows the screen chosen in the drawer once the drawer has closed; the FAQ goes on the back stack.
 */
public class MainDrawerListener extends DrawerLayout.SimpleDrawerListener {

    private final MainActivity activity;

    public MainDrawerListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // null means nothing was chosen, so closing the drawer alone changes no screen.
        if (activity.currentFragment != null) {
            // The second argument is true only for FaqFragment, which is how the FAQ alone goes
            // onto the back stack.
            activity.showFragment(activity.currentFragment, activity.currentFragment instanceof FaqFragment, true);
        }
    }
}
