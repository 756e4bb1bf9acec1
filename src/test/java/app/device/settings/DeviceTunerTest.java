/*
 * Drives DeviceTuner against the device folder that Device.reset lays out before each test. The
 * tests check that values written through the shell or Android settings read back, that missing
 * settings fall back, and that closed or refused shells answer an empty string.
 */
package app.device.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ralrario.lspeedoptimizer.Device;
import com.ralrario.lspeedoptimizer.services.DozeService;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.shared.common.root.shell.provider.ShellProvider;

@RunWith(RobolectricTestRunner.class)
public class DeviceTunerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final DeviceTuner tuner = new DeviceTuner();

    @Before
    public void setUp() throws Exception {
        Device.reset(app);
    }

    @Test
    public void settingIsWrittenAndLoggedThroughTheRootShell() throws Exception {
        tuner.setWindowAnimationScale(app, "0.5");
        assertEquals("0.5", tuner.getWindowAnimationScale(app));
        String log = tuner.readFileWithProvider(ShellConstants.LOG_FILE, true, false);
        // The log line starts with a time stamp, so only its end is compared; the whole log is the
        // failure message.
        assertTrue(log, log.endsWith(" Window animation scale 0.5"));
    }

    @Test
    public void missingSettingsFallBack() {
        // Fallbacks when nothing is stored: the window scale comes back as the text "0", the other
        // values as numbers, and the DHCP retry count as null.
        assertEquals("0", tuner.getWindowAnimationScale(app));
        assertEquals(5000, tuner.getScreenOffTimeout(app));
        assertEquals(0, tuner.getScreenBrightnessMode(app));
        assertEquals(15, tuner.getLowPowerTriggerLevel(app));
        assertNull(tuner.getWifiMaxDhcpRetryCount(app));
    }

    @Test
    public void wifiScanIntervalGoesThroughSetpropAndGetprop() throws Exception {
        tuner.setWifiScanInterval("120", ShellProvider.getRootShell(false));
        assertEquals("120", tuner.getWifiScanInterval());
        // The interval is written with setprop, so it shows up in the props file under the state
        // folder.
        assertTrue(Device.read("props").contains("wifi.supplicant_scan_interval=120"));
    }

    @Test
    public void echoedValueReadsBackFromADeviceFile() throws Exception {
        ShellExecutor shell = ShellProvider.getRootShell(false);
        tuner.writeEcho("/proc/sys/kernel/random/read_wakeup_threshold", "256", false, shell, false);
        assertEquals("256", tuner.readFileViaShell("/proc/sys/kernel/random/read_wakeup_threshold", shell, false));
        // The echo leaves a trailing newline in the file, which the shell reader trims. /proc
        // paths live under proc_sys in the state folder, and a missing file reads as an empty
        // string.
        assertEquals("256\n", Device.read("proc_sys/kernel/random/read_wakeup_threshold"));
        assertEquals("", tuner.readFileViaShell("/sys/missing", shell, false));
    }

    @Test
    public void memoryAndSwapSizes() throws Exception {
        assertTrue(tuner.getTotalMemory(true) > 0);
        Device.write("sys/module/lowmemorykiller/parameters/minfree", "262144,1000");
        // The killer sizes read as MB at 256 units per MB: 262144 / 256 = 1024, and 1000 / 256 =
        // 3.9, truncated to 3.
        assertArrayEquals(new int[]{1024, 3}, tuner.getSwapSizesMb());
        // Reading the sizes must leave the file without write permission for others.
        assertFalse(Files.getPosixFilePermissions(new File(Device.STATE, "sys/module/lowmemorykiller/parameters/minfree").toPath())
                .contains(PosixFilePermission.OTHERS_WRITE));
        Device.write("sys/module/lowmemorykiller/parameters/minfree", "0");
        // A lone zero and an empty file both give null rather than an array.
        assertNull(tuner.getSwapSizesMb());
        Device.write("sys/module/lowmemorykiller/parameters/minfree", "");
        assertNull(tuner.getSwapSizesMb());
    }

    @Test
    public void cancelledAlarmIsNoLongerScheduled() {
        tuner.scheduleAlarm(DozeService.DozeReceiver.class, app, 15);
        assertTrue(tuner.isAlarmScheduled(DozeService.DozeReceiver.class, app));
        tuner.cancelAlarm(DozeService.DozeReceiver.class, app);
        assertFalse(tuner.isAlarmScheduled(DozeService.DozeReceiver.class, app));
        // Scheduling again after a cancel has to succeed, so cancel must not leave the alarm
        // blocked.
        tuner.scheduleAlarm(DozeService.DozeReceiver.class, app, 15);
        assertTrue(tuner.isAlarmScheduled(DozeService.DozeReceiver.class, app));
    }

    @Test
    public void pathExistence() {
        assertTrue(tuner.pathExistsWithProvider(ShellConstants.SWAP_SIZES_PATH, true));
        assertFalse(tuner.pathExistsWithProvider("/sys/no/such/file", true));
    }

    @Test
    public void closedShellAnswersNothing() {
        ShellExecutor shell = ShellProvider.getRootShell(true);
        ShellProvider.closeShell(shell);
        // A closed shell and a null shell both answer an empty string instead of throwing.
        assertEquals("", tuner.runCommand("echo hi", false, shell));
        assertEquals("", tuner.runCommand("echo hi", false, null));
    }

    @Test
    public void runCommandsJoinsOutputs() {
        // Outputs are joined with one newline and no trailing one.
        assertEquals("a\nb", tuner.runCommandsWithProvider(new String[]{"echo a", "echo b"}, true));
    }

    @Test
    public void refusedRootShellAnswersNothing() throws Exception {
        Device.write("root_denied", "");
        ShellProvider.closeShell(ShellProvider.rootShell);
        // Closing the shared root shell makes the next use open a new one after the root_denied
        // file exists. That shell answers "", and getShell falls back to the plain shell, which
        // reports user 2000.
        assertEquals("", tuner.runShell("id -u", false, true));
        assertEquals("2000", ShellProvider.getShell(false).run("id -u"));
    }
}
