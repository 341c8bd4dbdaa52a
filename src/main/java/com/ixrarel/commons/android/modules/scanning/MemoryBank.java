/*
 * Six constants with no fields or methods, so only their names and ordinals tell them apart.
 */
package com.ixrarel.commons.android.modules.scanning;

public enum MemoryBank {
    ACCESS_PWD,
    KILL_PWD,
    EPC_PC,
    EPC,
    USER,
    TID;

}
