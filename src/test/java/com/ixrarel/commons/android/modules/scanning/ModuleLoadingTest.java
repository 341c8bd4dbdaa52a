/*
 * Checks the start-up path of ScannerModuleLoader.loadModules. With the RP100 add-on enabled in
 * the default preferences, loadModules should return the split names it requests and later report
 * success to its callback on the main looper. The store is played by a Robolectric shadow of the
 * split install manager factory, so no real install takes place.
 */
package com.ixrarel.commons.android.modules.scanning;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import androidx.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import stubs.store.ShadowSplitInstallManagerFactory;

/** The start's module loading (SplashScreen) against the store: what is missing is requested and installed. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ModuleLoadingTest {

    @Test
    public void anEnabledAddonTheDeviceLacksIsInstalledAtStart() {
        // The factory shadow is reset through a static call, so nothing left behind by another
        // test changes what is requested.
        ShadowSplitInstallManagerFactory.reset();
        Context context = RuntimeEnvironment.getApplication();
        // This is the same key the loader reads. The add-on name RP100 leads to the split
        // mod_scanning_rp100.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putStringSet("ScannerUtil.ENABLED_ADDONS", Collections.singleton("RP100")).apply();
        List<String> results = new ArrayList<>();

        // GENERIC is installed with the app, so only the add-on is requested
        List<String> requested = ScannerModuleLoader.loadModules(context, (success, modules, e) -> results.add(success + " " + modules));
        assertEquals(Collections.singletonList("mod_scanning_rp100"), requested);

        // Two seconds of main looper time let the store shadow finish and call back. Each entry in
        // results is the success flag followed by the module list.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Collections.singletonList("true [mod_scanning_rp100]"), results);
    }
}
