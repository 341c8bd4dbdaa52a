/*
 * Defines the serialised GTIN only through constants given to EpcTag, with nothing overridden.
 */
package com.ixrarel.epc.core.tag;

/** Serialised GTIN: urn:epc:id:sgtin:0614141.812345.6789, (01)80614141123458(21)6789, SGTIN-96 / SGTIN-198. */
public class SgtinTag extends EpcTag {

    public SgtinTag() {
        super("sgtin", 13, true, "01", "21", "30", "36", 198, 44);
    }
}
