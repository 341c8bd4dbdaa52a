/*
 * Keys for stored user settings. Each key has a numeric code, but the converter stores and reads
 * the constant's name, so renaming a constant makes existing rows read back with a null key.
 */
package com.ixrarel.easycaseepc.constants;

import io.objectbox.converter.PropertyConverter;

public enum EUserExt {
    WS_USER(1),
    WS_PWD(2),
    WS_URL(3),
    DEVICE_LABEL(4),
    FAKE_USER(50);

    private final long code;

    EUserExt(long code) {
        this.code = code;
    }

    public long getCode() {
        return code;
    }


    public static class Converter implements PropertyConverter<EUserExt, String> {
        @Override
        public EUserExt convertToEntityProperty(String userExtString) {
            try {
                // An unknown name or a null makes valueOf throw, and the catch turns either case
                // into a null key.
                return EUserExt.valueOf(userExtString);
            } catch (Exception ex) {
                return null;
            }
        }

        @Override
        public String convertToDatabaseValue(EUserExt userExt) {
            return userExt == null ? null : userExt.name();
        }
    }
}
