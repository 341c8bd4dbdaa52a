/*
 * Mutable holder for one scan's epc, tid and user strings plus a validity flag.
 */
package com.ixrarel.commons.android.modules.scanning;

public class ScanData {

    private String epc;

    private String tid;

    private String user;

    private boolean valid;

    public String getEpc() {
        return epc;
    }

    public void setEpc(String epc) {
        this.epc = epc;
    }

    public String getTid() {
        return tid;
    }

    public void setTid(String tid) {
        this.tid = tid;
    }


    public void setUser(String userMem) {
        this.user= userMem;
    }

    public boolean isValid() {
        return valid;
    }

    /**
     * Returns this, so a caller can set validity in the same expression that creates or passes the
     * object.
     */
    public ScanData setValid(boolean value) {
        this.valid = value;
        return this;
    }
}
