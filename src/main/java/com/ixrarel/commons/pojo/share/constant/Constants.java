/*
 * Holds a millisecond ISO 8601 date pattern with zone offset and a scenario extension key.
 */
package com.ixrarel.commons.pojo.share.constant;

public class Constants {

    public static final String ISO_FORMAT_8601 = "yyyy-MM-dd'T'HH:mm:ss.SSSXXX";

    public static final String SCENARIO_EXT_KEY_ASSOCIATION = "association";

}
