/*
 * Builds a configuration screen for the scanner module stored in ScanStateHolder, which
 * AddonsFragment sets before navigating here. It creates that module's ScannerConfig, then adds a
 * label for each of its ScanItems, followed by either a pairing view with a device list or the
 * item's own view. The items get callbacks across the screen's life: onDetached while the view is
 * built, onAttached on refresh, bind or unbind when a device is picked, and onDestroy when the
 * fragment stops.
 */
package com.ixrarel.easycaseepc.fragment;

import com.ixrarel.commons.android.DebugTag;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ixrarel.commons.android.modules.scanning.ScanData;
import com.ixrarel.commons.android.modules.scanning.ScanItem;
import com.ixrarel.commons.android.modules.scanning.ScannerConfig;
import com.ixrarel.commons.android.modules.scanning.ScannerModuleLoader;
import com.ixrarel.commons.android.modules.scanning.ScannerModuleLoader.ScannerModule;
import com.ixrarel.commons.android.support.ResourceUtils;
import com.ixrarel.easycaseepc.R;
import com.ixrarel.easycaseepc.adapter.DeviceListAdapter;
import com.ixrarel.easycaseepc.constants.AppConstants;
import com.ixrarel.easycaseepc.util.AppUtils;
import com.ixrarel.easycaseepc.util.ScanStateHolder;

import java.util.Collections;
import java.util.List;

public class AddonsConfigFragment extends androidx.fragment.app.Fragment {
    private static final String TAG = DebugTag.buildTag(AddonsConfigFragment.class);

    private View rootView;
    private ScannerModule module;
    /**
     * Kept so that onStop can call onDestroy on each item. It stays null when no module was set,
     * which onStop checks.
     */
    private List<ScanItem> items;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_addons_config, container, false);
        module = ScanStateHolder.getInstance().getScannerModule();
        // With no module chosen, the empty layout is shown and items stays null.
        if (module == null) {
            return rootView;
        }

        // createScanners takes a collection, so a singleton is passed and the first config in the
        // result belongs to this module.
        ScannerConfig config = ScannerModuleLoader.createScanners(Collections.singleton(module)).get(0);

        LinearLayout configurationLayout = rootView.findViewById(R.id.lConfigs);
        items = config.getScanItems();
        for (ScanItem scanItem : items) {
            final LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The dimension is truncated to int before doubling, so an indent of 8.5 px gives a
            // margin of 16.
            layoutParams.bottomMargin = ((int) ResourceUtils.getDimension(getActivity(), R.dimen.indent)) * 2;
            scanItem.onDetached(getActivity());
            TextView textView = new TextView(getActivity());
            String label = null;
            // The label comes from the resource id when it is non-zero. Otherwise it is looked up
            // by name: an item whose text is "host" looks up "host_label". If that lookup yields
            // null, the raw text is used.
            if (scanItem.getLayoutRes() != 0) {
                label = getString(scanItem.getLayoutRes());
            } else {
                label = AppUtils.getStringByName(getActivity(), scanItem.getText() + "_label");
            }
            if (label == null) {
                label = scanItem.getText();
            }
            textView.setText(label);
            textView.setTextSize(20);
            configurationLayout.addView(textView);

            View view = null;
            // Only the PAIRING and TEXT types produce a view. Items of any other type get just
            // their label.
            switch (scanItem.getType()) {
                case PAIRING:
                    // The row is inflated without a parent. The layout params built above are
                    // applied when it is added at the end of the loop.
                    view = inflater.inflate(R.layout.addons_conf_pairing, null, false);
                    ((TextView) view.findViewById(R.id.tvConfName)).setText(
                            AppUtils.getStringByName(getActivity(), module.name() + "_" + scanItem.getText()));

                    view.findViewById(R.id.ivRefresh).setOnClickListener(v -> onRefreshClick(scanItem, v));

                    final ListView deviceList = view.findViewById(R.id.lvDevices);
                    // Picking a device in the list calls onScanSelected with this loop's item.
                    // loadItems fills the adapter through updateDevices whenever it delivers a
                    // list.
                    DeviceListAdapter devicesAdapter = new DeviceListAdapter(getActivity(), scanData -> onScanSelected(scanItem, scanData));

                    //noinspection unchecked
                    scanItem.loadItems(getActivity(), list -> updateDevices(devicesAdapter, list));


                    deviceList.setAdapter(devicesAdapter);
                    break;

                case TEXT: {
                    view = scanItem.createView(getActivity(), inflater);
                }
                break;
            }
            if (view != null) {
                Log.d(TAG, "onCreateView: add view " + scanItem.getText());
                configurationLayout.addView(view, layoutParams);
            }
        }
        return rootView;
    }

    private void onRefreshClick(ScanItem scanItem, View view) {
        // The refresh icon calls the item's onAttached with the activity.
        scanItem.onAttached(getActivity());
    }


    private void onScanSelected(ScanItem scanItem, ScanData scanData) {
        if (!scanData.isValid()) {
            scanItem.onBind(getActivity(), scanData);
        } else {
            scanItem.onUnbind(getActivity(), scanData);
        }
    }

    /**
     * Takes a raw List because loadItems delivers untyped items. notifyDataSetChanged makes the
     * ListView redraw with the new devices.
     */
    private static void updateDevices(DeviceListAdapter devicesAdapter, List list) {
        devicesAdapter.setDevices(list);
        devicesAdapter.notifyDataSetChanged();
    }

    @Override
    public void onStop() {
        super.onStop();
        // items is null when onCreateView returned early, and then there is nothing to destroy.
        if (items != null) {
            for (ScanItem item : items) {
                item.onDestroy(getActivity());
            }
        }
    }
}
