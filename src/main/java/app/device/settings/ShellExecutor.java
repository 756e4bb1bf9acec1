/*
 * Keeps one long-lived shell process and sends it commands in turn. Each command is followed by an
 * echoed end marker, and its output is read line by line up to that marker. Any end of stream or
 * I/O error marks the executor closed and ends the process. After that, every call returns "" at
 * once instead of throwing.
 */
package app.device.settings;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

import d.b.b.a.d.n.Utils;

/**
 * One shell process that takes commands on its input. Each command's output comes back as a
 * String; a closed or failed shell answers "".
 */
public class ShellExecutor {

    /**
     * Must never appear as a whole line of real command output, since reading stops at the first
     * such line.
     */
    private static final String END = "__COMMAND_END__";

    /**
     * Set when the process could not start, when its output ended, or after close(); once true it
     * is never reset.
     */
    public boolean closed;
    private Process process;
    private OutputStream input;
    private BufferedReader output;

    public ShellExecutor(String program) {
        try {
            // Only standard output is read back, so error text is dropped rather than mixed into
            // results.
            process = new ProcessBuilder(program).redirectError(ProcessBuilder.Redirect.DISCARD).start();
            input = process.getOutputStream();
            output = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8));
        } catch (IOException e) {
            // The fields stay null here, and run() relies on closed being checked before they are
            // used.
            closed = true;
        }
    }

    /**
     * synchronized keeps one command's write and its read-until-marker together, so two threads
     * cannot take each other's output.
     */
    public synchronized String run(String command) {
        if (closed) {
            return "";
        }
        if (Utils.debug) {
            Log.d("ShellExecutor", command);
        }
        try {
            // The marker follows a newline, so output without a final newline still ends before it.
            input.write((command + "\necho; echo " + END + "\n").getBytes(StandardCharsets.UTF_8));
            input.flush();
            StringBuilder result = new StringBuilder();
            String line;
            // Example: "cat f" printing "a\nb" gives the lines a, b, "" (from the bare echo) and
            // the marker, so result is "a\nb\n\n".
            while ((line = output.readLine()) != null && !line.equals(END)) {
                result.append(line).append('\n');
            }
            // A null line means the shell exited before the marker came, so the output is
            // discarded and the executor is shut.
            if (line == null) {
                close();
                return "";
            }
            // trim removes the blank line added by the bare echo, as well as any leading or
            // trailing whitespace in the real output.
            return result.toString().trim();
        } catch (IOException e) {
            close();
            return "";
        }
    }

    /**
     * Safe to call again; process is null only when startup failed.
     */
    public synchronized void close() {
        closed = true;
        if (process != null) {
            process.destroy();
        }
    }
}
