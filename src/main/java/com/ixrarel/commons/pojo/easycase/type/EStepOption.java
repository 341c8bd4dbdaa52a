/*
 * Step-level options; EXT_NODE_NAME also appears in EScenarioOption.
 */
package com.ixrarel.commons.pojo.easycase.type;

public enum EStepOption {

    EXT_NODE_NAME,
    EXT_SEPARATE_EVENT_EPC
}
