/*
 * Document kinds, with OTHER for anything outside the three named ones.
 */
package com.ixrarel.commons.pojo.share.type;

public enum EDocumentType {

    BDL,
    PO,
    CMR,
    OTHER
}
