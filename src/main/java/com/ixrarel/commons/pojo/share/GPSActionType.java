/*
 * Kinds of GPS action, each mapped to a disposition URN that getDisposition returns.
 */
package com.ixrarel.commons.pojo.share;

public enum GPSActionType {
    START("urn:ixrarel:disp:gps_start"),
    STOP("urn:ixrarel:disp:gps_stop"),
    RESTART("urn:ixrarel:disp:gps_restart"),
    AUTO_RESTART("urn:ixrarel:disp:gps_auto_restart");

    private final String disposition;

    GPSActionType(String disposition) {
        this.disposition = disposition;
    }

    public String getDisposition() {
        return disposition;
    }
}
