/*
 * Stand-in for the common part of the scanner modules' readers (the add-on readers are not here): a reader that is
 * ready, reads nothing and offers no config item. The Zebra and RP100 stand-ins extend it; once the GENERIC reader
 * stand-in (com.ixrarel.submodules.mod_scanning_generic.GenericScanner) is in the tree they can extend that instead.
 */
package stubs.readers;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.ixrarel.commons.android.modules.scanning.ScanItem;
import com.ixrarel.commons.android.modules.scanning.ScanListener;
import com.ixrarel.commons.android.modules.scanning.ScannerConfig;

import java.util.ArrayList;
import java.util.List;

public class StandInReader implements ScannerConfig {

    @Override public void initialize(Context context) { }
    @Override public void initWithListener(Context context, ScanListener listener) { }
    @Override public void addScanListener(ScanListener listener) { }
    @Override public void removeScanListener(ScanListener listener) { }
    @Override public boolean isReady() { return true; }
    @Override public boolean isKeySupported(int keyCode) { return false; }
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) { return false; }
    @Override public boolean onKeyUp(int keyCode, KeyEvent event) { return false; }
    @Override public boolean isScanning() { return false; }
    @Override public boolean isConnected() { return true; }
    @Override public Integer getBatteryLevel() { return null; }
    @Override public void stopScan() { }
    @Override public void resetScanner() { }
    @Override public void release() { }
    @Override public List<ScanItem> getScanItems() { return new ArrayList<>(); }
    @Override public boolean canRead() { return false; }
    @Override public boolean canWrite() { return false; }
    @Override public boolean hasRfid() { return false; }
    @Override public boolean hasBarcode() { return false; }
    @Override public void enableRfid(ScanListener listener) { }
    @Override public void enableBarcode(ScanListener listener) { }
    @Override public Integer getPower() { return null; }
    @Override public void setPower(int power) { }
    @Override public void restart(Activity activity) { }
}
