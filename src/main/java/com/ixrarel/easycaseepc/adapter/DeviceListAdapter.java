/*
 * Adapter listing scanned devices as ScanData rows, each with a checkbox, a label and an address
 * line, where ticking the box or tapping the row hands that ScanData to the consumer given at
 * construction. The list is supplied later through setDevices and read by getCount and getView.
 */
package com.ixrarel.easycaseepc.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.util.Consumer;

import com.ixrarel.commons.android.modules.scanning.ScanData;
import com.ixrarel.easycaseepc.R;

import java.util.List;

public class DeviceListAdapter extends ArrayAdapter<ScanData> {

    /**
     * Null until setDevices is called; getCount then reports 0, so getView is not asked for rows.
     */
    private List<ScanData> devices;
    private final Consumer<ScanData> onDeviceSelected;

    public DeviceListAdapter(Context context, Consumer<ScanData> onSelected) {
        super(context, R.layout.list_device);
        this.onDeviceSelected = onSelected;
    }

    /**
     * Replaces the list reference without calling notifyDataSetChanged, so the caller must refresh
     * the adapter for new devices to show.
     */
    public void setDevices(List<ScanData> devices) {
        this.devices = devices;
    }

    @Override
    public int getCount() {
        return devices != null ? devices.size() : 0;
    }


    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        View rowView = convertView;
        if (rowView == null) {
            // Inflated without a parent, so the layout parameters of the row's root are not
            // applied by the inflater.
            rowView = LayoutInflater.from(getContext())
                    .inflate(R.layout.list_device, null, false);
        }
        final ScanData device = devices.get(position);
        AppCompatCheckBox checkDevice = rowView.findViewById(R.id.checkDevice);
        // The checkbox shows device.isValid(); selection itself is reported through
        // onDeviceSelected. The previous row's listener is detached first so that setChecked does
        // not report a selection.
        checkDevice.setOnCheckedChangeListener(null);
        // The box reflects isValid(), not whether the device has been picked.
        checkDevice.setChecked(device.isValid());
        TextView tvDeviceLabel = rowView.findViewById(R.id.tvDeviceLabel);
        // The label line shows the TID and the address line shows the EPC.
        tvDeviceLabel.setText(device.getTid());

        TextView tvDeviceAddress = rowView.findViewById(R.id.tvDeviceAddress);
        tvDeviceAddress.setText(device.getEpc());

        // Attached only after setChecked, so the state set above is never reported; a user toggle
        // reports the device whichever way the box turns.
        checkDevice.setOnCheckedChangeListener((buttonView, isChecked) -> onCheckChanged(device,
                                                                                         buttonView,
                                                                                         isChecked));
        rowView.setOnClickListener(view -> onRowClick(device, view));
        return rowView;
    }

    private void onCheckChanged(ScanData device, CompoundButton buttonView, boolean isChecked) {
        // A checkbox change and a row tap report the same device; isChecked is not passed on.
        onDeviceSelected.accept(device);
    }

    private void onRowClick(ScanData device, View view) {
        onDeviceSelected.accept(device);
    }

}
