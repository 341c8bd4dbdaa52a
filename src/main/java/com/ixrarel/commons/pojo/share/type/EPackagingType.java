/*
 * Packaging kinds, each bound to a GS1 reference code, with a lookup by constant name that ignores
 * case.
 */
package com.ixrarel.commons.pojo.share.type;

public enum EPackagingType {
    PALLET_ISO_0("200"), PALLET_ISO_1("201"), PALLET_ISO_2("202"), PALLET_ISO_1_4("203"), PALLET_ISO_1_8("204"), PALLET_RETURNABLE("9"), PALLET_ONEWAY("8"), PALLET("8A"), CASE_ISOTHERMIC("EI"), CRATE("CR"), ENVELOPE("EN"), PACKAGE("PK"), UNPACKAGE("NE"), NONE("NONE"), TRAY("GU"), SHEET("ST"), CAGE("CG");

    private String refGs1;

    /**
     * Unlike valueOf, returns null instead of throwing for null or unknown names. For example,
     * pallet_iso_0 matches PALLET_ISO_0, and an unknown name like BOX gives null.
     */
    public static EPackagingType valueOfCustom(String name) {
        if (name == null) {
            return null;
        }
        for (EPackagingType packagingType : EPackagingType.values()) {
            if (packagingType.name().equalsIgnoreCase(name)) {
                return packagingType;
            }
        }
        return null;
    }


    private String getRefGs1() {
        return refGs1;
    }

    EPackagingType(String refGs1) {
        this.refGs1 = refGs1;
    }
}
