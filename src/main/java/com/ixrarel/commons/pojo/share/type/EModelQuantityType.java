/*
 * Deprecated choice between ADDRESS and MODEL, with no attached data.
 */
package com.ixrarel.commons.pojo.share.type;

@Deprecated
public enum EModelQuantityType {

    ADDRESS, MODEL;

}
