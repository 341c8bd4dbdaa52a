/*
 * EPCIS event parts, such as epc lists, parent, business location, disposition, quantities and
 * transformation id, a value can map to.
 */
package com.ixrarel.commons.pojo.easycase.type;

public enum EScenarioEpcisMapping {

    EPC,
    INPUT_EPC,
    OUTPUT_EPC,
    EPC_PARENT,
    BIZLOC,
    BIZTRANS,
    BIZTRANS_TYPE,
    DISPO,
    BIZSTEP,
    EXT,
    ILMD,
    SOURCE,
    DESTINATION,
    QUANTITY,
    QUANTITY_IN,
    QUANTITY_OUT,
    TRANSFORMATION_ID;

}
