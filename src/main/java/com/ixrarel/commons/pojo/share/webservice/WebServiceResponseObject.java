/*
 * Read-only holder for a status code, an error code and response text, built directly or copied
 * field by field from a WebServiceResponse constant.
 */
package com.ixrarel.commons.pojo.share.webservice;

public class WebServiceResponseObject {

    private int statusCode;

    private int errorCode;

    private String response;

    public WebServiceResponseObject(int statusCode, int errorCode, String response) {
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.response = response;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }

    public int getErrorCode() {
        return errorCode;
    }

    /**
     * Copies the constant's status, error code and message into a new object; r must not be null,
     * since its getters are called directly.
     */
    public static WebServiceResponseObject from(WebServiceResponse r) {
        return new WebServiceResponseObject(r.getStatusCode(), r.getErrorCode(), r.getMsg());
    }
}
