/*
 * Splits a GIAI key after the company prefix, whose length companyPrefixLength finds, and keeps
 * the rest as serial; gs1Key gives back only the prefix, and everything else comes from EpcTag.
 */
package com.ixrarel.epc.core.tag;

import com.ixrarel.epc.core.exception.UnknownTagException;

/** GIAI: urn:epc:id:giai:0614141.12345400, (8004)061414112345400 (no check digit), GIAI-96 / GIAI-202. */
public class GiaiTag extends EpcTag {

    public GiaiTag() {
        super("giai", 0, true, "8004", "", "34", "38", 202, 0);
    }

    @Override
    protected String gs1Key() {
        return prefix;
    }

    @Override
    protected void readKey(String key) throws UnknownTagException {
        int length = companyPrefixLength(key);
        prefix = key.substring(0, length);
        serial = key.substring(length);
    }
}
