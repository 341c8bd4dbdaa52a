/*
 * Defines GSRN only through the constants given to EpcTag, overriding nothing.
 */
package com.ixrarel.epc.core.tag;

/** GSRN (recipient): urn:epc:id:gsrn:0614141.1234567890, (8018)061414112345678902, GSRN-96. */
public class GsrnTag extends EpcTag {

    public GsrnTag() {
        super("gsrn", 17, false, "8018", null, "2D", null, 0, 58);
    }
}
