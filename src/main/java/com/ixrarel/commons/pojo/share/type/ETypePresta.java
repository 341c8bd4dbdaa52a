/*
 * Constants for each presta type, with no fields or methods.
 */
package com.ixrarel.commons.pojo.share.type;

public enum ETypePresta {
    NAVETTE,
    EXPRESS,
    SIMPLE,
    GO_AND_BACK,

}
