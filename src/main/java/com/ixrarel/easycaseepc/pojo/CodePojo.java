package com.ixrarel.easycaseepc.pojo;

/**
 * A scanned code: the text as scanned, its parsed form (an EpcTag, or the text when it is not an
 * EPC) and the model chosen for it, if any.
 */
public class CodePojo {

    private String source;
    private Object code;
    private String modelId;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Object getCode() {
        return code;
    }

    public void setCode(Object code) {
        this.code = code;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }
}
