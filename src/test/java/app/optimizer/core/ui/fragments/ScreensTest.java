/*
 * Opens each drawer screen of a MainActivity launched on a freshly reset device folder, then types
 * values into rows and taps their buttons. Each test checks the stored preference, the device
 * file, property or Android setting the tweak reaches, and what the screen shows afterwards.
 * Services started by a tap are run inline by set, so each assertion sees their effects at once.
 */
package app.optimizer.core.ui.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrario.lspeedoptimizer.Device;
import com.ralrario.lspeedoptimizer.R;
import com.ralrario.lspeedoptimizer.activities.MainActivity;
import com.ralrario.lspeedoptimizer.services.DozeService;
import com.ralrario.lspeedoptimizer.services.ExecutorService;

import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import app.optimizer.core.listeners.MainDrawerListener;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private View screen;

    @Before
    public void setUp() throws Exception {
        Device.reset(app);
        // The version is stored before launch so the About screen has one to show.
        app.getSharedPreferences("app_preferences", 0).edit().putString("app_version", "v2.0.11").commit();
        activity = (MainActivity) Device.launch(app, null);
    }

    /** Picks the drawer item and lets the drawer's close show its screen. */
    private void open(int item) {
        // onDrawerClosed is called directly rather than waiting for a real close. Idling the main
        // looper then commits the fragment transaction, so findFragmentById sees the new screen.
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(item));
        new MainDrawerListener(activity).onDrawerClosed(null);
        shadowOf(Looper.getMainLooper()).idle();
        screen = activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getView();
    }

    private View row(String name) {
        // Tweak screens are a ScrollView whose only child is the list of rows built by
        // TweakListFragment.
        ViewGroup list = (ViewGroup) ((ViewGroup) screen).getChildAt(0);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.tweak_name)).getText().toString().equals(name)) {
                return list.getChildAt(i);
            }
        }
        // A missing row fails the test with its name rather than with a NullPointerException.
        throw new AssertionError("no row " + name);
    }

    private String value(String name) {
        return ((EditText) row(name).findViewById(R.id.tweak_value)).getText().toString();
    }

    /** Taps the row's button, with the value typed in, and runs the services it starts. */
    private void set(String name, String value) {
        ((EditText) row(name).findViewById(R.id.tweak_value)).setText(value);
        row(name).findViewById(R.id.tweak_set).performClick();
        // Drains every service the tap started. ExecutorService is created and given one start
        // command, so its work is done before set returns.
        for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(ExecutorService.class.getName())) {
                Robolectric.buildService(ExecutorService.class, intent).create().startCommand(0, 1);
            } else {
                // Any other service must be DozeService. It is not run; instead a doze_started
                // folder is made in the state folder as the mark the battery test checks.
                assertEquals(DozeService.class.getName(), intent.getComponent().getClassName());
                Device.STATE.toPath().resolve("doze_started").toFile().mkdir();
            }
        }
    }

    private String text() {
        // Text screens from textScreen are a ScrollView around a single TextView.
        return ((TextView) ((ViewGroup) screen).getChildAt(0)).getText().toString();
    }

    @Test
    public void mainTweaksSetsWindowAnimationScale() throws Exception {
        open(R.id.main_tweaks);
        // Nothing is stored after reset, so the row shows the "0" fallback.
        assertEquals("0", value("window_animation_scale"));
        set("window_animation_scale", "0.5");
        assertEquals("0.5", app.getSharedPreferences("act_scripts", 0).getString("window_animation_scale", null));
        assertEquals("0.5", Settings.Global.getString(app.getContentResolver(), "window_animation_scale"));
        // Reopening rebuilds the rows, so the value is read back from the device rather than left
        // over in the field.
        open(R.id.main_tweaks);
        assertEquals("0.5", value("window_animation_scale"));
        open(R.id.log_view);
        // The log entry starts with a time stamp, so only its end is compared.
        assertTrue(text().endsWith(" Window animation scale 0.5"));
    }

    @Test
    public void batteryStartsAndStopsDozeAndStoresItsOptions() throws Exception {
        open(R.id.battery);
        assertEquals("disabled", value("aggressive_doze"));
        set("aggressive_doze", "enabled");
        // The marker folder shows that enabling aggressive doze started DozeService.
        assertTrue(new File(Device.STATE, "doze_started").exists());
        set("aggressive_doze", "disabled");
        // Disabling it stops the service rather than starting another one.
        assertEquals(DozeService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        set("disable_when_charging", "enabled");
        set("disable_motion_detection", "enabled");
        // applyStored commits rather than applies, so the XML file on disk already holds the
        // values when read through the app's folder link.
        String settings = Device.read("data/data/com.ralrario.lspeedoptimizer/shared_prefs/act_scripts.xml");
        assertTrue(settings.contains("<string name=\"disable_when_charging\">enabled</string>"));
        assertTrue(settings.contains("<string name=\"disable_motion_detection\">enabled</string>"));
    }

    @Test
    public void networkShowsAndSetsWifiSettings() throws Exception {
        open(R.id.lnet_optimizer);
        assertEquals("180000", value("wifi_idle_ms"));
        set("wifi_supplicant_scan_interval", "120");
        // The scan interval goes through setprop into the props file, while wifi_watchdog_on lands
        // in Settings.Global.
        assertTrue(Device.read("props").contains("wifi.supplicant_scan_interval=120"));
        set("wifi_watchdog_on", "1");
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), "wifi_watchdog_on", 0));
    }

    @Test
    public void cpuGovernorIsSetForEveryCore() throws Exception {
        open(R.id.cpu_tuner);
        assertEquals("schedutil", value("cpu0"));
        set("scaling_governor", "performance");
        File[] cores = new File(Device.STATE, "sys/devices/system/cpu").listFiles();
        // The number of core folders must match the cpu_cores row. The message names the core, so
        // a failure shows which one kept its old governor.
        assertEquals(Integer.parseInt(value("cpu_cores")), cores.length);
        for (File core : cores) {
            assertEquals("cpu/" + core.getName() + " performance", "cpu/" + core.getName() + " "
                    + Device.read("sys/devices/system/cpu/" + core.getName() + "/cpufreq/scaling_governor").trim());
        }
    }

    @Test
    public void gpuShowsTheRendererAndSetsTheProperty() throws Exception {
        open(R.id.gpu_tuner);
        // No renderer is stored after reset, so the screen shows "unknown".
        assertEquals("unknown", value("gpu_renderer"));
        set("debug.hwui.renderer", "skiagl");
        assertTrue(Device.read("props").contains("debug.hwui.renderer=skiagl"));
    }

    @Test
    public void entropyAndIoWriteKernelSettings() throws Exception {
        open(R.id.entropy);
        assertEquals("64", value("read_wakeup_threshold"));
        set("read_wakeup_threshold", "128");
        assertEquals("128", Device.read("proc_sys/kernel/random/read_wakeup_threshold").trim());
        open(R.id.io_tweaks);
        assertEquals("128", value("read_ahead_kb"));
        set("read_ahead_kb", "512");
        // read_ahead_kb is written for both block devices the state folder has.
        assertEquals("512", Device.read("sys/block/sda/queue/read_ahead_kb").trim());
        assertEquals("512", Device.read("sys/block/mmcblk0/queue/read_ahead_kb").trim());
    }

    @Test
    public void fstrimShowsItsOutput() {
        open(R.id.fstrim);
        set("fstrim", "");
        // fstrim's output for each mount appears in the row's own field, with the lines joined by
        // newlines.
        assertEquals("/data: 0 B (0 bytes) trimmed\n/cache: 0 B (0 bytes) trimmed\n/system: 0 B (0 bytes) trimmed",
                value("fstrim"));
    }

    @Test
    public void ramManagerShowsMemoryAndWritesKillerSizes() throws Exception {
        open(R.id.ram_manager);
        assertTrue(Long.parseLong(value("total_memory_kb")) > Long.parseLong(value("used_memory_kb")));
        // The killer sizes show in MB; writing "100,200" stores 100 × 256 = 25600 and 200 × 256 =
        // 51200 units.
        assertEquals("72,90,108,126,216,315", value("lmk_minfree_mb"));
        set("lmk_minfree_mb", "100,200");
        assertEquals("25600,51200", Device.read("sys/module/lowmemorykiller/parameters/minfree").trim());
    }

    @Test
    public void applyTweakTakesOnlyItsOwnStoredNames() {
        // Nothing is stored yet, so even the owning fragment declines.
        assertFalse(MainTweaksFragment.applyTweak("window_animation_scale", app));
        app.getSharedPreferences("act_scripts", 0).edit().putString("window_animation_scale", "0.5").commit();
        // With a value stored, fragments that don't own the name still decline; only
        // MainTweaksFragment takes it. FstrimFragment needs no stored value for "fstrim".
        assertFalse(BatteryFragment.applyTweak("window_animation_scale", app));
        assertFalse(IoTweaksFragment.applyTweak("window_animation_scale", app));
        assertFalse(FstrimFragment.applyTweak("window_animation_scale"));
        assertTrue(MainTweaksFragment.applyTweak("window_animation_scale", app));
        assertTrue(FstrimFragment.applyTweak("fstrim"));
    }

    @Test
    public void settingsChangeTheThemeAtOnce() {
        open(R.id.settings);
        assertEquals("dark", value("theme"));
        set("theme", "light");
        // recreate goes through the main looper, so it is idled before the old activity is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("light", app.getSharedPreferences("app_preferences", 0).getString("theme", null));
        assertTrue(activity.isDestroyed());
        // The recreated activity is a new object, found through the lifecycle monitor as the
        // resumed MainActivity.
        MainActivity recreated = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).stream().filter(a -> a instanceof MainActivity).findFirst().get();
        // The new theme shows in the navigation bar colour, and the settings screen is restored
        // after recreation.
        assertEquals(app.getColor(R.color.light_color_primary), recreated.getWindow().getNavigationBarColor());
        assertEquals("SettingsFragment", recreated.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container).getClass().getSimpleName());
    }

    @Test
    public void logsSayWhenEmpty() {
        open(R.id.log_view);
        // After reset the log is empty, so the screen shows the log_empty string.
        assertEquals(app.getString(R.string.log_empty), text());
    }

    @Test
    public void dashboardShowsTheDevice() {
        open(R.id.dashboard);
        assertTrue(Long.parseLong(value("total_memory_kb")) > 0);
        // The doze_service row reads false because DozeService was never started.
        assertEquals("false", value("doze_service"));
        assertEquals("unknown", value("gpu_renderer"));
    }

    @Test
    public void profileAndRecommendedApplyTheirValues() throws Exception {
        // A profile's row is tapped with an empty value; the battery profile sets the transition
        // scale and the cpu0 governor.
        open(R.id.profiles);
        set("battery", "");
        assertEquals("0.5", Settings.Global.getString(app.getContentResolver(), "transition_animation_scale"));
        assertEquals("powersave", Device.read("sys/devices/system/cpu/cpu0/cpufreq/scaling_governor").trim());
        open(R.id.recommended);
        set("recommended", "");
        // The recommended set reaches read_ahead_kb=512 the same way.
        assertEquals("512", Device.read("sys/block/sda/queue/read_ahead_kb").trim());
    }

    @Test
    public void cleanerDeletesCacheFolders() throws Exception {
        open(R.id.cleaner);
        set("cache", "");
        assertFalse(new File(Device.STATE, "cache/recovery").exists());
        assertFalse(new File(Device.STATE, "data/data/com.example.other/cache/file").exists());
        // The row's field shows the clean_done string once the folders are gone.
        assertEquals(app.getString(R.string.clean_done), value("cache"));
    }

    @Test
    public void bugReportMailsTheDescriptionAndLog() {
        open(R.id.bug_report);
        set("description", "");
        // An empty description only shows a toast, and no mail activity is started.
        assertEquals(app.getString(R.string.bug_report_empty), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
        // A marker line is logged so the mail body can be checked to end with the log.
        MainTweaksFragment.log(new app.device.settings.DeviceTuner(), "marker");
        set("description", "it broke");
        Intent email = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, email.getAction());
        // The mail body is the description followed by the log, whose last entry ends in "
        // marker".
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).startsWith("it broke"));
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT).endsWith(" marker"));
    }

    @Test
    public void faqAndAboutShowTheirText() {
        open(R.id.faq);
        assertEquals(app.getString(R.string.faq_text), text());
        open(R.id.about);
        // The stored "v2.0.11" shows as "Version 2.0.11" at the end of the About text.
        assertTrue(text().endsWith("Version 2.0.11"));
    }
}
