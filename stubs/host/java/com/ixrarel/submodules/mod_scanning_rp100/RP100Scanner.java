/*
 * Stand-in for the RP100 add-on's reader (dynamic module mod_scanning_rp100, a Bluetooth RFID reader), under the class
 * name ScannerModuleLoader names. Config items: PAIRING lists the Bluetooth devices that answer a discovery
 * (BluetoothDevice.ACTION_FOUND; AppStart's `bluetooth ADDRESS NAME` plays one in range), refresh starts a new
 * discovery, binding keeps the device's address in the preferences; TEXT shows the bound reader.
 */
package com.ixrarel.submodules.mod_scanning_rp100;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.preference.PreferenceManager;

import com.ixrarel.commons.android.modules.scanning.ScanData;
import com.ixrarel.commons.android.modules.scanning.ScanItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import com.ixrarel.submodules.mod_scanning_generic.GenericScanner;

public class RP100Scanner extends GenericScanner {

    static final String BOUND_DEVICE = "RP100Scanner.DEVICE";

    private static String bound(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(BOUND_DEVICE, null);
    }

    @Override
    public List<ScanItem> getScanItems() {
        ScanItem reader = new ScanItem() {
            @Override
            public View createView(Context context, LayoutInflater li) {
                TextView view = new TextView(context);
                String address = bound(context);
                view.setText(address != null ? "Bound reader: " + address : "No reader bound");
                return view;
            }
        }.setType(ScanItem.ItemType.TEXT).setText("reader");
        return Arrays.asList(new Pairing(), reader);
    }

    static class Pairing extends ScanItem {
        private final List<ScanData> found = new ArrayList<>();
        private ItemsListener listener;
        private Context registered;
        private final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                ScanData data = new ScanData();
                data.setTid(intent.getStringExtra(BluetoothDevice.EXTRA_NAME));
                data.setEpc(device.getAddress());
                found.add(data);
                publish(context);
            }
        };

        Pairing() {
            setType(ItemType.PAIRING);
            setText("pairing");
        }

        private void discover(Context context) {
            if (registered == null) {
                registered = context.getApplicationContext();
                registered.registerReceiver(receiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
            }
            BluetoothAdapter.getDefaultAdapter().startDiscovery();
        }

        private void publish(Context context) {
            String address = bound(context);
            for (ScanData data : found) {
                data.setValid(data.getEpc().equals(address));
            }
            if (listener != null) {
                listener.update(new ArrayList<>(found));
            }
        }

        @Override
        public void loadItems(Context context, ItemsListener listener) {
            this.listener = listener;
            discover(context);
            publish(context);
        }

        @Override
        public void onAttached(Context context) {
            found.clear();
            discover(context);
            publish(context);
        }

        @Override
        public void onBind(Context context, ScanData scanData) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().putString(BOUND_DEVICE, scanData.getEpc()).apply();
            publish(context);
        }

        @Override
        public void onUnbind(Context context, ScanData scanData) {
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove(BOUND_DEVICE).apply();
            publish(context);
        }

        @Override
        public void onDestroy(Context context) {
            if (registered != null) {
                registered.unregisterReceiver(receiver);
                registered = null;
            }
            BluetoothAdapter.getDefaultAdapter().cancelDiscovery();
        }
    }
}
