/*
 * Robolectric tests of the main activity as a user meets it: the screen and drawer item a launch
 * or shortcut picks, colours from the stored theme, drawer navigation and locking, back presses,
 * the reset and reboot menus, and the rate and what's-new dialogs. Each test starts from
 * Device.reset and a stored app_version, launches through Device.launch, and then reads the
 * activity's fields and the fragment in R.id.fragment_container. Delays and animations only
 * advance when the main looper is idled, so each step idles or settles before the next assertion
 * reads state. Dialogs are read and answered through ShadowDialog's latest dialog.
 */
package com.ralrario.lspeedoptimizer.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.os.Looper;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ralrario.lspeedoptimizer.Device;
import com.ralrario.lspeedoptimizer.R;

import app.optimizer.core.ui.fragments.MainTweaksFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The app's own preference file, opened again after each reset so that every test starts from
     * the same values.
     */
    private SharedPreferences appPrefs;

    @Before
    public void setUp() throws Exception {
        Device.reset(app);
        // whatsNewShowsUntilOk shows that a launch without this key opens a what's-new sheet and
        // that OK stores this same value, so setting it here keeps that sheet out of the other
        // tests.
        appPrefs = app.getSharedPreferences("app_preferences", 0);
        appPrefs.edit().putString("app_version", "v2.0.11").commit();
    }

    /**
     * The cast holds only while root is available; with root_denied, Device.launch gives NoRoot,
     * which is why withoutRootTheNoRootScreenShows calls it directly.
     */
    private MainActivity launch(String fragment) throws Exception {
        return (MainActivity) Device.launch(app, fragment);
    }

    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /**
     * Returns the index of the first checked drawer item, or -1 when none is checked; the indices
     * follow the order listed in eachDrawerItemShowsItsScreen, so 2 is MainTweaks and 10 is
     * LogView.
     */
    private static int checkedItem(MainActivity activity) {
        Menu menu = activity.navigationView.getMenu();
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isChecked()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the main looper's clock forward by millis and runs whatever falls due, so posted
     * delays such as the back-press window pass without real waiting.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Runs the drawer's slide to its end, as the frames that draw it would. */
    private static void settle(MainActivity activity) {
        // 60 frames of 16 ms add up to 960 ms of slide; computeScroll is called by hand because
        // each call is what moves the drawer one step.
        for (int frame = 0; frame < 60; frame++) {
            idle(16);
            activity.drawerLayout.computeScroll();
        }
    }

    /**
     * The latest dialog must be an AlertDialog that is already showing, or the cast or the
     * assertion fails; the 100 ms idle lets the click handler and anything it posts finish.
     */
    private static void answer(int button) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(button).performClick();
        idle(100);
    }

    /**
     * With resolveRefs set to true, a colour attribute resolves to its ARGB value in data, which
     * is what the tests compare against getColor.
     */
    private static int color(Activity activity, int attribute) {
        TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(attribute, value, true);
        return value.data;
    }

    @Test
    public void launcherOpensMainTweaksInTheDarkTheme() throws Exception {
        MainActivity activity = launch(null);
        assertEquals("MainTweaksFragment", shown(activity).getClass().getSimpleName());
        // Index 2 is MainTweaks in the drawer order, the item that matches the fragment shown.
        assertEquals(2, checkedItem(activity));
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertEquals(app.getColor(R.color.dark_color_primary), color(activity, R.attr.colorPrimary));
        assertEquals(app.getColor(R.color.dark_color_primary_dark), activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void storedThemeAndNavbarColourAreShown() throws Exception {
        appPrefs.edit().putString("theme", "light").commit();
        MainActivity activity = launch(null);
        assertEquals(app.getColor(R.color.light_color_primary), color(activity, R.attr.colorPrimary));
        // In the light theme the navigation bar takes light_color_primary itself, while the dark
        // theme above uses its primary_dark colour.
        assertEquals(app.getColor(R.color.light_color_primary), activity.getWindow().getNavigationBarColor());
        appPrefs.edit().putString("theme", "amoled").putBoolean("navbar_color", false).commit();
        activity = launch(null);
        assertEquals(app.getColor(R.color.amoled_color_primary), color(activity, R.attr.colorPrimary));
        // With navbar_color set to false, the bar is semi_transparent rather than any colour of
        // the amoled theme.
        assertEquals(app.getColor(R.color.semi_transparent), activity.getWindow().getNavigationBarColor());
    }

    @Test
    public void eachDrawerItemShowsItsScreen() throws Exception {
        // The order must match the drawer menu's item order, because item i is expected to show
        // screens[i] + "Fragment".
        String[] screens = {"Profiles", "Dashboard", "MainTweaks", "Battery", "CpuTuner", "GpuTuner",
                "RamManager", "IoTweaks", "LnetOptimizer", "Entropy", "LogView", "Settings", "Recommended",
                "Fstrim", "Cleaner", "BugReport", "Faq", "About"};
        MainActivity activity = launch(null);
        for (int i = 0; i < screens.length; i++) {
            // The drawer is settled after opening and again after the selection, because
            // isDrawerOpen only turns false once the close slide has run to its end.
            activity.drawerLayout.openDrawer(Gravity.START);
            settle(activity);
            activity.onNavigationItemSelected(activity.navigationView.getMenu().getItem(i));
            settle(activity);
            assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
            assertEquals(screens[i] + "Fragment", shown(activity).getClass().getSimpleName());
            // Pops the screen that was just pushed, so each selection starts from the same back
            // stack.
            activity.getSupportFragmentManager().popBackStackImmediate();
        }
    }

    @Test
    public void faqLocksTheDrawerUntilPopped() throws Exception {
        MainActivity activity = launch(null);
        activity.drawerLayout.openDrawer(Gravity.START);
        settle(activity);
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.faq));
        settle(activity);
        assertEquals("FaqFragment", shown(activity).getClass().getSimpleName());
        // While FAQ is shown, the drawer is locked closed and the drawer indicator is off, so the
        // toolbar's button acts as up rather than opening the drawer.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, activity.drawerLayout.getDrawerLockMode(Gravity.START));
        assertFalse(activity.drawerToggle.isDrawerIndicatorEnabled());
        ViewGroup toolbar = activity.findViewById(R.id.toolbar);
        // The up button is reached as an ImageButton child of the toolbar; clicking every such
        // child assumes no other ImageButton there does anything.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        // 1000 ms lets the pop and its transition finish before the shown fragment and the lock
        // mode are read.
        idle(1000);
        assertEquals("MainTweaksFragment", shown(activity).getClass().getSimpleName());
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, activity.drawerLayout.getDrawerLockMode(Gravity.START));
        assertTrue(activity.drawerToggle.isDrawerIndicatorEnabled());

        activity.drawerLayout.openDrawer(Gravity.START);
        settle(activity);
        activity.onNavigationItemSelected(activity.navigationView.getMenu().findItem(R.id.faq));
        settle(activity);
        assertEquals("FaqFragment", shown(activity).getClass().getSimpleName());
        // Back from FAQ pops to MainTweaks and must not count toward the double press that
        // finishes the activity.
        activity.onBackPressed();
        idle(1000);
        assertEquals("MainTweaksFragment", shown(activity).getClass().getSimpleName());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void backClosesTheDrawerThenNeedsTwoPresses() throws Exception {
        MainActivity activity = launch(null);
        activity.drawerLayout.openDrawer(Gravity.START);
        settle(activity);
        // With the drawer open, the first back press only closes it.
        activity.onBackPressed();
        settle(activity);
        assertFalse(activity.drawerLayout.isDrawerOpen(Gravity.START));
        assertFalse(activity.isFinishing());

        // On the start screen, the first back press only shows the double_back_pressed toast.
        activity.onBackPressed();
        assertEquals(app.getString(R.string.double_back_pressed), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        // After 2100 ms the earlier press no longer counts, so the next back press starts over as
        // a first press and only the one right after it finishes the activity.
        idle(2100);
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void resetClearsOnlyTheStoredTweaksAfterYes() throws Exception {
        // act_scripts holds the stored tweak values; reset must empty this file but leave
        // app_preferences alone, as the app_version check below confirms.
        SharedPreferences scripts = app.getSharedPreferences("act_scripts", 0);
        scripts.edit().putString("window_animation_scale", "0.5").commit();
        MainActivity activity = launch(null);
        shadowOf(activity).clickMenuItem(R.id.action_reset_default);
        // No keeps both the stored value and the running activity.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("0.5", scripts.getString("window_animation_scale", null));
        assertFalse(activity.isFinishing());

        shadowOf(activity).clickMenuItem(R.id.action_reset_default);
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(scripts.getAll().isEmpty());
        assertEquals("v2.0.11", appPrefs.getString("app_version", null));
        assertTrue(activity.isFinishing());
        // Yes also restarts the activity: it finishes, and the next started activity carries its
        // own intent, the very same object.
        assertSame(activity.getIntent(), shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void rebootPopupSendsEachCommandAfterYes() throws Exception {
        MainActivity activity = launch(null);
        shadowOf(activity).clickMenuItem(R.id.reboot_menu);
        // A separate PopupMenu inflated from R.menu.popup_menu supplies MenuItems with that menu's
        // ids to pass to onMenuItemClick.
        PopupMenu popup = new PopupMenu(activity, activity.findViewById(R.id.toolbar));
        popup.getMenuInflater().inflate(R.menu.popup_menu, popup.getMenu());
        assertEquals(5, popup.getMenu().size());

        activity.onMenuItemClick(popup.getMenu().getItem(0));
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(Device.read("shell.log").contains("reboot"));

        // Item i must send commands[i], so item 0 sends reboot recovery and item 4 sends reboot
        // bootloader; the check uses contains, so commands logged by earlier items stay in the
        // log.
        String[] commands = {"reboot recovery", "svc power reboot", "setprop ctl.restart zygote",
                "killall com.android.systemui", "reboot bootloader"};
        for (int i = 0; i < commands.length; i++) {
            activity.onMenuItemClick(popup.getMenu().getItem(i));
            answer(DialogInterface.BUTTON_POSITIVE);
            assertTrue(commands[i], Device.read("shell.log").contains(commands[i]));
        }
        // The bootloader reboot is also expected in commands.log, not only in shell.log.
        assertTrue(Device.read("commands.log").contains("reboot bootloader"));
    }

    @Test
    public void rateDialogShowsOnTheFifthLaunchOnly() throws Exception {
        // Starting the counter at 3 makes the loop's launches the 4th to the 6th.
        appPrefs.edit().putInt("counter", 3).commit();
        for (int launch = 4; launch <= 6; launch++) {
            Dialog before = ShadowDialog.getLatestDialog();
            launch(null);
            Dialog after = ShadowDialog.getLatestDialog();
            // A dialog counts as new only if it differs from the latest one before this launch and
            // is showing, so launches 4 and 6 must open none and launch 5 must open one.
            assertEquals("launch " + launch, launch == 5, after != before && after.isShowing());
        }
    }

    @Test
    public void whatsNewShowsUntilOk() throws Exception {
        appPrefs.edit().remove("app_version").commit();
        launch(null);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        sheet.findViewById(R.id.button_ok).performClick();
        assertFalse(sheet.isShowing());
        assertEquals("v2.0.11", appPrefs.getString("app_version", null));
        launch(null);
        // The same sheet still being the latest dialog shows that the second launch, with the
        // version now stored, opened nothing new.
        assertSame(sheet, ShadowDialog.getLatestDialog());
    }

    @Test
    public void shortcutsOpenTheirScreens() throws Exception {
        launch(null);
        // Copied so the list can be sorted; sorting by the fragment extra in reverse order gives
        // settings, then profiles, then logs.
        List<ShortcutInfo> shortcuts = new ArrayList<>(app.getSystemService(ShortcutManager.class).getDynamicShortcuts());
        assertEquals(3, shortcuts.size());
        shortcuts.sort((a, b) -> b.getIntent().getStringExtra("fragment").compareTo(a.getIntent().getStringExtra("fragment")));
        // Each row holds the fragment extra, the fragment it opens and the drawer index it checks:
        // settings is 11, profiles 0 and logs 10.
        String[][] expected = {{"settings", "SettingsFragment", "11"}, {"profiles", "ProfilesFragment", "0"},
                {"logs", "LogViewFragment", "10"}};
        for (int i = 0; i < 3; i++) {
            assertEquals(expected[i][0], shortcuts.get(i).getIntent().getStringExtra("fragment"));
            MainActivity activity = launch(expected[i][0]);
            assertEquals(expected[i][1], shown(activity).getClass().getSimpleName());
            assertEquals(Integer.parseInt(expected[i][2]), checkedItem(activity));
        }
    }

    @Test
    public void recreationKeepsTheScreenLeftAfterAShortcut() throws Exception {
        MainActivity activity = launch("logs");
        // Moving from the shortcut's screen to MainTweaks before recreating checks that the saved
        // state, not the intent's logs extra, decides the screen after recreation.
        activity.showFragment(new MainTweaksFragment(), false, false);
        idle(0);
        activity.recreate();
        idle(0);
        // recreate makes a new instance, found here as the resumed MainActivity that is not the
        // old one.
        MainActivity recreated = (MainActivity) ActivityLifecycleMonitorRegistry.getInstance()
                .getActivitiesInStage(Stage.RESUMED).stream().filter(a -> a instanceof MainActivity && a != activity).findFirst().get();
        assertEquals("MainTweaksFragment", shown(recreated).getClass().getSimpleName());
    }

    @Test
    public void withoutRootTheNoRootScreenShows() throws Exception {
        // With the root_denied file written, Device.launch ends on NoRoot instead of MainActivity.
        Device.write("root_denied", "");
        Activity activity = Device.launch(app, null);
        assertTrue(activity instanceof NoRoot);
        assertEquals(View.GONE, activity.findViewById(R.id.banner_ad).getVisibility());
        activity.onBackPressed();
        // assertNotSame compares references; isFinishing's false boxes to the cached
        // Boolean.FALSE, never the same object as a boxed true, so a single press must not finish
        // the activity.
        assertNotSame(true, activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
