package com.ixrarel.easycaseepc.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.constants.AppConstants.Screen;
import com.ixrarel.easycaseepc.constants.EUserExt;
import com.ixrarel.easycaseepc.fragment.LoginFragment;
import com.ixrarel.easycaseepc.manager.UserDataManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.EnumMap;
import java.util.Map;

import stubs.ws.WebServiceStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * MainActivity.navigateTo's toolbar buttons per Screen, and SplashScreen's three conditions
 * (version check answered, modules loaded or failed, 3.5 s passed).
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static final int[] TOOLBAR_BUTTONS = {R.id.validate, R.id.refresh, R.id.btnResetConfig, R.id.btnDots};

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
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof LoginFragment);
        assertVisibleButtons(activity, new int[]{R.id.btnDots}, "first screen");
    }

    @Test
    public void navigateToShowsOnlyTheScreensToolbarButtons() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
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
        long created = SystemClock.uptimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        ShadowLooper looper = shadowOf(Looper.getMainLooper());

        looper.idleFor(Duration.ofMillis(created + 3400 - SystemClock.uptimeMillis()));
        assertNull(shadowOf(splash).getNextStartedActivity());

        Intent next = null;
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
        Path data = Files.createTempDirectory("ws");
        Path stubData = Files.isDirectory(Paths.get("stubs/host/data")) ? Paths.get("stubs/host/data") : Paths.get("../stubs/host/data");
        Files.copy(stubData.resolve("users.json"), data.resolve("users.json"));
        Files.write(data.resolve("app-version.json"), "{\"major\": 80, \"minor\": 0}".getBytes(StandardCharsets.UTF_8));
        WebServiceStub ws = WebServiceStub.start(0, data);
        try {
            Map<EUserExt, String> user = new EnumMap<>(EUserExt.class);
            user.put(EUserExt.WS_USER, "operator");
            user.put(EUserExt.WS_PWD, "operator-pass");
            user.put(EUserExt.WS_URL, "http://127.0.0.1:" + ws.getPort());
            user.put(EUserExt.DEVICE_LABEL, "DOCK-01");
            new UserDataManager(Robolectric.buildActivity(Activity.class).setup().get()).saveUserData(user);

            org.robolectric.shadows.ShadowLog.stream = System.out; long t0 = android.os.SystemClock.uptimeMillis();
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("DBG setup took " + (android.os.SystemClock.uptimeMillis() - t0));
            ShadowLooper looper = shadowOf(Looper.getMainLooper());
            for (int i = 0; i < 100 && ShadowDialog.getLatestDialog() == null; i++) {
                looper.idleFor(Duration.ofMillis(100));
                Thread.sleep(50);
            }
            looper.idleFor(Duration.ofMillis(4000));

            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog != null && dialog.isShowing());
            assertNull(shadowOf(splash).getNextStartedActivity());
        } finally {
            ws.stop();
        }
    }
}
