/*
 * Scenario layout modes; PreferencesUtil.getDisplayMode reads one by its exact constant name.
 */
package com.ixrarel.easycaseepc.pojo;

public enum ScenarioDisplayMode {
    DISPLAY_FULL,
    DISPLAY_GRID2,
    DISPLAY_GRID3,
}
