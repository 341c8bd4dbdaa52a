/*
 * A mutable bean for one read event: its time plus the dispo, bizStep, bizloc and readpoint
 * strings, each with a plain getter and setter.
 */
package com.ixrarel.commons.pojo.easycase;

/**
 * The event time is in epoch milliseconds.
 */
public class ReadEventPojo {

    /**
     * This is a primitive long, so an event whose time was never set reads as 0, the epoch itself,
     * rather than as missing.
     */
    private long eventTime;
    private String dispo;
    private String bizStep;
    private String bizloc;
    private String readpoint;

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }

    public String getDispo() {
        return dispo;
    }

    public void setDispo(String dispo) {
        this.dispo = dispo;
    }

    public String getBizStep() {
        return bizStep;
    }

    public void setBizStep(String bizStep) {
        this.bizStep = bizStep;
    }

    public String getBizloc() {
        return bizloc;
    }

    public void setBizloc(String bizloc) {
        this.bizloc = bizloc;
    }

    public String getReadpoint() {
        return readpoint;
    }

    public void setReadpoint(String readpoint) {
        this.readpoint = readpoint;
    }
}
