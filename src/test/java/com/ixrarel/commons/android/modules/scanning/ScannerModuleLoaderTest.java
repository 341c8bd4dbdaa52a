/*
 * Exercises ScannerModuleLoader's static helpers against Robolectric's application context and
 * default SharedPreferences. They cover power percent scaling, modules chosen from the
 * manufacturer, the device name and the stored add-on set, the check that a module's split is
 * installed, and the removal of add-ons. Tests that need add-ons write the ENABLED_ADDONS
 * preference themselves; setUp only fetches the context and the preferences.
 */
package com.ixrarel.commons.android.modules.scanning;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import com.ixrarel.commons.android.modules.scanning.ScannerModuleLoader.ScannerModule;

import java.util.Arrays;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashSet;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ScannerModuleLoaderTest {

    /**
     * This is the preference key the loader reads and ModuleLoadingTest writes. It holds add-on
     * names as a string set.
     */
    private static final String KEY = "ScannerUtil.ENABLED_ADDONS";
    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    @Test
    public void powerPercentMapsLinearlyBothWays() {
        // The value is min + (max - min) * percent / 100, so 10 + 40 * 25 / 100 = 20. percentOf
        // inverts it: (20 - 10) * 100 / 40 = 25.
        assertEquals(20, ScannerModuleLoader.scaleByPercent(10, 50, 25));
        assertEquals(25, ScannerModuleLoader.percentOf(10, 50, 20));
        // truncated toward zero: 10 + 40 * 0.33 = 23.2
        assertEquals(23, ScannerModuleLoader.scaleByPercent(10, 50, 33));
    }

    @Test
    public void deviceModulesFollowTheBrandAndStoredAddons() {
        // Setting only the manufacturer to Alien is enough to bring in ALIEN.
        ShadowBuild.setManufacturer("Alien");
        prefs.edit().putStringSet(KEY, new HashSet<>(Arrays.asList("RP100", "GONE"))).apply();
        // unknown stored names are skipped, GENERIC is always there
        assertEquals(EnumSet.of(ScannerModule.ALIEN, ScannerModule.GENERIC, ScannerModule.RP100),
                ScannerModuleLoader.getModulesForDevice(context));

        ShadowBuild.setManufacturer("Zebra Technologies");
        ShadowBuild.setDevice("TC51");
        // With the key removed there are no add-ons, so only the brand rule and GENERIC remain.
        prefs.edit().remove(KEY).apply();
        // a Zebra needs MC33 in its device name
        assertEquals(EnumSet.of(ScannerModule.GENERIC), ScannerModuleLoader.getModulesForDevice(context));
        // MC33_1 passes, so the device name need only contain MC33, not equal it.
        ShadowBuild.setDevice("MC33_1");
        assertEquals(EnumSet.of(ScannerModule.ZEBRA, ScannerModule.GENERIC), ScannerModuleLoader.getModulesForDevice(context));
    }

    @Test
    public void enabledModulesNeedTheirSplitInstalled() {
        prefs.edit().putStringSet(KEY, new HashSet<>(Arrays.asList("RP100", "ZEBRA"))).apply();
        // Both modules are enabled in the preferences but absent from the package's split names,
        // so neither counts yet.
        assertEquals(Collections.emptySet(), ScannerModuleLoader.getEnabledModules(context));
        // the split of RP100 is now part of the installed package
        Shadows.shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName())
                .splitNames = new String[]{"mod_scanning_rp100"};
        // ZEBRA still has no installed split, so only RP100 is returned.
        assertEquals(EnumSet.of(ScannerModule.RP100), ScannerModuleLoader.getEnabledModules(context));
    }

    @Test
    public void disablingTheLastAddonRemovesThePreference() {
        prefs.edit().putStringSet(KEY, new HashSet<>(Arrays.asList("RP100", "ZEBRA"))).apply();
        ScannerModuleLoader.disableModules(context, Collections.singletonList(ScannerModule.ZEBRA));
        // Removing one name rewrites the set with the other names kept.
        assertEquals(Collections.singleton("RP100"), prefs.getStringSet(KEY, null));
        ScannerModuleLoader.disableModules(context, Collections.singletonList(ScannerModule.RP100));
        // Once the set would be empty, the key is removed instead of being stored empty.
        assertFalse(prefs.contains(KEY));
    }
}
