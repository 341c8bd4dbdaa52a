/*
 * Names match the strings listed for SCANNING_CONDITION in EScenarioFieldOptionType.
 */
package com.ixrarel.commons.pojo.easycase.type;

public enum EScanningCondition {
    UNIQUE,
    MULTIPLE
}
