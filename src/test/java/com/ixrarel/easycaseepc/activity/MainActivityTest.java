/*
 * Drives MainActivity and SplashScreen under Robolectric, advancing the main looper by hand so
 * that posted work and fragment transactions run before each assertion. Toolbar checks compare
 * every id in TOOLBAR_BUTTONS with the ids a Screen declares visible. The splash tests mix virtual
 * looper time with short real sleeps. One of them copies the stub web service data to a temporary
 * directory, overrides app-version.json and saves a user pointing at a local WebServiceStub. Other
 * tests seed the box store or the secure settings before navigating.
 */
package com.ixrarel.easycaseepc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;
import com.ixrarel.easycaseepc.App;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.constants.AppConstants.Screen;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.entities.v3.ScenarioData;
import com.ixrarel.easycaseepc.fragment.AboutFragment;
import com.ixrarel.easycaseepc.fragment.LoginFragment;
import com.ixrarel.easycaseepc.manager.UserDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

import stubs.ws.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity.navigateTo's toolbar buttons per Screen, and SplashScreen's three conditions
 * (version check answered, modules loaded or failed, 3.5 s passed).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * These are the buttons navigateTo can show or hide. Any of them not listed for a screen must
     * be anything but VISIBLE, so GONE and INVISIBLE both pass.
     */
    private static final int[] TOOLBAR_BUTTONS = {R.id.validate, R.id.refresh, R.id.btnResetConfig, R.id.btnDots};

    /**
     * For each toolbar button, expected is true only when its id is in visibleIds. The message
     * joins the screen name and the resource entry name, so a failure shows which button was
     * wrong.
     */
    private static void assertVisibleButtons(Activity activity, int[] visibleIds, String screen) {
        for (int id : TOOLBAR_BUTTONS) {
            boolean expected = false;
            for (int visibleId : visibleIds) {
                expected |= visibleId == id;
            }
            assertEquals(screen + " " + activity.getResources().getResourceEntryName(id),
                    expected, activity.findViewById(id).getVisibility() == View.VISIBLE);
        }
    }

    /** First use (no user, no scenario): the Login screen, with only its own toolbar button. */
    @Test
    public void firstScreenShowsOnlyItsToolbarButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Idling runs the pending fragment transaction, so the container holds the Login fragment.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LoginFragment);
        assertVisibleButtons(activity, new int[]{R.id.btnDots}, "first screen");
    }

    /** Permissions the user denies are not asked for again. */
    @Test
    public void aDeniedPermissionIsNotAskedAgain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Building the activity leads to a permission request, which is captured here before it is
        // answered.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        // Every permission is answered as denied, with request code 0.
        activity.onRequestPermissionsResult(0, asked.requestedPermissions, denied);

        // A new request would replace the shadow's last one, so checking identity shows nothing
        // was asked again.
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());
    }

    @Test
    public void navigateToShowsOnlyTheScreensToolbarButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Each Screen is navigated to on the same activity, so every screen's buttons are checked
        // right after the previous screen's.
        for (Screen screen : Screen.values()) {
            activity.navigateTo(screen);
            assertVisibleButtons(activity, screen.getViewIds(), screen.name());
        }
    }

    /**
     * First use: the version check answers at once (no user) and the modules are installed
     * (the store stand-in has them), so only the minimum time holds MainActivity back.
     */
    @Test
    public void splashOpensMainAfterTheMinimumTime() throws Exception {
        // The time is taken before building, so the wait is measured from about when the splash
        // starts. Idling to created + 3400 stops 100 ms short of the 3.5 s minimum.
        long created = SystemClock.uptimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        looper.idleFor(Duration.ofMillis(created + 3400 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());

        Intent next = null;
        // This loop runs up to 100 rounds. Each round advances 100 ms of main looper time and then
        // sleeps 50 ms of real time, so work on other threads can post back, until the splash
        // starts an activity.
        for (int i = 0; i < 100 && next == null; i++) {
            looper.idleFor(Duration.ofMillis(100));
            next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                Thread.sleep(50);
            }
        }
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
    }

    /** A service minimum ("major") above 78 shows the update dialog and stays on the splash. */
    @Test
    public void splashStaysWhenTheVersionIsBelowTheMinimum() throws Exception {
        // The stub data, found through the stubs.ws.data system property, is copied to a temporary
        // directory. That way the app-version.json overwrite leaves the shared data as it was.
        Path data = Files.createTempDirectory("ws");
        Path stubData = Paths.get(System.getProperty("stubs.ws.data"));
        try (java.util.stream.Stream<Path> files = Files.list(stubData)) {
            for (Path file : (Iterable<Path>) files::iterator) Files.copy(file, data.resolve(file.getFileName()));
        }
        Files.write(data.resolve("app-version.json"), "{\"major\": 80, \"minor\": 0}".getBytes(StandardCharsets.UTF_8));
        // The stub is started on port 0, and the port it actually uses is read back for the user's
        // service URL.
        WebServiceStub ws = WebServiceStub.start(0, data);
        try {
            // Saving this user gives the splash a service to ask, so the version check goes to the
            // stub instead of answering at once.
            Map<EUserExt, String> user = new EnumMap<>(EUserExt.class);
            user.put(EUserExt.WS_USER, "operator");
            user.put(EUserExt.WS_PWD, "operator-pass");
            user.put(EUserExt.WS_URL, "http://127.0.0.1:" + ws.getPort());
            user.put(EUserExt.DEVICE_LABEL, "DOCK-01");
            new UserDataManager(Robolectric.buildActivity(Activity.class).setup().get()).saveUserData(user);

            SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            // This waits in rounds of 100 ms looper time and 50 ms real time until some dialog
            // appears, at most 100 rounds.
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                looper.idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            // Four more seconds go past the 3.5 s minimum, so any activity started here would show
            // the splash moving on despite the dialog.
            looper.idleFor(Duration.ofMillis(4000));

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog != null && dialog.isShowing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            // The stub is stopped in finally, so the server goes down even when an assertion
            // fails.
            ws.stop();
        }
    }

    /**
     * A drawer item opens its screen, the header opens Login, the badge counts the queued
     * pushes and back on the scenario list asks before leaving.
     */
    @Test
    public void drawerHeaderBadgeAndBack() {
        ((App) RuntimeEnvironment.getApplication()).getBoxStore().boxFor(ScenarioData.class).put(new ScenarioData());
        // The ScenarioData stored just before building is the one queued push behind the badge's
        // 1.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        NavigationView navigationView = activity.findViewById(R.id.nav_view);
        assertEquals("1", ((TextView) navigationView.getMenu().findItem(R.id.nav_waitsend).getActionView()).getText().toString());

        // This fires the About item as a selection would, then idles so the fragment replacement
        // is committed.
        navigationView.getMenu().performIdentifierAction(R.id.nav_about, 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof AboutFragment);

        // The first header view is clicked like a tap, and idling again commits the switch.
        navigationView.getHeaderView(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LoginFragment);

        activity.navigateTo(Screen.SCENARIO);
        // The check reads the title of the latest AlertDialog, so the back press must have shown
        // one.
        activity.onBackPressed();
        assertEquals(activity.getString(R.string.leave_apk_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
    }

    /** About shows the version, the device id and the support mail. */
    @Test
    public void aboutShowsVersionDeviceAndSupport() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // ANDROID_ID is written before navigating, so the About screen reads this value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2c8a1b9d3e4f60");
        activity.navigateTo(Screen.ABOUT);
        shadowOf(Looper.getMainLooper()).idle();

        // Only the prefix is checked, so anything after 2.1.78 passes. The mail check only looks
        // for an @.
        assertTrue(((TextView) activity.findViewById(R.id.building_app_version)).getText().toString().startsWith("2.1.78"));
        assertEquals("5f2c8a1b9d3e4f60", ((TextView) activity.findViewById(R.id.device_uuid)).getText().toString());
        assertTrue(((TextView) activity.findViewById(R.id.tvSupportMail)).getText().toString().contains("@"));
    }
}
