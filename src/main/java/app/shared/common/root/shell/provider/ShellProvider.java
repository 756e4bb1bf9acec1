/*
 * With true, the getters build a ShellExecutor for the configured program. With false, they cache
 * it in a static field and open a new one once its closed flag is set.
 */
package app.shared.common.root.shell.provider;

import app.device.settings.ShellExecutor;

/**
 * Hands out shells. With newInstance true each call opens its own shell, which the caller closes;
 * with false the shared root or plain shell is kept open and reused. The programs are the settings
 * app.shell.root ("su") and app.shell.plain ("sh").
 */
public class ShellProvider {

    public static ShellExecutor rootShell;
    public static ShellExecutor nonRootShell;

    /**
     * Synchronized on the class, so two threads asking for the shared shell at once get the same
     * instance.
     */
    public static synchronized ShellExecutor getRootShell(boolean newInstance) {
        if (newInstance) {
            return new ShellExecutor(System.getProperty("app.shell.root", "su"));
        }
        if (rootShell == null || rootShell.closed) {
            rootShell = getRootShell(true);
        }
        return rootShell;
    }

    public static synchronized ShellExecutor getNonRootShell(boolean newInstance) {
        if (newInstance) {
            return new ShellExecutor(System.getProperty("app.shell.plain", "sh"));
        }
        if (nonRootShell == null || nonRootShell.closed) {
            nonRootShell = getNonRootShell(true);
        }
        return nonRootShell;
    }

    /** The root shell where root is granted, the plain shell otherwise. */
    public static ShellExecutor getShell(boolean newInstance) {
        ShellExecutor shell = getRootShell(newInstance);
        // Only the exact answer "0" counts as root. An error, a denial or the empty answer of a
        // refused shell all fall through to the plain shell.
        if (shell.run("id -u").equals("0")) {
            return shell;
        }
        if (newInstance) {
            // Only a new shell belongs to the caller; the shared root shell is left open when root
            // is missing.
            closeShell(shell);
        }
        return getNonRootShell(newInstance);
    }

    public static void closeShell(ShellExecutor shell) {
        if (shell != null) {
            shell.close();
        }
    }
}
