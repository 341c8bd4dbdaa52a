package com.ixrarel.commons.pojo.easycase;

/**
 * Count of scans of one EPC class in a QUANTITY field; pushed as its Gson JSON. The quantity is
 * boxed and may be null.
 */
public class QuantityPojo {

    private String epcClass;
    private Double quantity;
    private String uom;

    public String getEpcClass() {
        return epcClass;
    }

    public void setEpcClass(String epcClass) {
        this.epcClass = epcClass;
    }

    public Double getQuantity() {
        return quantity;
    }

    public void setQuantity(Double quantity) {
        this.quantity = quantity;
    }

    public String getUom() {
        return uom;
    }

    public void setUom(String uom) {
        this.uom = uom;
    }
}
