package com.ixrarel.epc.core.tag;

/** GSIN: urn:epc:id:gsin:0614141.123456789, (402)06141411234567890; no binary encoding. */
public class GsinTag extends EpcTag {

    public GsinTag() {
        super("gsin", 16, false, "402", null, null, null, 0, 0);
    }
}
