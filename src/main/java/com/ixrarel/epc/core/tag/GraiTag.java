/*
 * Strips the leading 0 of a GRAI key, passes its next thirteen characters to EpcTag's readKey and
 * keeps the rest as serial; gs1Key puts the 0 back in front of the parent's key.
 */
package com.ixrarel.epc.core.tag;

import com.ixrarel.epc.core.exception.UnknownTagException;

/** GRAI: urn:epc:id:grai:0614141.12345.400, (8003)00614141123452400 (the serial follows the key), GRAI-96 / GRAI-170. */
public class GraiTag extends EpcTag {

    public GraiTag() {
        super("grai", 12, true, "8003", "", "33", "37", 170, 44);
    }

    @Override
    protected String gs1Key() {
        return "0" + super.gs1Key();
    }

    @Override
    protected void readKey(String key) throws UnknownTagException {
        if (!key.startsWith("0") || key.length() < 14) {
            throw new UnknownTagException("Invalid GRAI: " + key);
        }
        // For example, 00614141123452400 gives 0614141123452 to EpcTag and leaves 400 as serial.
        super.readKey(key.substring(1, 14));
        serial = key.substring(14);
    }
}
