/*
 * Holds string keys for starting a scenario and maps result codes to enum constants by adding
 * BASE_CODE to each ordinal, so ERROR is 1, SCENARIO_NOT_FOUND 2 and NO_USER 3.
 */
package com.ixrarel.commons.pojo.easycase.util;

public interface ScenarioCode {

    String ACTION_START_SCENARIO = "com.ixrarel.easycase.start_scenario";
    String EXTRA_SCENARIO_ID = "scenarioId";
    String EXTRA_INITIAL_DATA = "initialData";
    int BASE_CODE = 1;

    enum ResultCode {
        ERROR,
        SCENARIO_NOT_FOUND,
        NO_USER;

        public static ResultCode fromResultCode(int code) {
            for (ResultCode resultCode : ResultCode.values()) {
                if (resultCode.ordinal() + BASE_CODE == code) {
                    return resultCode;
                }
            }
            // Any code with no matching constant, such as 0 or 4, gives null.
            return null;
        }

        public int toResultCode() {
            return this.ordinal() + BASE_CODE;
        }
    }

}
