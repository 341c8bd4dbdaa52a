/*
 * Scenario-level options, each named with the EXT prefix.
 */
package com.ixrarel.commons.pojo.easycase.type;

public enum EScenarioOption {

    EXT_HIERARCHY,
    EXT_NODE_NAME,
    EXT_INCLUDE_LABEL
}
