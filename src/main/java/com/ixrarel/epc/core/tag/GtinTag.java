package com.ixrarel.epc.core.tag;

/** GTIN without serial, from (01) alone: pure identity urn:epc:idpat:sgtin:0614141.812345.*; no binary encoding. */
public class GtinTag extends EpcTag {

    public GtinTag() {
        super("sgtin", 13, false, "01", null, null, null, 0, 0);
    }

    @Override
    public String getPureIdentity() {
        return "urn:epc:idpat:sgtin:" + prefix + "." + ref + ".*";
    }
}
