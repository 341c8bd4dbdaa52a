/*
 * Contract for each scanner class that ScannerModuleLoader loads. The loader builds every instance
 * through a no-argument constructor, casts it to this type and calls initialize(context) on it.
 * The default methods for tag set listeners, resume, scan requests, module status and scan
 * settings do nothing, and isAutoScanEnabled reports false. An implementation therefore only has
 * to supply the abstract methods.
 */
package com.ixrarel.commons.android.modules.scanning;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;

import com.ixrarel.commons.android.modules.scanning.support.ActionBuilder;
import com.ixrarel.commons.android.modules.scanning.support.BooleanPairListener;
import com.ixrarel.commons.android.modules.scanning.support.ConfigBuilder;
import com.ixrarel.commons.android.modules.scanning.support.FullConfigBuilder;
import com.ixrarel.commons.android.modules.scanning.support.StatusListener;
import com.ixrarel.commons.android.modules.scanning.support.StringResultListener;
import com.ixrarel.commons.android.modules.scanning.support.TagSetListener;

import java.util.List;

public interface ScannerConfig {

    void initialize(Context context);

    void initWithListener(Context context, ScanListener listener);

    default void addTagSetListener(TagSetListener listener) {

    }

    void addScanListener(ScanListener listener);

    boolean isReady();

    /**
     * isKeySupported, onKeyDown and onKeyUp take Android key codes, and the two handlers return a
     * boolean whether or not the key was consumed.
     */
    boolean isKeySupported(int keyCode);

    boolean onKeyDown(int keyCode, KeyEvent event);

    default void onResume(Context context) {

    }

    void removeScanListener(ScanListener listener);

    boolean isScanning();

    default void onScanRequest(ConfigBuilder builder, BooleanPairListener listener) {

    }

    default void onModuleStatus(ActionBuilder builder, StringResultListener listener) {

    }

    boolean onKeyUp(int keyCode, KeyEvent event);

    boolean isConnected();

    /**
     * The return type is a boxed Integer, so null is a possible result; the same holds for
     * getPower, while setPower takes a plain int.
     */
    Integer getBatteryLevel();

    void stopScan();

    void resetScanner();

    void release();

    List<ScanItem> getScanItems();

    default boolean isAutoScanEnabled() {
        return false;
    }

    default void onScanSettings(FullConfigBuilder builder, StatusListener listener) {

    }

    boolean canRead();

    boolean canWrite();

    boolean hasRfid();

    boolean hasBarcode();

    void enableRfid(ScanListener listener);

    void enableBarcode(ScanListener listener);

    Integer getPower();

    void setPower(int power);

    void restart(Activity activity);

}
