package com.ixrarel.epc.core.tag;

import com.ixrarel.epc.core.exception.UnknownTagException;

/** BIC container code: urn:epc:id:bic:CSQU3054383; no binary encoding and no element string. */
public class BicTag extends EpcTag {

    public BicTag() {
        super("bic", 0, false, null, null, null, null, 0, 0);
    }

    @Override
    public void validate() throws UnknownTagException {
        if (prefix == null || !prefix.matches("[A-Z]{3}[UJZ]\\d{7}")) {
            throw new UnknownTagException("Invalid bic: " + prefix);
        }
    }
}
