/*
 * Plain bean holding a model's id, label and EPC code through getters and setters with no
 * validation, so any field may be null.
 */
package com.ixrarel.commons.pojo.share;

public class ModelPojo {
    private String id;
    private String modelLabel;
    private String epcCode;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getModelLabel() {
        return modelLabel;
    }

    public void setModelLabel(String modelLabel) {
        this.modelLabel = modelLabel;
    }

    public String getEpcCode() {
        return epcCode;
    }

    public void setEpcCode(String epcCode) {
        this.epcCode = epcCode;
    }
}
