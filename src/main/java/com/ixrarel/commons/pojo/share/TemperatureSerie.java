/*
 * Mutable, serializable holder for a run of temperature readings between two timestamps, with
 * their extremes, alert-limit times, measurement interval and a breach flag. Nothing here computes
 * these values. The setters store whatever a caller supplies, and no field is checked against
 * another.
 */
package com.ixrarel.commons.pojo.share;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class TemperatureSerie implements Serializable {

    private long startStamp;
    private long stopStamp;
    /**
     * Starts as an empty ArrayList, so the getter returns null only after setTemperatures(null).
     * The getter returns this live list, so changes made by callers show up here.
     */
    private List<TemperatureLog> temperatures = new ArrayList<>();

    /**
     * As primitive doubles, both extremes read 0.0 until set, which cannot be told apart from a
     * real reading of zero.
     */
    private double maxTemperature;
    private double minTemperature;

    /**
     * Primitive longs read 0 until a setter is called.
     */
    private long alertLimitUpTimestamp;
    private long alertLimitDownTimestamp;

    private long measurementInterval;

    private boolean breached;

    public long getStartStamp() {
        return startStamp;
    }

    public void setStartStamp(long startStamp) {
        this.startStamp = startStamp;
    }

    public long getStopStamp() {
        return stopStamp;
    }

    public void setStopStamp(long stopStamp) {
        this.stopStamp = stopStamp;
    }

    public List<TemperatureLog> getTemperatures() {
        return temperatures;
    }

    /**
     * Stores the given list reference itself and accepts null.
     */
    public void setTemperatures(List<TemperatureLog> temperatures) {
        this.temperatures = temperatures;
    }

    public double getMaxTemperature() {
        return maxTemperature;
    }

    public void setMaxTemperature(double maxTemperature) {
        this.maxTemperature = maxTemperature;
    }

    public double getMinTemperature() {
        return minTemperature;
    }

    public void setMinTemperature(double minTemperature) {
        this.minTemperature = minTemperature;
    }

    public long getAlertLimitUpTimestamp() {
        return alertLimitUpTimestamp;
    }

    public void setAlertLimitUpTimestamp(long alertLimitUpTimestamp) {
        this.alertLimitUpTimestamp = alertLimitUpTimestamp;
    }

    public long getAlertLimitDownTimestamp() {
        return alertLimitDownTimestamp;
    }

    public void setAlertLimitDownTimestamp(long alertLimitDownTimestamp) {
        this.alertLimitDownTimestamp = alertLimitDownTimestamp;
    }

    public long getMeasurementInterval() {
        return measurementInterval;
    }

    public void setMeasurementInterval(long measurementInterval) {
        this.measurementInterval = measurementInterval;
    }

    public boolean isBreached() {
        return breached;
    }

    public void setBreached(boolean breached) {
        this.breached = breached;
    }
}
