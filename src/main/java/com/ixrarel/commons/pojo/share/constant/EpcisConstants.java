/*
 * String prefixes, suffixes and key names for data references, images, signatures and GPS position
 * values.
 */
package com.ixrarel.commons.pojo.share.constant;

public interface EpcisConstants {

    String DATA_REF_URI_PREFIX = "href_";
    String IMG_PREFIX = "img";
    String SIGNATURE_PREFIX = "sign";

    String IMG_COMMENT_SUFFIX = "_comment";
    String IMG_IDS_SUFFIX = "_ids";
    String SIGNATURE_NAME_SUFFIX = "_name";
    String SIGNATURE_ROLE_SUFFIX = "_role";

    String KEY_LATITUDE = "latitude";
    String KEY_LONGITUDE = "longitude";
    String KEY_ACCURACY = "pos_accuracy";
}
