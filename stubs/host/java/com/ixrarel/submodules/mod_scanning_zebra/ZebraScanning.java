/*
 * Stand-in for the Zebra add-on's reader (dynamic module mod_scanning_zebra, the built-in reader of an MC33), under the
 * class name ScannerModuleLoader names. Its one config item is a TEXT item naming the device whose reader it uses.
 */
package com.ixrarel.submodules.mod_scanning_zebra;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.ixrarel.commons.android.modules.scanning.ScanItem;

import java.util.Collections;
import java.util.List;

import com.ixrarel.submodules.mod_scanning_generic.GenericScanner;

public class ZebraScanning extends GenericScanner {

    @Override
    public List<ScanItem> getScanItems() {
        return Collections.singletonList(new ScanItem() {
            @Override
            public View createView(Context context, LayoutInflater li) {
                TextView view = new TextView(context);
                view.setText("Built-in reader of " + Build.MANUFACTURER + " " + Build.MODEL);
                return view;
            }
        }.setType(ScanItem.ItemType.TEXT).setText("reader"));
    }
}
