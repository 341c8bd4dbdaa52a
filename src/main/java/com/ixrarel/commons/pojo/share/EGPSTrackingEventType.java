/*
 * Names the tracking states a GPS event can report, each tied to a bizstep URN and an icon name.
 * Lombok generates a getter for each of the three fields.
 */
package com.ixrarel.commons.pojo.share;

import lombok.Getter;

public enum EGPSTrackingEventType {
    MISSION("urn:ixrarel:bizstep:state_mission", "fa_road_solid", null),
    /**
     * KEEPING and ON_CALL share the same bizstep and icon, so a bizstep alone cannot tell them
     * apart.
     */
    @Deprecated
    KEEPING("urn:ixrarel:bizstep:state_oncall", "fa_bell_solid", null), // Deprecated
    ON_CALL("urn:ixrarel:bizstep:state_oncall", "fa_bell_solid", null),
    ON_CALL_SERVICE("urn:ixrarel:bizstep:state_oncall_service", "fa_bell_solid", null),
    OFFICE("urn:ixrarel:bizstep:state_office", "fa_building_solid", null),
    BREAK("urn:ixrarel:bizstep:state_break", "fa_coffee_solid", null),
    HOME_WORKING("urn:ixrarel:bizstep:state_home_working", "fa_home_solid", null);

    @Getter
    private final String bizstep;
    @Getter
    private final String faIcon;
    /**
     * Every constant passes null here, so getColor returns null for all of them.
     */
    @Getter
    private final String color;

    EGPSTrackingEventType(String bizstep, String faIcon, String color) {
        this.bizstep = bizstep;
        this.faIcon = faIcon;
        this.color = color;
    }
}
