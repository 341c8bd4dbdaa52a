/*
 * Single callback that receives a ScanEvent, an epc string and a boolean state.
 */
package com.ixrarel.commons.android.modules.scanning;

public interface ScanListener {
    enum ScanEvent {
        START_SCANNING, STOP_SCANNING, SCAN, READY, WRITTEN
    }

    void notify(ScanEvent event, String epc, boolean state);
}
