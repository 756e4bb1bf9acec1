/*
 * Gives the no-root screen the same show or hide behaviour for its banner.
 */
package app.optimizer.core.listeners;

import com.ralrario.lspeedoptimizer.activities.NoRoot;

/**
 * The no-root screen's banner listener.
 */
public class NoRootAdListener extends BannerAdListener {

    public NoRootAdListener(NoRoot activity) {
        super(activity);
    }
}
