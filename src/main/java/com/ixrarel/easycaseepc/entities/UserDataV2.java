/*
 * Entity for one stored setting: an EUserExt key, written by its name, and a free-text value. id
 * stays 0 until the cursor's put writes back the assigned one.
 */
package com.ixrarel.easycaseepc.entities;

import com.ixrarel.easycaseepc.constants.EUserExt;

public class UserDataV2 {
    private long id;
    private EUserExt key;
    private String value;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public EUserExt getKey() {
        return key;
    }

    public void setKey(EUserExt key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
