/*
 * Names of flags an address can carry; no data or behaviour is attached.
 */
package com.ixrarel.commons.pojo.share.type;

public enum EAddressFlag {
    WARN_ACCURACY,
    FROM_WS,
    FROM_IMPORT,
    REVERSE_GPS,
    MANUAL_CONFIRM;
}
