/*
 * Drives the add-ons screen of MainActivity against a shadow split-install store that is reset
 * before each test. Ticking a row records a change, and Apply is shown only while the ticks differ
 * from the stored state. Apply installs or removes the split through the store, then updates both
 * the enabled modules that ScannerModuleLoader reports and the visibility of the config icon.
 * Every helper idles two seconds of virtual time after acting, so store callbacks and toasts have
 * arrived before the assertions.
 */
package com.ixrarel.easycaseepc.fragment;

import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ListView;

import androidx.preference.PreferenceManager;

import com.ixrarel.commons.android.modules.scanning.ScannerModuleLoader;
import com.ixrarel.commons.android.modules.scanning.ScannerModuleLoader.ScannerModule;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.constants.AppConstants.Screen;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.EnumSet;

import stubs.store.ShadowSplitInstallManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Add-ons: ticking a module and Apply installs it through the store, unticking and Apply removes it. */
@RunWith(RobolectricTestRunner.class)
public class AddonsFragmentTest {

    /**
     * Position among lvAddons' children of the add-on these tests tick; rows are read by position.
     */
    private static final int RP100_ROW = 1;
    private MainActivity activity;

    @Before
    public void setUp() {
        // The store is static, so each test starts from its initial state before the activity is
        // built.
        ShadowSplitInstallManagerFactory.reset();
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private void openAddons() {
        activity.navigateTo(Screen.ADDONS);
        idle();
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * The row is looked up again on each call, because the list can be laid out again after a
     * change.
     */
    private View rp100(int id) {
        ListView list = activity.findViewById(R.id.lvAddons);
        return list.getChildAt(RP100_ROW).findViewById(id);
    }

    private void tickRp100() {
        rp100(R.id.check).performClick();
        idle();
    }

    private void apply() {
        activity.findViewById(R.id.btnApply).performClick();
        idle();
    }

    private boolean applyShown() {
        return activity.findViewById(R.id.btnApply).getVisibility() == View.VISIBLE;
    }

    @Test
    public void moduleIsInstalledThenRemoved() {
        openAddons();
        tickRp100();
        apply();
        // Installing reports addons_installed, enables the module and shows its config icon.
        assertEquals(activity.getString(R.string.addons_installed), ShadowToast.getTextOfLatestToast());
        assertEquals(EnumSet.of(ScannerModule.RP100), ScannerModuleLoader.getEnabledModules(activity));
        assertEquals(View.VISIBLE, rp100(R.id.ivConf).getVisibility());

        // The second tick on the installed module is a removal: the store no longer lists the
        // split, and the icon turns INVISIBLE.
        tickRp100();
        apply();
        assertEquals("Done", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptySet(), ScannerModuleLoader.getEnabledModules(activity));
        assertFalse(ShadowSplitInstallManagerFactory.store().getInstalledModules().contains("mod_scanning_rp100"));
        assertEquals(View.INVISIBLE, rp100(R.id.ivConf).getVisibility());
    }

    @Test
    public void aModuleTheStoreDoesNotKnowFailsWithItsMessage() {
        // Dropping the split from the store's known set makes the install fail; the toast carries
        // the failure prefix and the asserted code, and nothing is enabled or left pending.
        ShadowSplitInstallManagerFactory.store().known.remove("mod_scanning_rp100");
        openAddons();
        tickRp100();
        apply();
        String message = ShadowToast.getTextOfLatestToast();
        assertTrue(message, message.startsWith("Installation failed. ") && message.contains("-2"));
        assertEquals(Collections.emptySet(), ScannerModuleLoader.getEnabledModules(activity));
        assertFalse(applyShown());
    }

    /** Only net changes are pending: ticking back to the stored state leaves nothing to apply. */
    @Test
    public void tickingBackLeavesNothingToApply() {
        // A tick from the stored, uninstalled state is a pending change.
        tickRp100OnOpen();
        assertTrue(applyShown());
        // the list, resized by the apply button, shows the pending tick
        assertTrue(((CompoundButton) rp100(R.id.check)).isChecked());
        // A second tick returns to the stored state.
        tickRp100();
        assertFalse(applyShown());

        // installed: unticking is pending, ticking again is not
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .splitNames = new String[]{"mod_scanning_rp100"};
        // With the split name and the preference both set, the add-on counts as installed when the
        // screen is reopened.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putStringSet("ScannerUtil.ENABLED_ADDONS", Collections.singleton("RP100")).apply();
        // Reopening reads the new state, and the first tick now clears the box.
        tickRp100OnOpen();
        assertFalse(((CompoundButton) rp100(R.id.check)).isChecked());
        assertTrue(applyShown());
        tickRp100();
        assertFalse(applyShown());
    }

    /**
     * Opens the screen afresh and ticks the row once.
     */
    private void tickRp100OnOpen() {
        openAddons();
        tickRp100();
    }
}
