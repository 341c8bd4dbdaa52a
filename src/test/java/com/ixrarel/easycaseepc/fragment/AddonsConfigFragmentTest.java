/*
 * Checks device pairing on an add-on's config screen. The add-on is made to look installed and
 * enabled by giving the package its split name and storing it in the enabled add-ons preference.
 * The config icon of the second row then opens its settings. Two Bluetooth discovery broadcasts
 * fill the device list. A tap stores the chosen address in a preference and checks that row, and a
 * second tap on the same row removes the preference and clears the check.
 */
package com.ixrarel.easycaseepc.fragment;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Looper;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.activity.MainActivity;
import com.ixrarel.easycaseepc.constants.AppConstants.Screen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.Collections;

import stubs.store.ShadowSplitInstallManagerFactory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The config screen of an installed add-on: its reader's PAIRING item lists the readers found, a tap binds one. */
@RunWith(RobolectricTestRunner.class)
public class AddonsConfigFragmentTest {

    @Test
    public void pairingListsTheReadersFoundAndATapBindsOne() {
        // The shadow store is static, so it is reset before the activity is built.
        ShadowSplitInstallManagerFactory.reset();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The split name and the preference are set before navigating, so the add-ons screen built
        // by navigateTo sees the add-on as installed and enabled.
        shadowOf(activity.getPackageManager()).getInternalMutablePackageInfo(activity.getPackageName())
                .splitNames = new String[]{"mod_scanning_rp100"};
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putStringSet("ScannerUtil.ENABLED_ADDONS", Collections.singleton("RP100")).apply();
        activity.navigateTo(Screen.ADDONS);
        idle();
        ((ListView) activity.findViewById(R.id.lvAddons)).getChildAt(1).findViewById(R.id.ivConf).performClick();
        idle();

        for (String[] reader : new String[][]{{"00:11:22:33:44:55", "RP100-0042"}, {"00:11:22:33:44:66", "RP100-0077"}}) {
            // Each ACTION_FOUND broadcast carries a device name and a remote device built from the
            // address; they are sent in order, so the second reader lands in row 1.
            activity.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_NAME, reader[1])
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, BluetoothAdapter.getDefaultAdapter().getRemoteDevice(reader[0])));
        }
        idle();
        ListView devices = activity.findViewById(R.id.lvDevices);
        assertEquals(2, devices.getChildCount());
        assertEquals("RP100-0077", ((TextView) devices.getChildAt(1).findViewById(R.id.tvDeviceLabel)).getText().toString());

        // Tapping binds the device: its address is stored, and only its row is checked.
        devices.getChildAt(1).performClick();
        idle();
        assertEquals("00:11:22:33:44:66", PreferenceManager.getDefaultSharedPreferences(activity).getString("RP100Scanner.DEVICE", null));
        assertTrue(((CompoundButton) devices.getChildAt(1).findViewById(R.id.checkDevice)).isChecked());
        assertFalse(((CompoundButton) devices.getChildAt(0).findViewById(R.id.checkDevice)).isChecked());

        // A second tap on the bound row unbinds it, removing the key rather than storing an empty
        // value.
        devices.getChildAt(1).performClick();
        idle();
        assertFalse(PreferenceManager.getDefaultSharedPreferences(activity).contains("RP100Scanner.DEVICE"));
        assertFalse(((CompoundButton) devices.getChildAt(1).findViewById(R.id.checkDevice)).isChecked());
    }

    private static void idle() {
        // Two seconds of virtual time let delayed UI work and broadcasts settle after each action.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }
}
