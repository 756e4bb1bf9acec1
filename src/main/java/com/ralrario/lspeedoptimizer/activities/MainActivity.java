/*
 * Hosts the main screen, a drawer-driven container that swaps tool fragments, with ads, a rate
 * prompt, a what's-new sheet, launcher shortcuts and reboot actions around it. onCreate applies
 * the stored theme, wires the toolbar, drawer and navigation view, starts the ads, then picks the
 * first fragment from the "fragment" intent extra. showFragment replaces the content of
 * R.id.fragment_container and tags a back-stacked FaqFragment as "faq". updateDrawerLock and
 * onBackPressed check for that tag to lock the drawer and pop back. The reset action and the
 * reboot popup choices ask for a yes/no confirmation before running.
 */
package com.ralrario.lspeedoptimizer.activities;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.navigation.NavigationView;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ralrario.lspeedoptimizer.R;

import app.optimizer.core.listeners.BannerAdListener;
import app.optimizer.core.listeners.BannerAdLoader;
import app.optimizer.core.listeners.MainBackStackListener;
import app.optimizer.core.listeners.MainDrawerListener;
import app.optimizer.core.listeners.RateClickListener;
import app.optimizer.core.listeners.RateLaterClickListener;
import app.device.settings.DeviceTuner;
import app.optimizer.core.utils.InterstitialAdListener;
import d.b.b.a.d.n.Utils;
import app.optimizer.core.ui.fragments.GpuTunerFragment;
import app.optimizer.core.ui.fragments.ProfilesFragment;
import app.optimizer.core.ui.fragments.BatteryFragment;
import app.optimizer.core.ui.fragments.RecommendedFragment;
import app.optimizer.core.ui.fragments.DashboardFragment;
import app.optimizer.core.ui.fragments.MainTweaksFragment;
import app.optimizer.core.ui.fragments.EntropyFragment;
import app.optimizer.core.ui.fragments.LnetOptimizerFragment;
import app.optimizer.core.ui.fragments.IoTweaksFragment;
import app.optimizer.core.ui.fragments.FaqFragment;
import app.optimizer.core.ui.fragments.BugReportFragment;
import app.optimizer.core.ui.fragments.LogViewFragment;
import app.optimizer.core.ui.fragments.RamManagerFragment;
import app.optimizer.core.ui.fragments.CleanerFragment;
import app.optimizer.core.ui.fragments.SettingsFragment;
import app.optimizer.core.ui.fragments.FstrimFragment;
import app.optimizer.core.ui.fragments.AboutFragment;
import app.optimizer.core.ui.fragments.CpuTunerFragment;

import java.util.Arrays;

public class MainActivity extends AppCompatActivity implements NavigationView.OnNavigationItemSelectedListener, PopupMenu.OnMenuItemClickListener, FragmentManager.OnBackStackChangedListener {

    /**
     * Assigned in onCreate and looked up again in onBackPressed; updateDrawerLock and
     * onNavigationItemSelected use it, so they need onCreate to have run first.
     */
    public DrawerLayout drawerLayout;
    public NavigationView navigationView;
    /**
     * appPrefs ("app_preferences") holds theme, animation, navigation bar, launch counter, rating
     * and version values; scriptPrefs ("act_scripts") is wiped whole by the reset-to-default
     * action.
     */
    public SharedPreferences appPrefs, scriptPrefs;
    /**
     * Runs the shell commands and the system property change behind the reboot popup menu.
     */
    public DeviceTuner deviceTuner = new DeviceTuner();
    public AdView bannerAd;
    /**
     * True for 2000 ms after a first back press on the base screen; a second press inside that
     * window lets the activity close.
     */
    public boolean backPressedOnce;
    /**
     * Set by onNavigationItemSelected and set back to null by showFragment after each commit.
     */
    public Fragment currentFragment = null;
    /**
     * Holds the most recently begun transaction and is overwritten by each showFragment call.
     */
    public FragmentTransaction transaction;
    public ActionBarDrawerToggle drawerToggle;
    /**
     * Shared by all the confirmation dialogs; each menu action replaces both before showing its
     * own dialog.
     */
    public DialogInterface.OnClickListener dialogClickListener;
    public MaterialAlertDialogBuilder dialogBuilder;

    /**
     * Re-applies the drawer lock so it matches what the back stack now holds.
     */
    @Override
    public void onBackStackChanged() {
        updateDrawerLock();
    }

    /**
     * Replaces whatever sits in R.id.fragment_container with the given fragment. Only the
     * back-stack branch gives a FaqFragment the "faq" tag, which updateDrawerLock and
     * onBackPressed search for; the other branch never tags, so a FaqFragment shown that way is
     * not treated as the FAQ screen. The slide animation runs only when showAnimation is true and
     * the "show_animations" preference is on, which it is by default.
     */
    @SuppressLint("CommitTransaction")
    public final void showFragment(Fragment fragment, boolean addToBackStack, boolean showAnimation) {
        transaction = getSupportFragmentManager().beginTransaction();

        if (addToBackStack) {

            if (showAnimation)
                if (appPrefs.getBoolean("show_animations", true))
                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);

            transaction.replace(R.id.fragment_container, fragment, fragment instanceof FaqFragment ? "faq" : null);
            // add the transaction to the back stack without a name
            transaction.addToBackStack(null);
            // Because the entry is on the back stack, popBackStack from the back key or the up
            // arrow brings the previous fragment back.
            transaction.commit();

        } else {

            if (showAnimation)
                if (appPrefs.getBoolean("show_animations", true))
                    transaction.setCustomAnimations(R.anim.enter_from_left, R.anim.exit_to_right);

            transaction.replace(R.id.fragment_container, fragment, null);
            transaction.commit();
        }
        // Runs after either branch has committed, so currentFragment is null after every call.
        currentFragment = null;
    }

    /**
     * Maps the tapped drawer item id to a new fragment instance and stores it in currentFragment
     * without committing it here, then closes the start drawer. An unknown id falls back to
     * MainTweaksFragment. Returning true tells NavigationView to show the item as selected.
     */
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.settings:
                currentFragment = new SettingsFragment();
                break;
            case R.id.about:
                currentFragment = new AboutFragment();
                break;
            case R.id.dashboard:
                currentFragment = new DashboardFragment();
                break;
            case R.id.profiles:
                currentFragment = new ProfilesFragment();
                break;
            case R.id.cleaner:
                currentFragment = new CleanerFragment();
                break;
            case R.id.cpu_tuner:
                currentFragment = new CpuTunerFragment();
                break;
            case R.id.gpu_tuner:
                currentFragment = new GpuTunerFragment();
                break;
            case R.id.entropy:
                currentFragment = new EntropyFragment();
                break;
            case R.id.faq:
                currentFragment = new FaqFragment();
                break;
            case R.id.battery:
                currentFragment = new BatteryFragment();
                break;
            case R.id.fstrim:
                currentFragment = new FstrimFragment();
                break;
            case R.id.bug_report:
                currentFragment = new BugReportFragment();
                break;
            case R.id.log_view:
                currentFragment = new LogViewFragment();
                break;
            case R.id.main_tweaks:
                currentFragment = new MainTweaksFragment();
                break;
            case R.id.recommended:
                currentFragment = new RecommendedFragment();
                break;
            case R.id.ram_manager:
                currentFragment = new RamManagerFragment();
                break;
            case R.id.lnet_optimizer:
                currentFragment = new LnetOptimizerFragment();
                break;
            case R.id.io_tweaks:
                currentFragment = new IoTweaksFragment();
                break;
            default:
                currentFragment = new MainTweaksFragment();
                break;
        }
        drawerLayout.closeDrawer(Gravity.START);

        return true;
    }

    /**
     * Switches the toolbar between two modes depending on whether a fragment tagged "faq" is in
     * the fragment manager. With it present the drawer is locked closed, the hamburger is replaced
     * by the up arrow and a tap on it pops the back stack. Otherwise the drawer is unlocked, the
     * hamburger comes back and the custom click handler is removed.
     */
    public void updateDrawerLock() {
        if (getSupportFragmentManager().findFragmentByTag("faq") != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            drawerToggle.setDrawerIndicatorEnabled(false);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            drawerToggle.setToolbarNavigationClickListener(view -> getSupportFragmentManager().popBackStack());
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerToggle.setToolbarNavigationClickListener(null);
        }
    }

    /**
     * Handles back in three tiers: an open start drawer is closed first, then a present FAQ screen
     * is popped, and only on the base screen does the double-press exit apply. Example: a press at
     * 0 ms shows the toast and sets backPressedOnce; a press at 1500 ms closes the activity, while
     * one at 2500 ms finds the flag reset and shows the toast again.
     */
    @Override
    public void onBackPressed() {
        drawerLayout = findViewById(R.id.drawer_layout);
        if (drawerLayout.isDrawerOpen(Gravity.START)) drawerLayout.closeDrawer(Gravity.START);
        else if (getSupportFragmentManager().findFragmentByTag("faq") != null) {
            getSupportFragmentManager().popBackStack();
        } else {
            if (backPressedOnce) super.onBackPressed();
            else {
                backPressedOnce = true;
                Toast.makeText(MainActivity.this, getString(R.string.double_back_pressed), Toast.LENGTH_SHORT).show();
                new Handler().postDelayed(() -> backPressedOnce = false, 2000);
            }
        }
    }

    /**
     * Order matters here: setTheme must run before setContentView inflates the layout, and
     * navigationView must be assigned before the first screen's menu item is checked at the end.
     * Each call bumps the stored launch counter, including when the activity is recreated.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        FirebaseAnalytics.getInstance(this).setAnalyticsCollectionEnabled(true);
        // GetGpuInfo is started on every creation, before any of this activity's layout work.
        startActivity(new Intent(this, GetGpuInfo.class));

        scriptPrefs = getSharedPreferences("act_scripts", MODE_PRIVATE);
        appPrefs = getSharedPreferences("app_preferences", MODE_PRIVATE);

        Utils.setDebug(false);
        Utils.applyTheme(this, appPrefs);

        // Navigation bar colouring needs API 21 (Lollipop). With "navbar_color" on (the default),
        // the colour follows the "theme" preference, and a theme value other than the three listed
        // leaves the bar unchanged. With it off the bar is set semi-transparent.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (appPrefs.getBoolean("navbar_color", true)) {

                switch (appPrefs.getString("theme", "dark")) {
                    case "light":
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.light_color_primary));
                        break;
                    case "dark":
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.dark_color_primary_dark));
                        break;
                    case "amoled":
                        getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.amoled_color_primary_dark));
                        break;
                }

            } else {
                getWindow().setNavigationBarColor(ContextCompat.getColor(this, R.color.semi_transparent));
            }
        }

        // Applied before setContentView so the inflated views pick up the chosen NoActionBar
        // theme, letting the toolbar below act as the action bar. An unrecognised theme string
        // leaves the activity's current theme in place.
        switch (appPrefs.getString("theme", "dark")) {
            case "light":
                setTheme(R.style.AppTheme_Light_NoActionBar);
                break;
            case "dark":
                setTheme(R.style.AppTheme_Dark_NoActionBar);
                break;
            case "amoled":
                setTheme(R.style.AppTheme_Amoled_NoActionBar);
                break;
        }

        setContentView(R.layout.activity_main);

        MaterialToolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        drawerLayout = findViewById(R.id.drawer_layout);

        // Two drawer listeners are attached: MainDrawerListener, and the toggle, which animates
        // the hamburger icon as the drawer slides.
        drawerLayout.addDrawerListener(new MainDrawerListener(this));

        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);
        // sync the toggle indicator with the current drawer state
        drawerToggle.syncState();

        navigationView = findViewById(R.id.nav_view);
        // Taps on drawer items go to onNavigationItemSelected.
        navigationView.setNavigationItemSelectedListener(this);

        // register the back stack change listener
        FragmentManager fragmentManager = getSupportFragmentManager();
        MainBackStackListener backStackListener = new MainBackStackListener(this);
        // The back stack listener is a separate MainBackStackListener object built around this
        // activity.
        fragmentManager.addOnBackStackChangedListener(backStackListener);

        // Banner ad: the SDK is initialised with the app id, BannerAdLoader is run once, and
        // BannerAdListener receives the banner's events.
        MobileAds.initialize(this, getString(R.string.app_id));
        bannerAd = findViewById(R.id.banner_ad);
        new BannerAdLoader(this).run();

        bannerAd.setAdListener(new BannerAdListener(this));

        // Ad audio plays at half the app volume.
        MobileAds.setAppVolume(0.5f);

        MobileAds.initialize(this, getString(R.string.app_id));
        // The interstitial ad is kept in the static Utils.interstitialAd field rather than on this
        // activity, and its first load request is sent right away.
        Utils.interstitialAd = new InterstitialAd(this);
        Utils.interstitialAd.setAdUnitId(getString(R.string.interstitial_ad_id));
        AdRequest adRequest = new AdRequest.Builder().build();
        Utils.interstitialAd.loadAd(adRequest);
        Utils.interstitialAd.setAdListener(new InterstitialAdListener());

        // The stored count plus one is saved back at once. Example: a stored 4 gives launchTime 5
        // and the rate dialog appears if "app_rate" is still false; the next creation gives 6 and
        // the check fails, so the prompt shows only when the count is exactly 5.
        int launchTime = appPrefs.getInt("counter", 0) + 1;
        appPrefs.edit().putInt("counter", launchTime).apply();

        boolean isAppRated = appPrefs.getBoolean("app_rate", false);

        if (!isAppRated && launchTime == 5) {
            MaterialAlertDialogBuilder rateDialog = new MaterialAlertDialogBuilder(this);
            rateDialog.setMessage(getString(R.string.rate_app));
            rateDialog.setPositiveButton(getString(R.string.rate), new RateClickListener(this));
            rateDialog.setNegativeButton(getString(R.string.later), new RateLaterClickListener(this));
            rateDialog.show();
        }

        // Any stored version other than "v2.0.11" shows the what's-new sheet, including the "v1.0"
        // default when nothing is stored yet. The new version is written only from the OK button,
        // so closing the sheet any other way shows it again on the next onCreate.
        String currentVersion = appPrefs.getString("app_version", "v1.0");

        if (!currentVersion.equals("v2.0.11")) {
            BottomSheetDialog bottomSheetDialog = new BottomSheetDialog(this);
            View whatsNewView = LayoutInflater.from(this).inflate(R.layout.bottom_sheet_explanation_dialog, null, false);
            bottomSheetDialog.setContentView(whatsNewView);
            TextView title = bottomSheetDialog.findViewById(R.id.tv_title);
            title.setText(R.string.whats_new);
            TextView bodyText = bottomSheetDialog.findViewById(R.id.tv_detail);
            bodyText.setText(R.string.whats_new_list);
            MaterialButton confirmButton = bottomSheetDialog.findViewById(R.id.button_ok);
            confirmButton.setOnClickListener(v -> {
                appPrefs.edit().putString("app_version", "v2.0.11").apply();
                bottomSheetDialog.dismiss();
            });
            bottomSheetDialog.show();
        }

        // Launcher shortcuts need API 25 (N_MR1). Existing dynamic shortcuts are removed, then
        // three are set, each opening SplashScreenActivity with a "fragment" extra of "settings",
        // "logs" or "profiles". The localised label strings also serve as the shortcut ids.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {

            ShortcutManager shortcutManager = getSystemService(ShortcutManager.class);

            if (shortcutManager != null)
                shortcutManager.removeAllDynamicShortcuts();

            Intent settings = new Intent(this, SplashScreenActivity.class)
                    .setAction(Intent.ACTION_VIEW)
                    .putExtra("fragment", "settings");

            Intent logs = new Intent(this, SplashScreenActivity.class)
                    .setAction(Intent.ACTION_VIEW)
                    .putExtra("fragment", "logs");

            Intent profiles = new Intent(this, SplashScreenActivity.class)
                    .setAction(Intent.ACTION_VIEW)
                    .putExtra("fragment", "profiles");

            ShortcutInfo settingsInfo = new ShortcutInfo.Builder(this, getString(R.string.settings))
                    .setShortLabel(getString(R.string.settings))
                    .setLongLabel(getString(R.string.settings))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_settings))
                    .setIntent(settings)
                    .build();

            ShortcutInfo logsInfo = new ShortcutInfo.Builder(this, getString(R.string.logs_view))
                    .setShortLabel(getString(R.string.logs_view))
                    .setLongLabel(getString(R.string.logs_view))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_log))
                    .setIntent(logs)
                    .build();

            ShortcutInfo profileInfo = new ShortcutInfo.Builder(this, getString(R.string.profiles))
                    .setShortLabel(getString(R.string.profiles))
                    .setLongLabel(getString(R.string.profiles))
                    .setIcon(Icon.createWithResource(this, R.drawable.ic_shortcut_profiles))
                    .setIntent(profiles)
                    .build();

            if (shortcutManager != null)
                shortcutManager.setDynamicShortcuts(Arrays.asList(settingsInfo, logsInfo, profileInfo));
        }

        // Utils.applyTheme runs a second time here, after the layout, ads and dialogs are set up.
        Utils.applyTheme(this, appPrefs);

        // The "fragment" extra picks the first screen. The indices 11, 0, 10 and 2 must match the
        // item order in the navigation menu. A screen is added only when savedInstanceState is
        // null, so a restored fragment is not covered by a second one.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && savedInstanceState == null) {
            // A missing or unrecognised value falls back to MainTweaksFragment, as does an intent
            // with no extras at all.
            String fragment = bundle.getString("fragment");
            if (fragment != null && fragment.equals("settings")) {
                // The first screen goes in without a back-stack entry, so back from here leads to
                // the double-press exit rather than to another fragment.
                showFragment(new SettingsFragment(), false, true);
                navigationView.getMenu().getItem(11).setChecked(true);
            } else if (fragment != null && fragment.equals("profiles")) {
                showFragment(new ProfilesFragment(), false, true);
                navigationView.getMenu().getItem(0).setChecked(true);
            } else if (fragment != null && fragment.equals("logs")) {
                showFragment(new LogViewFragment(), false, true);
                navigationView.getMenu().getItem(10).setChecked(true);
            } else {
                if (savedInstanceState == null) {
                    showFragment(new MainTweaksFragment(), false, true);
                    navigationView.getMenu().getItem(2).setChecked(true);
                }
            }
        } else {
            if (savedInstanceState == null) {
                showFragment(new MainTweaksFragment(), false, true);
                navigationView.getMenu().getItem(2).setChecked(true);
            }
        }
    }

    /**
     * Inflates overflow_menu; its item ids are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.overflow_menu, menu);
        return true;
    }

    /**
     * Closes the shared shell once with each flag value after the activity is torn down.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Utils.closeSharedShell(true);
        Utils.closeSharedShell(false);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            // After a yes, every entry in scriptPrefs is cleared and the activity is started again
            // with its own launch intent; finish() then removes this instance so the new copy
            // replaces it. A no does nothing.
            case R.id.action_reset_default:
                dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            scriptPrefs.edit()
                                    .clear()
                                    .apply();
                            Intent intent = getIntent();
                            startActivity(intent);
                            finish();
                            break;

                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                };
                dialogBuilder = new MaterialAlertDialogBuilder(this);

                dialogBuilder.setMessage(getString(R.string.reset_confirm));
                dialogBuilder.setPositiveButton(getString(R.string.yes), dialogClickListener);
                dialogBuilder.setNegativeButton(getString(R.string.no), dialogClickListener);
                dialogBuilder.show();
                return true;

            // The popup is anchored to the toolbar item's view, and its choices come back through
            // onMenuItemClick.
            case R.id.reboot_menu:
                View button = findViewById(R.id.reboot_menu);
                PopupMenu menu = new PopupMenu(this, button);
                menu.setOnMenuItemClickListener(this);
                menu.getMenuInflater().inflate(R.menu.popup_menu, menu.getMenu());
                menu.show();
                return true;

            default:
                // Ids not handled here go to the superclass.
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Pops the back stack when the toolbar's up navigation is used.
     */
    @Override
    public boolean onSupportNavigateUp() {
        getSupportFragmentManager().popBackStack();
        return true;
    }

    /**
     * Each reboot-type choice runs only after a yes in its dialog; a no does nothing, and a dialog
     * dismissed without a button runs nothing. Any other id returns false, leaving it unhandled.
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.reboot_recovery:
                dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            deviceTuner.runShell("reboot recovery", false, true);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                };
                dialogBuilder = new MaterialAlertDialogBuilder(MainActivity.this);
                dialogBuilder.setMessage(getString(R.string.recovery_reboot_confirm));
                dialogBuilder.setPositiveButton(getString(R.string.yes), dialogClickListener);
                dialogBuilder.setNegativeButton(getString(R.string.no), dialogClickListener);
                dialogBuilder.show();
                return true;

            case R.id.reboot:
                dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // svc power reboot is used from API 18 (JELLY_BEAN_MR2) upward, and
                            // older releases get the plain reboot command.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                                deviceTuner.runShell("svc power reboot", false, true);
                            else
                                deviceTuner.runShell("reboot", false, true);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                };
                dialogBuilder = new MaterialAlertDialogBuilder(MainActivity.this);
                dialogBuilder.setMessage(getString(R.string.reboot_confirm));
                dialogBuilder.setPositiveButton(getString(R.string.yes), dialogClickListener);
                dialogBuilder.setNegativeButton(getString(R.string.no), dialogClickListener);
                dialogBuilder.show();
                return true;

            case R.id.soft_reboot:
                dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Setting the init control property ctl.restart to zygote restarts the
                            // Android framework without a kernel reboot.
                            deviceTuner.setSystemProperty("ctl.restart", "zygote");
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                };
                dialogBuilder = new MaterialAlertDialogBuilder(MainActivity.this);
                dialogBuilder.setMessage(getString(R.string.soft_reboot_confirm));
                dialogBuilder.setPositiveButton(getString(R.string.yes), dialogClickListener);
                dialogBuilder.setNegativeButton(getString(R.string.no), dialogClickListener);
                dialogBuilder.show();
                return true;

            case R.id.restart_system_ui:

                dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            // Kills the System UI process, which Android then restarts.
                            deviceTuner.runShell("killall com.android.systemui", true, true);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                };
                dialogBuilder = new MaterialAlertDialogBuilder(MainActivity.this);
                dialogBuilder.setMessage(getString(R.string.restart_system_ui_confirm));
                dialogBuilder.setPositiveButton(getString(R.string.yes), dialogClickListener);
                dialogBuilder.setNegativeButton(getString(R.string.no), dialogClickListener);
                dialogBuilder.show();

                return true;

            case R.id.reboot_bootloader:
                dialogClickListener = (dialog, which) -> {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            deviceTuner.runShell("reboot bootloader", false, true);
                            break;
                        case DialogInterface.BUTTON_NEGATIVE:
                            break;
                    }
                };
                dialogBuilder = new MaterialAlertDialogBuilder(MainActivity.this);
                dialogBuilder.setMessage(getString(R.string.bootloader_reboot_confirm));
                dialogBuilder.setPositiveButton(getString(R.string.yes), dialogClickListener);
                dialogBuilder.setNegativeButton(getString(R.string.no), dialogClickListener);
                dialogBuilder.show();

                return true;

            default:
                return false;
        }
    }
}
