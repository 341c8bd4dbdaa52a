/*
 * A mutable bean for one read master data entry: its EMasterDataType, label, list of key/value
 * attributes and event time.
 */
package com.ixrarel.commons.pojo.easycase;

import com.ixrarel.commons.pojo.easycase.type.EMasterDataType;

import java.util.ArrayList;
import java.util.List;

/**
 * The event time is in epoch milliseconds.
 */
public class ReadMasterDataPojo {

    private EMasterDataType typeMasterData;
    private String label;
    /**
     * The list starts empty, so getAttributs is not null on a fresh object. setAttributs stores
     * the list it is given and getAttributs returns that same list, so a change made through
     * either one shows in both.
     */
    private List<ReadMasterDataAttrPojo> attributs = new ArrayList<>();
    private long eventTime;

    public EMasterDataType getTypeMasterData() {
        return typeMasterData;
    }

    public void setTypeMasterData(EMasterDataType typeMasterData) {
        this.typeMasterData = typeMasterData;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public List<ReadMasterDataAttrPojo> getAttributs() {
        return attributs;
    }

    public void setAttributs(List<ReadMasterDataAttrPojo> attributs) {
        this.attributs = attributs;
    }

    public long getEventTime() {
        return eventTime;
    }

    public void setEventTime(long eventTime) {
        this.eventTime = eventTime;
    }
}
