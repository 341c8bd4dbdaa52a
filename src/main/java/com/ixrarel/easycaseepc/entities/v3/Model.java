/*
 * Plain holder for one stored model row: a numeric id assigned by the store, plus three nullable
 * strings, modelId, epcClass and label, which ModelCursor writes only when they are non-null.
 */
package com.ixrarel.easycaseepc.entities.v3;

public class Model {

    private long id;

    private String modelId;

    private String epcClass;

    private String label;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getEpcClass() {
        return epcClass;
    }

    public void setEpcClass(String epcClass) {
        this.epcClass = epcClass;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }
}
