/*
 * Lazily created process-wide singleton holding the current scanning flag and the loaded scanner
 * module; every caller of getInstance shares the same object, and values persist until overwritten
 * or the process ends.
 */
package com.ixrarel.easycaseepc.util;

import com.ixrarel.commons.android.modules.scanning.ScannerModuleLoader.ScannerModule;

public class ScanStateHolder {
    private static ScanStateHolder instance;

    private boolean scanning;
    private ScannerModule scannerModule;

    private ScanStateHolder() {
    }

    public static ScanStateHolder getInstance() {
        if (instance == null) {
            instance = new ScanStateHolder();
        }
        return instance;
    }

    public void setScanning(boolean scanning) {
        this.scanning = scanning;
    }

    public boolean isScanning() {
        return scanning;
    }

    public ScannerModule getScannerModule() {
        return scannerModule;
    }

    public void setScannerModule(ScannerModule scannerModule) {
        this.scannerModule = scannerModule;
    }
}
