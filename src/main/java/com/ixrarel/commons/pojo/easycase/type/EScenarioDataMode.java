/*
 * Three data modes: FIXED, AUTO_ASSIGN and AUTO_ASSIGN_CREATION.
 */
package com.ixrarel.commons.pojo.easycase.type;

public enum EScenarioDataMode {
    FIXED,
    AUTO_ASSIGN,
    AUTO_ASSIGN_CREATION
}
