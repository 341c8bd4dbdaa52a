/*
 * Single-method callback that hands one ScannerConfig to its implementer.
 */
package com.ixrarel.easycaseepc.d;

import com.ixrarel.commons.android.modules.scanning.ScannerConfig;

public interface ScannerConfigListener {
    void onScannerConfig(ScannerConfig scannerConfig);
}
