/*
 * Reading a key always sets the serial to 0, and getAi then writes only (414) with the key; any
 * other serial falls back to EpcTag's AI string.
 */
package com.ixrarel.epc.core.tag;

import com.ixrarel.epc.core.exception.UnknownTagException;

/** SGLN: urn:epc:id:sgln:0614141.12345.400, (414)0614141123452(254)400 (extension 0 = none), SGLN-96 / SGLN-195. */
public class SglnTag extends EpcTag {

    public SglnTag() {
        super("sgln", 12, true, "414", "254", "32", "39", 195, 41);
    }

    @Override
    protected void readKey(String key) throws UnknownTagException {
        super.readKey(key);
        serial = "0";
    }

    @Override
    public String getAi() {
        return "0".equals(serial) ? "(414)" + gs1Key() : super.getAi();
    }
}
