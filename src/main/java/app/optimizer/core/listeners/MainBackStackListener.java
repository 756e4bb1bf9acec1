/*
 * Forwards fragment back-stack changes to MainActivity.onBackStackChanged, so the activity decides
 * the drawer state.
 */
package app.optimizer.core.listeners;

import androidx.fragment.app.FragmentManager;

import com.ralrario.lspeedoptimizer.activities.MainActivity;

/**
 * Hands each back-stack change to the activity, which re-applies the drawer lock.
 */
public class MainBackStackListener implements FragmentManager.OnBackStackChangedListener {

    private final MainActivity activity;

    public MainBackStackListener(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onBackStackChanged() {
        activity.onBackStackChanged();
    }
}
