/*
 * Defines SSCC only through constants given to EpcTag, overriding nothing.
 */
package com.ixrarel.epc.core.tag;

/** SSCC: urn:epc:id:sscc:0614141.1234567890, (00)106141412345678908, SSCC-96. */
public class SsccTag extends EpcTag {

    public SsccTag() {
        super("sscc", 17, false, "00", null, "31", null, 0, 58);
    }
}
