/*
 * ScannerModuleLoader calls this callback with a success flag, module names and an optional
 * exception, and the name list can be null.
 */
package com.ixrarel.commons.android.modules.scanning;

import java.util.List;

public interface ResultCallback {
    void onResult(boolean success, List<String> addonsList, Exception ex);
}
