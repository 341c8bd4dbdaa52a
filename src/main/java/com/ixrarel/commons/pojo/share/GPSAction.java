/*
 * Carries one GPS reading: position, accuracy, action type, identifier, event time as text, and
 * tracking state. The state is stored as the enum name string, and a transient enum field is
 * rebuilt lazily from that name.
 */
package com.ixrarel.commons.pojo.share;

public class GPSAction {

    private Double lng;
    private Double lat;
    private Double accuracy;

    private GPSActionType type;

    private String uuid;
    private String eventTime;

    /**
     * Marked transient so it stays out of the serialized form; it only caches the enum for
     * eventType.
     */
    private transient EGPSTrackingEventType eEventType;
    private String eventType; // enum name

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }

    public GPSActionType getType() {
        return type;
    }

    public void setType(GPSActionType type) {
        this.type = type;
    }

    public Double getLat() {
        return lat;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public Double getLng() {
        return lng;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public EGPSTrackingEventType getEventType() {
        // Resolves the name only on first access after the name is set; valueOf throws
        // IllegalArgumentException if eventType holds a name that no constant has.
        if (eventType != null && eEventType == null) {
            eEventType = EGPSTrackingEventType.valueOf(eventType);
        }
        return eEventType;
    }

    public void setEventType(EGPSTrackingEventType type) {
        // Updates the name and the cache together, so the getter returns this value and not a
        // stale cached one.
        this.eventType = type != null ? type.name() : null;
        this.eEventType = type;
    }

    public Double getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(Double accuracy) {
        this.accuracy = accuracy;
    }

}
